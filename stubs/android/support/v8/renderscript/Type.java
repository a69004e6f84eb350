package android.support.v8.renderscript;

/**
 * Stand-in for RenderScript's Type (see {@link RenderScript}): the width and height of an
 * allocation.
 */
public class Type {
    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Empty, unlike RenderScript's, which frees the type.
     */
    public void destroy() {
    }
}
