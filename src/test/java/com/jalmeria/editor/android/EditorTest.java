/*
 * Robolectric tests for the taller, slim and sexy editors, run against a registered media store
 * that holds one camera photo. open builds an editor and waits until its loading layout is hidden.
 * save presses save and checks the save-complete screen it starts, and saved decodes the stored
 * file from that screen's uri. The pixel checks compare red against blue with a wide margin,
 * because the test photo is made of red and blue areas. The failure tests swap the media store or
 * block the camera folder so that each failure path of the save can be reached.
 */
package com.jalmeria.editor.android;

import static com.jalmeria.editor.android.TestSupport.addPhoto;
import static com.jalmeria.editor.android.TestSupport.await;
import static com.jalmeria.editor.android.TestSupport.cameraDirectory;
import static com.jalmeria.editor.android.TestSupport.drag;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.jalmeria.editor.android.function.sexy.SexyView;
import com.jalmeria.editor.android.function.slim.SlimView;
import com.jalmeria.editor.android.host.MediaStoreProvider;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each editor opened on a photo as the gallery opens it, edited and saved.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * The camera photo added before each test; each editor opens on it as the gallery would pass
     * it.
     */
    private AllBean.GalleryPhotoBean photo;

    @Before
    public void setUp() throws Exception {
        TestSupport.registerMediaStore();
        photo = addPhoto(cameraDirectory(), "photo.jpg", System.currentTimeMillis());
    }

    private static <T extends Activity> T open(Class<T> editor, Intent intent) {
        T activity = Robolectric.buildActivity(editor, intent).setup().get();
        // Loading runs in the background, so the editor is ready only once the loading layout is
        // gone.
        await(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return activity;
    }

    private <T extends Activity> T open(Class<T> editor) {
        return open(editor, new Intent().putExtra(TallerActivity.EXTRA_PHOTO_BEAN, photo));
    }

    /**
     * Presses save and waits for the save-complete screen, which must be told the editor's type.
     */
    private static Intent save(Activity editor, int type) {
        // Save must already be enabled, which shows the edit took effect.
        assertTrue(editor.findViewById(R.id.edit_save).isEnabled());
        editor.findViewById(R.id.edit_save).performClick();
        Intent[] started = new Intent[1];
        // The array lets the lambda keep the intent it found. getNextStartedActivity removes each
        // intent it returns, so it is read only once.
        await(() -> (started[0] = shadowOf(editor).getNextStartedActivity()) != null);
        assertEquals(PhotoSaveCompleteActivity.class.getName(), started[0].getComponent().getClassName());
        assertEquals(type, started[0].getIntExtra(PhotoSaveCompleteActivity.INTENT_TYPE, 0));
        assertEquals(editor.getString(R.string.success), ShadowToast.getTextOfLatestToast());
        // Shows that finish ran after the save-complete screen was started.
        assertTrue(editor.isFinishing());
        return started[0];
    }

    private static Bitmap saved(Intent complete) throws Exception {
        Uri uri = complete.getParcelableExtra(PhotoSaveCompleteActivity.INTENT_URI);
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            // Decodes the file the save wrote, through the uri the save-complete screen was given.
            return BitmapFactory.decodeStream(in);
        }
    }

    /**
     * How many pixels of row y differ clearly (red against blue, not JPEG noise).
     */
    private static int changedPixels(Bitmap before, Bitmap after, int y) {
        int changed = 0;
        for (int x = 0; x < before.getWidth(); x++) {
            int a = before.getPixel(x, y);
            int b = after.getPixel(x, y);
            // The margin of 200 ignores small shifts such as compression noise.
            if (Math.abs(Color.red(a) - Color.red(b)) + Math.abs(Color.blue(a) - Color.blue(b)) > 200) {
                changed++;
            }
        }
        return changed;
    }

    @Test
    public void tallerStretchesTheBandAndSavesIntoTheGalleryWhichReloads() throws Exception {
        GalleryActivity gallery = GalleryTest.openGallery(GalleryActivity.TYPE_TO_TALLER);
        RecyclerView myAlbum = gallery.findViewById(R.id.mygallery_rv);
        await(() -> myAlbum.getAdapter().getItemCount() == 2);
        GalleryTest.texts(myAlbum, R.id.tv_group_name);
        // Clicking item 1 starts the taller editor; the intent it started is used to open it
        // below.
        myAlbum.getChildAt(1).performClick();
        TallerActivity taller = open(TallerActivity.class, shadowOf(gallery).getNextStartedActivity());
        Bitmap source = taller.getSrcBitmap();

        View seekBar = taller.findViewById(R.id.seekbar);
        // A drag from the middle to 90% of the bar stretches the photo; the result is checked to
        // be taller and as wide as before.
        drag(seekBar, seekBar.getWidth() / 2f, seekBar.getHeight() / 2f, seekBar.getWidth() * 0.9f, seekBar.getHeight() / 2f);
        Intent completeIntent = save(taller, 3);
        Bitmap result = saved(completeIntent);
        assertEquals(source.getWidth(), result.getWidth());
        assertTrue(result.getHeight() > source.getHeight());

        // Rows come sorted by _id, so the last one is the new save.
        try (Cursor rows = gallery.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data"}, null, null, "_id")) {
            // The original photo plus the saved one.
            assertEquals(2, rows.getCount());
            rows.moveToLast();
            File file = new File(rows.getString(0));
            assertEquals(cameraDirectory(), file.getParentFile());
            // The save goes beside the camera photo with a name of the form PerfectMe*.jpg.
            assertTrue(file.getName().startsWith("PerfectMe") && file.getName().endsWith(".jpg"));
            assertTrue(file.isFile());
        }

        PhotoSaveCompleteActivity complete = Robolectric.buildActivity(PhotoSaveCompleteActivity.class, completeIntent).setup().get();
        // The save-complete screen shows the same pixels as the stored file.
        assertTrue(((BitmapDrawable) ((ImageView) complete.findViewById(R.id.img)).getDrawable()).getBitmap().sameAs(result));

        // The save's refresh events reload both tabs: the new photo joins today's group and the
        // camera album.
        await(() -> myAlbum.getAdapter().getItemCount() == 3);
        ((ViewPager) gallery.findViewById(R.id.vp_gall)).setCurrentItem(1);
        RecyclerView albums = gallery.findViewById(R.id.all_gallery_rv);
        // The albums tab now counts both photos in one camera album.
        await(() -> albums.getAdapter().getItemCount() == 1 && GalleryTest.texts(albums, R.id.tv_gall_name).equals(List.of("Camera(2)")));
    }

    @Test
    public void slimPushesTheEdgeAlongTheSweep() throws Exception {
        // Opened with the photo bean, so the bitmap loads in the background; save is disabled
        // until an edit.
        SlimActivity slim = open(SlimActivity.class);
        assertTrue(!slim.findViewById(R.id.edit_save).isEnabled());
        SlimView view = slim.findViewById(R.id.slim_view);
        // The 120 x 90 photo is fitted and centred; the sweep starts on the first red-blue edge
        // (x 8) of its middle row and runs three default brush radii (30 dp) to the right.
        float scale = Math.min(view.getWidth() / 120f, view.getHeight() / 90f);
        float radius = AllUtils.DimenUtils.dpToPx(slim, 30);
        // 60, the photo's centre column, minus 52 gives x 8. y is the middle row, 45 in photo
        // pixels.
        float x = view.getWidth() / 2f - 52 * scale;
        float y = view.getHeight() / 2f;
        drag(view, x, y, x + 3 * radius, y);
        // The warp runs in the background, and isChanged turns true once its result is in.
        await(view::isChanged);

        // Checks the stored file rather than the view, so the whole save path is covered.
        Bitmap result = saved(save(slim, 1));
        // In photo pixels, the red left of the edge now reaches more than half a brush radius past it.
        Bitmap photoPixels = Bitmap.createScaledBitmap(result, 120, 90, true);
        int edge = 0;
        // Walks row 45 from the left while red outweighs blue; the first pixel that fails is the
        // new edge.
        while (Color.red(photoPixels.getPixel(edge, 45)) > Color.blue(photoPixels.getPixel(edge, 45))) {
            edge++;
        }
        // Example: a 60-pixel brush at scale 3 is 20 photo pixels, so the edge must lie past x 18.
        assertTrue(edge - 8 > radius / scale / 2);
        Bitmap source = AllUtils.BitmapLoader.loadBitmap(photo);
        // Rows near the top and bottom, away from the sweep along the middle row, must stay as
        // loaded.
        assertEquals(0, changedPixels(source, result, 2));
        assertEquals(0, changedPixels(source, result, result.getHeight() - 3));
    }

    @Test
    public void sexyEnlargesWhatTheCircleCovers() throws Exception {
        SexyActivity sexy = open(SexyActivity.class);
        assertTrue(!sexy.findViewById(R.id.edit_save).isEnabled());
        View seekBar = sexy.findViewById(R.id.seekbar);
        // A drag from the left end to the right end sets full strength, and releasing it applies
        // the effect.
        drag(seekBar, 1, seekBar.getHeight() / 2f, seekBar.getWidth(), seekBar.getHeight() / 2f);
        // The effect is applied in the background; save is enabled once the shown bitmap differs
        // from the source.
        await(() -> sexy.findViewById(R.id.edit_save).isEnabled());

        SexyView view = sexy.findViewById(R.id.sexy_view);
        Bitmap shown = view.getSrcBitmap();
        Bitmap source = AllUtils.BitmapLoader.loadBitmap(photo);
        // The middle row changes in more than ten pixels, while the rows near the edges do not
        // change.
        assertTrue(changedPixels(source, shown, shown.getHeight() / 2) > 10);
        assertEquals(0, changedPixels(source, shown, 2));
        assertEquals(0, changedPixels(source, shown, shown.getHeight() - 3));
        save(sexy, 2);
    }

    private static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void press(View view, int action) {
        // A one-finger event at (1, 1); the compare listener only reads its action.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void slimCompareShowsTheOriginalResetUndoesAndExitAsksFirst() {
        SlimActivity slim = open(SlimActivity.class);
        SlimView view = slim.findViewById(R.id.slim_view);
        // The fitted photo as drawn before any edit.
        Bitmap before = render(view);
        // A 16-pixel drag across the centre is enough for a visible warp.
        drag(view, view.getWidth() / 2f - 8, view.getHeight() / 2f, view.getWidth() / 2f + 8, view.getHeight() / 2f);
        await(view::isChanged);
        assertTrue(slim.findViewById(R.id.edit_reset).isEnabled());

        View compare = slim.findViewById(R.id.edit_compare);
        press(compare, MotionEvent.ACTION_DOWN);
        // While the button is held, onDraw draws originalBitmap with the same matrix, so the
        // drawing equals the unedited one.
        assertTrue(render(view).sameAs(before));
        press(compare, MotionEvent.ACTION_UP);
        assertFalse(render(view).sameAs(before));

        slim.findViewById(R.id.edit_reset).performClick();
        assertFalse(view.isChanged());
        assertFalse(slim.findViewById(R.id.edit_save).isEnabled());
        // Reset copies the original again, so the drawing matches the start.
        assertTrue(render(view).sameAs(before));

        // Back only raises the dialog; the activity finishes after the positive button is clicked.
        slim.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertFalse(slim.isFinishing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(slim::isFinishing);
    }

    @Test
    public void sexyResetAndAMovedCircleZeroTheStrength() {
        SexyActivity sexy = open(SexyActivity.class);
        SeekBar seekBar = sexy.findViewById(R.id.seekbar);
        drag(seekBar, 1, seekBar.getHeight() / 2f, seekBar.getWidth(), seekBar.getHeight() / 2f);
        await(() -> sexy.findViewById(R.id.edit_save).isEnabled());
        // Dragging to the bar's right end reaches the maximum of 100.
        assertEquals(100, seekBar.getProgress());

        View view = sexy.findViewById(R.id.sexy_view);
        // A drag on the view moves the circle, which zeros the bar through onCircleMoved.
        drag(view, view.getWidth() / 2f, view.getHeight() / 2f, view.getWidth() / 2f + 40, view.getHeight() / 2f);
        assertEquals(0, seekBar.getProgress());

        // Set in code rather than by the user, so the view is not told; reset must still zero it.
        seekBar.setProgress(60);
        sexy.findViewById(R.id.edit_reset).performClick();
        assertEquals(0, seekBar.getProgress());
        assertFalse(sexy.findViewById(R.id.edit_save).isEnabled());
        // After a reset, the shown bitmap equals a fresh load of the photo.
        assertTrue(((SexyView) view).getSrcBitmap().sameAs(AllUtils.BitmapLoader.loadBitmap(photo)));
    }

    /**
     * A media store that refuses every new row.
     */
    public static class RefusingMediaStore extends MediaStoreProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returning null for every insert makes the save fail at the media store step, after
            // the file is written.
            return null;
        }
    }

    private static void saveFails(Activity editor) {
        editor.findViewById(R.id.edit_save).performClick();
        // saveFailed hides the loading layout, so the layout being hidden marks the end of the
        // failed save.
        await(() -> editor.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals(editor.getString(R.string.save_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(editor.isFinishing());
        // No save-complete screen was started.
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aFailedSaveToastsAndStaysInTheEditor() throws Exception {
        TallerActivity taller = open(TallerActivity.class);
        SexyActivity sexy = open(SexyActivity.class);
        // Both editors are edited first so that save is enabled. The wait covers the sexy editor's
        // background effect.
        for (Activity editor : List.of(taller, sexy)) {
            View seekBar = editor.findViewById(R.id.seekbar);
            drag(seekBar, 1, seekBar.getHeight() / 2f, seekBar.getWidth(), seekBar.getHeight() / 2f);
        }
        await(() -> sexy.findViewById(R.id.edit_save).isEnabled());

        // The media store refuses the taller photo's row.
        Robolectric.setupContentProvider(RefusingMediaStore.class, "media");
        saveFails(taller);
        // The sexy photo can't be written: a file stands where the camera folder was.
        for (File file : cameraDirectory().listFiles()) {
            file.delete();
        }
        try {
            // A plain file now stands at the folder's path, so no image file can be created there.
            // The finally removes it whatever the outcome.
            assertTrue(cameraDirectory().delete() && cameraDirectory().createNewFile());
            saveFails(sexy);
        } finally {
            cameraDirectory().delete();
        }
    }

    @Test
    public void editorsToastAndFinishWhenThePhotoCannotBeLoaded() {
        AllBean.GalleryPhotoBean missing = new AllBean.GalleryPhotoBean();
        // A row id that is not in the store, so loading the photo fails.
        missing.setUri(Uri.parse("content://media/external/images/media/999"));
        for (Class<? extends Activity> editor : List.of(SlimActivity.class, SexyActivity.class)) {
            Activity activity = Robolectric.buildActivity(editor, new Intent().putExtra(TallerActivity.EXTRA_PHOTO_BEAN, missing)).setup().get();
            // Loading runs in the background; a failed load shows a toast and finishes the editor.
            await(activity::isFinishing);
            assertEquals(activity.getString(R.string.load_image_failed), ShadowToast.getTextOfLatestToast());
        }
    }
}
