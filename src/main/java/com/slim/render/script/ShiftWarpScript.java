/*
 * Kernel for one step of a slim stroke. The caller sets the delta, the pixel box and the shared
 * WarpScript fields, and then run applies the step.
 */
package com.slim.render.script;

import android.support.v8.renderscript.RenderScript;

/**
 * The slim editor's effect: moves what lies under a stroke along the stroke. Each pixel inside
 * left..right x top..bottom and within the disc takes the colour at its own position moved back
 * along (deltaX, deltaY) by ((r² - d²) / (r² - d² + |delta|²))², which is 1 at the centre and 0 at
 * the rim; every other pixel is copied.
 */
public class ShiftWarpScript extends WarpScript {
    private float deltaX;
    private float deltaY;
    /**
     * An inclusive pixel box. warp clamps it to the image, so it may hang over the edges.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;

    public ShiftWarpScript(RenderScript renderScript) {
        super(renderScript);
    }

    public void setDeltaX(float deltaX) {
        this.deltaX = deltaX;
    }

    public void setDeltaY(float deltaY) {
        this.deltaY = deltaY;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public void setRight(int right) {
        this.right = right;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    @Override
    void warp(int[] source, int[] result) {
        // A longer step pulls less strongly, since a larger deltaSquared shrinks factor everywhere
        // in the disc.
        float deltaSquared = deltaX * deltaX + deltaY * deltaY;
        for (int y = Math.max(0, top); y <= Math.min(height - 1, bottom); y++) {
            for (int x = Math.max(0, left); x <= Math.min(width - 1, right); x++) {
                float dx = x - centerX;
                float dy = y - centerY;
                float inside = strength - (dx * dx + dy * dy);
                if (inside > 0) {
                    // Example: strength 900 and delta (10, 0) give deltaSquared 100. At the
                    // centre, inside is 900, factor 0.9 and squared 0.81, so the shift is 8.1
                    // pixels. At 20 pixels from the centre, inside is 500 and the shift is about
                    // 6.9.
                    float factor = inside / (inside + deltaSquared);
                    factor *= factor;
                    result[y * width + x] = sample(source, x - deltaX * factor, y - deltaY * factor);
                }
            }
        }
    }
}
