package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the RenderScript runtime (android.support.v8.renderscript is not served, and a
 * renderer is not rebuilt here). There is no GPU context: the project's warp kernels run on the
 * CPU over the pixels that an {@link Allocation} holds.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Empty here, unlike RenderScript, which releases its context.
     */
    public void destroy() {
    }
}
