/*
 * Runs both RenderUtils warps under Robolectric on fresh 100-by-100 stripes from TestSupport with
 * the disc from disc(). Pixels inside the disc must change colour, and fixed points outside it
 * must match a newly drawn stripes bitmap exactly.
 */
package com.jalmeria.editor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.jalmeria.editor.android.function.slim.SlimView;
import com.jalmeria.editor.android.utils.AllUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The two warps through AllUtils.RenderUtils on stripes 8 pixels wide (red at x 48..55, blue at
 * 56..63), with a disc of radius 20 around (52, 50).
 */
@RunWith(RobolectricTestRunner.class)
public class WarpTest {

    /**
     * A new object on every call, so the shift test's deltaX never reaches the scale test.
     */
    private static SlimView.WarpParams disc() {
        SlimView.WarpParams params = new SlimView.WarpParams();
        params.centerX = 52;
        params.centerY = 50;
        params.radius = 20;
        params.strength = 400;
        return params;
    }

    /**
     * Every probe lies farther from (52, 50) than the radius 20: (20, 50) is 32 away, (75, 50) is
     * 23, (52, 25) and (52, 75) are 25, plus the two corners.
     */
    private static void assertUnchangedOutsideTheDisc(Bitmap bitmap) {
        Bitmap stripes = TestSupport.stripes(100, 100);
        for (int[] point : new int[][]{{20, 50}, {75, 50}, {52, 25}, {52, 75}, {0, 0}, {99, 99}}) {
            assertEquals(stripes.getPixel(point[0], point[1]), bitmap.getPixel(point[0], point[1]));
        }
    }

    @Test
    public void scaleWarpEnlargesTheMiddleOfTheDisc() {
        Bitmap bitmap = TestSupport.stripes(100, 100);
        Bitmap result = AllUtils.RenderUtils.applyScaleWarp(RuntimeEnvironment.getApplication(), bitmap, disc(), 1.0);
        // The scale warp must draw into the bitmap it was given and return that same object.
        assertSame(bitmap, result);
        // (60, 50) and (44, 50), blue before, lie 8 from the centre and are pulled to x 54.4 and
        // 49.6: the red stripe around the centre now covers them.
        assertEquals(Color.RED, result.getPixel(60, 50));
        assertEquals(Color.RED, result.getPixel(44, 50));
        assertUnchangedOutsideTheDisc(result);
    }

    @Test
    public void shiftWarpMovesTheContentAlongTheStroke() {
        Bitmap bitmap = TestSupport.stripes(100, 100);
        SlimView.WarpParams params = disc();
        params.deltaX = 10;
        // The centre takes the colour from 52 - 10 * 0.64 = 45.6, in the blue stripe 40..47.
        Bitmap result = AllUtils.RenderUtils.applyShiftWarp(RuntimeEnvironment.getApplication(), bitmap, params);
        assertEquals(Color.BLUE, result.getPixel(52, 50));
        // (52, 69) is 19 below the centre, inside the disc by one pixel, and must still be red, so
        // the shift this close to the rim has to keep it within its stripe.
        assertEquals(Color.RED, result.getPixel(52, 69));
        assertUnchangedOutsideTheDisc(result);
    }
}
