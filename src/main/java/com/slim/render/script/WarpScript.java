/*
 * Base of the CPU warp kernels. The caller sets the input allocation and the shared fields. run
 * then copies the input into an int array, lets the subclass rewrite pixels in a clone, and writes
 * the clone to out. Pixels a kernel never touches keep their input values, and sample lets kernels
 * read colours between pixels.
 */
package com.slim.render.script;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;

/**
 * What the two warp kernels share: the input allocation, the centre, the strength (the squared
 * radius of the disc they change), the image size, and bilinear sampling of the input with the
 * coordinates clamped to the image, so no pixel is read from outside it.
 */
abstract class WarpScript {
    /**
     * Must hold width × height pixels for the copy in run.
     */
    protected Allocation input;
    protected float centerX;
    protected float centerY;
    protected float strength;
    protected int width;
    protected int height;

    WarpScript(RenderScript renderScript) {
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setStrength(float strength) {
        this.strength = strength;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Copies the input into out, then lets {@link #warp} replace the pixels it moves.
     */
    public void run(Allocation in, Allocation out) {
        // width and height must be set first, so the array matches the input's pixel count.
        int[] source = new int[width * height];
        input.copyTo(source);
        // Reads go to source and writes go to result, so no sample picks up a pixel the kernel has
        // already moved.
        int[] result = source.clone();
        warp(source, result);
        out.copyFrom(result);
    }

    abstract void warp(int[] source, int[] result);

    public void destroy() {
        input = null;
    }

    /**
     * The colour at (x, y), blended from the four nearest pixels channel by channel.
     */
    int sample(int[] source, float x, float y) {
        // Clamped, so a kernel may ask for a point off the image and get the edge colour.
        x = Math.max(0, Math.min(x, width - 1));
        y = Math.max(0, Math.min(y, height - 1));
        int x0 = (int) x;
        int y0 = (int) y;
        // On the last column or row, both neighbours are the same pixel.
        int x1 = Math.min(x0 + 1, width - 1);
        int y1 = Math.min(y0 + 1, height - 1);
        float fx = x - x0;
        float fy = y - y0;
        int topLeft = source[y0 * width + x0];
        int topRight = source[y0 * width + x1];
        int bottomLeft = source[y1 * width + x0];
        int bottomRight = source[y1 * width + x1];
        int color = 0;
        // The four passes blend the blue, green, red and alpha bytes separately. Example: fx 0.25
        // between channel values 0 and 200 gives 50.
        for (int shift = 0; shift < 32; shift += 8) {
            float top = ((topLeft >>> shift) & 0xff) * (1 - fx) + ((topRight >>> shift) & 0xff) * fx;
            float bottom = ((bottomLeft >>> shift) & 0xff) * (1 - fx) + ((bottomRight >>> shift) & 0xff) * fx;
            color |= (Math.round(top * (1 - fy) + bottom * fy) & 0xff) << shift;
        }
        return color;
    }
}
