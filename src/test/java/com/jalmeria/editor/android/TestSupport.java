/*
 * Gathers what the screen tests share. Photos are real files written into directories and then
 * inserted through the app's own MediaStoreUtils.insertImage into the provider that
 * registerMediaStore installs, so the gallery finds them. stripes makes images whose centre pixel
 * is strongly red or blue, which GalleryTest checks. await alternates idling the main looper with
 * short pauses while the app's background threads load. drag sends one down, four moves and one up
 * to a view.
 */
package com.jalmeria.editor.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jalmeria.editor.android.host.MediaStoreProvider;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the screen tests share: the media store the host would have, photos written into it, a
 * wait for the app's background work, and a finger on a view.
 */
final class TestSupport {
    /**
     * Stripe width in pixels. A 120-wide photo holds 15 stripes, and its centre column x = 60
     * gives 60 / 8 = 7, which is odd, so it is blue.
     */
    static final int STRIPE = 8;

    private TestSupport() {
    }

    static void registerMediaStore() {
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /**
     * Vertical stripes STRIPE pixels wide, red and blue in turn.
     */
    static Bitmap stripes(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // For example, x from 0 to 7 is red, 8 to 15 is blue and 16 to 23 is red again.
                bitmap.setPixel(x, y, (x / STRIPE) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    /**
     * Writes a striped JPEG (a PNG for a name ending in .png) into dir, dated modifiedMillis, and
     * registers it through the app's own insert. Returns the bean the gallery would hand to an editor.
     */
    static AllBean.GalleryPhotoBean addPhoto(File dir, String name, long modifiedMillis) throws IOException {
        // An existing directory is fine, and the result of mkdirs is not checked.
        dir.mkdirs();
        File file = new File(dir, name);
        boolean png = name.endsWith(".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 applies to JPEG; PNG compression is lossless and ignores it.
            stripes(120, 90).compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        // The file's modification time is set to the same value the store row gets.
        file.setLastModified(modifiedMillis);
        // The file length is cast to int, and 120 by 90 matches the bitmap written above.
        Uri uri = AllUtils.MediaStoreUtils.insertImage(RuntimeEnvironment.getApplication(), name, png ? "image/png" : "image/jpeg",
                modifiedMillis, null, 0, (int) file.length(), file.getAbsolutePath(), 120, 90);
        // The bean is built locally from the same URI, path and date, for comparison with what the
        // gallery passes on.
        AllBean.GalleryPhotoBean bean = new AllBean.GalleryPhotoBean();
        bean.setUri(uri);
        bean.setPath(file.getAbsolutePath());
        bean.setDate(modifiedMillis);
        return bean;
    }

    static File cameraDirectory() {
        return new File(AllUtils.StoragePaths.cameraDirectory);
    }

    /**
     * Runs the main looper, its clock and so its frames, until the condition holds, letting the
     * app's background threads work.
     */
    static void await(BooleanSupplier condition) {
        // The deadline is 20 seconds of wall time by System.currentTimeMillis, apart from the
        // looper clock that idleFor moves.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Moving the looper clock 10 ms also runs delayed messages and frame callbacks that
            // fall due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            // The condition is checked right after each idle, so one that already holds returns
            // after a single pass.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            SystemClock.sleep(10);
        }
    }

    /**
     * One finger from (fromX, fromY) to (toX, toY) in the view's own coordinates.
     */
    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one downTime, which ties them into a single gesture.
        long down = SystemClock.uptimeMillis();
        touch(view, down, MotionEvent.ACTION_DOWN, fromX, fromY);
        // The moves go to the quarter points. From 0 to 100 they land at 25, 50, 75 and 100, the
        // last equal to the up point.
        for (int step = 1; step <= 4; step++) {
            touch(view, down, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        touch(view, down, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void touch(View view, long downTime, int action, float x, float y) {
        // Each event gets the current uptime as its event time, with meta state 0.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        // The event is recycled only after dispatch has returned.
        event.recycle();
    }
}
