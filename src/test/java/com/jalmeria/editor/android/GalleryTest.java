/*
 * Drives the gallery screen against the media store that is registered before each test, and
 * checks both of its tabs. Photos are written with TestSupport.addPhoto, and the activity is
 * opened in a mode given by the extra_type extra. TestSupport.await pumps the main looper until
 * the adapters fill from background loading. The first tab groups camera-directory photos by date.
 * The second lists folders with their counts, opens one into a photo grid that back closes again,
 * and starts the editor that matches the mode when a photo is clicked. Rows are read only after
 * texts has laid them out.
 */
package com.jalmeria.editor.android;

import static com.jalmeria.editor.android.TestSupport.addPhoto;
import static com.jalmeria.editor.android.TestSupport.await;
import static com.jalmeria.editor.android.TestSupport.cameraDirectory;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeria.editor.android.photo.bean.AllBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The gallery's two tabs over the media store.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * Milliseconds in one day. A photo dated 100 * DAY back lies in an earlier month, so it lands
     * in a month group and not in today's group.
     */
    private static final long DAY = 24L * 3600 * 1000;

    @Before
    public void setUp() {
        // Registered before every test so that the gallery's queries and addPhoto's inserts reach
        // the same provider.
        TestSupport.registerMediaStore();
    }

    /**
     * Runs the activity through create, start and resume, with the mode in extra_type. The tests
     * pass 1 to 3, the modes whose editors are listed in the last test.
     */
    static GalleryActivity openGallery(int type) {
        Intent intent = new Intent().putExtra("extra_type", type);
        ActivityController<GalleryActivity> controller = Robolectric.buildActivity(GalleryActivity.class, intent).setup();
        return controller.get();
    }

    /**
     * The texts of the laid-out rows with the given id, in order.
     */
    static List<String> texts(RecyclerView recyclerView, int id) {
        // A RecyclerView only has child rows after measure and layout. The exact 480 by 2000 size
        // is tall enough for the few rows these tests add, and rows that are not laid out are
        // never read. Rows that lack a view with the given id are skipped.
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        recyclerView.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            TextView text = recyclerView.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    /**
     * A photo's stripes, not the grey placeholder.
     */
    private static boolean isStriped(Bitmap bitmap) {
        // Samples the centre pixel. On a loaded photo it is pure red or pure blue, so the red and
        // blue channels differ by about 255, while a grey has equal channels and gives nearly
        // zero. The 150 threshold splits the two with room for JPEG and scaling blur.
        int middle = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Math.abs(Color.red(middle) - Color.blue(middle)) > 150;
    }

    @Test
    public void myAlbumGroupsCameraPhotosByDate() throws Exception {
        long monthsBack = System.currentTimeMillis() - 100 * DAY;
        // Two photos go in the camera directory, one today and one 100 days back, and one goes in
        // a sibling folder that this tab must leave out.
        addPhoto(cameraDirectory(), "today.jpg", System.currentTimeMillis());
        addPhoto(cameraDirectory(), "old.jpg", monthsBack);
        addPhoto(new File(cameraDirectory().getParentFile(), "Other"), "elsewhere.jpg", System.currentTimeMillis());

        GalleryActivity gallery = openGallery(GalleryActivity.TYPE_TO_SLIM);
        RecyclerView recyclerView = gallery.findViewById(R.id.mygallery_rv);
        // Four items means two date headers plus one photo under each; the photo in Other is not
        // counted.
        await(() -> recyclerView.getAdapter().getItemCount() == 4);
        // The older group is named by its year and month. The US locale keeps the formatted digits
        // the same as the adapter's under any default locale.
        String month = new SimpleDateFormat("yyyy-MM", Locale.US).format(new Date(monthsBack));
        assertEquals(List.of(gallery.getString(R.string.today), month), texts(recyclerView, R.id.tv_group_name));
        assertEquals(View.GONE, gallery.findViewById(R.id.no_photos_layout).getVisibility());
        // Groups of one date are equal in the order.
        assertEquals(0, new AllBean.PhotoGroup().compareTo(new AllBean.PhotoGroup()));

        // The tab's view is made anew when it comes back, as from the back stack, and loads again.
        FragmentManager fragments = gallery.getSupportFragmentManager();
        // The My Album tab is taken as the first fragment the manager holds.
        Fragment myAlbum = fragments.getFragments().get(0);
        // commitNow runs each transaction at once, so the detach tears down the view before the
        // attach builds a new one.
        fragments.beginTransaction().detach(myAlbum).commitNow();
        fragments.beginTransaction().attach(myAlbum).commitNow();
        // The RecyclerView is looked up again in the new view, because the one found earlier
        // belonged to the destroyed view.
        RecyclerView again = myAlbum.getView().findViewById(R.id.mygallery_rv);
        await(() -> again.getAdapter().getItemCount() == 4);
    }

    @Test
    public void myAlbumWithoutPhotosShowsTheEmptyView() {
        GalleryActivity gallery = openGallery(GalleryActivity.TYPE_TO_SLIM);
        // With nothing added to the store, the load ends empty and the placeholder layout turns
        // visible.
        await(() -> gallery.findViewById(R.id.no_photos_layout).getVisibility() == View.VISIBLE);
    }

    @Test
    public void allAlbumsOpenAnAlbumAndItsPhotoInTheGallerysEditor() throws Exception {
        // Camera gets one photo, Other gets two, and Screenshots gets one PNG. second.jpg is the
        // newest in Other, and its bean is kept for the final URI check.
        File other = new File(cameraDirectory().getParentFile(), "Other");
        addPhoto(cameraDirectory(), "camera.jpg", System.currentTimeMillis());
        addPhoto(other, "first.jpg", System.currentTimeMillis() - 2 * DAY);
        AllBean.GalleryPhotoBean newest = addPhoto(other, "second.jpg", System.currentTimeMillis() - DAY);
        addPhoto(new File(cameraDirectory().getParentFile(), "Screenshots"), "shot.png", System.currentTimeMillis() - 3 * DAY);

        // Indexed by mode minus one: mode 1 expects Slim, 2 expects Sexy and 3 expects Taller.
        Class<?>[] editors = {SlimActivity.class, SexyActivity.class, TallerActivity.class};
        // Each mode opens a fresh activity over the same four photos.
        for (int type = 1; type <= 3; type++) {
            GalleryActivity gallery = openGallery(type);
            ((ViewPager) gallery.findViewById(R.id.vp_gall)).setCurrentItem(1);
            RecyclerView albums = gallery.findViewById(R.id.all_gallery_rv);
            await(() -> albums.getAdapter().getItemCount() == 3);
            // Folder names carry their photo count in brackets, in the order asserted here.
            assertEquals(List.of("Camera(1)", "Other(2)", "Screenshots(1)"), texts(albums, R.id.tv_gall_name));
            ImageView cover = albums.getChildAt(0).findViewById(R.id.iv_gall);
            // The cover loads asynchronously, so the wait lasts until the striped bitmap replaces
            // the placeholder.
            await(() -> isStriped(((BitmapDrawable) cover.getDrawable()).getBitmap()));

            // The second row is Other, and clicking its cover opens that folder's photos.
            albums.getChildAt(1).findViewById(R.id.iv_gall).performClick();
            RecyclerView photos = gallery.findViewById(R.id.gallery_rv);
            // The grid may have no adapter until the folder loads, so that is checked before the
            // three items from Other's two photos.
            await(() -> photos.getAdapter() != null && photos.getAdapter().getItemCount() == 3);
            assertEquals(View.VISIBLE, photos.getVisibility());
            assertEquals(View.GONE, albums.getVisibility());

            // The back key, handled in onKeyUp, swaps the grid back out for the album list instead
            // of leaving the screen.
            gallery.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            assertEquals(View.GONE, photos.getVisibility());
            assertEquals(View.VISIBLE, albums.getVisibility());

            // Called only for its layout, so that the grid has children to click; the returned
            // texts are unused.
            texts(photos, R.id.tv_group_name);
            // The child at index 1 is expected to be second.jpg, the newer of Other's photos, as
            // the URI check below asserts.
            photos.getChildAt(1).performClick();
            Intent started = shadowOf(gallery).getNextStartedActivity();
            assertEquals(editors[type - 1].getName(), started.getComponent().getClassName());
            // The bean is read under the key TallerActivity declares, and this holds for all three
            // editors.
            AllBean.GalleryPhotoBean bean = started.getParcelableExtra(TallerActivity.EXTRA_PHOTO_BEAN);
            assertNotNull(bean);
            assertEquals(newest.getUri(), bean.getUri());
        }
    }
}
