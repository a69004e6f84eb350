/*
 * Kernel for the sexy editor's magnifying disc. The caller sets radius and scale together with the
 * shared WarpScript fields, and then run applies it once.
 */
package com.slim.render.script;

import android.support.v8.renderscript.RenderScript;

/**
 * The sexy editor's effect: enlarges what a disc covers. Each pixel inside the disc takes the
 * colour of a point pulled toward the centre, by the whole scale at the centre and not at all at
 * the rim; every other pixel is copied.
 */
public class ScaleWarpScript extends WarpScript {
    private float radius;
    private double scale;

    public ScaleWarpScript(RenderScript renderScript) {
        super(renderScript);
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    /**
     * 0 leaves the image as it is, 1 pulls the centre all the way in.
     */
    public void setScale(double scale) {
        this.scale = scale;
    }

    @Override
    void warp(int[] source, int[] result) {
        // The box comes from radius while the disc test uses strength, so strength must equal
        // radius squared for the disc to match the box. The box is clamped to the image.
        int left = Math.max(0, (int) (centerX - radius));
        int right = Math.min(width - 1, (int) Math.ceil(centerX + radius));
        int top = Math.max(0, (int) (centerY - radius));
        int bottom = Math.min(height - 1, (int) Math.ceil(centerY + radius));
        for (int y = top; y <= bottom; y++) {
            for (int x = left; x <= right; x++) {
                float dx = x - centerX;
                float dy = y - centerY;
                float distance = dx * dx + dy * dy;
                if (distance < strength) {
                    float rim = 1 - distance / strength;
                    // Example: with scale 0.5, a pixel at half the radius has rim 0.75 and pull 1
                    // − 0.5 × 0.5625 ≈ 0.72, so it shows the point 0.72 of its distance from the
                    // centre.
                    float pull = (float) (1 - scale * rim * rim);
                    result[y * width + x] = sample(source, centerX + dx * pull, centerY + dy * pull);
                }
            }
        }
    }
}
