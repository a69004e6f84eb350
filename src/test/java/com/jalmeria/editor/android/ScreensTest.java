/*
 * Checks the smaller screens: the home tiles and settings, the exit confirmation, about, and the
 * save-complete screen that hands the saved bitmap to another editor. It also checks the shared
 * dialog and preference helpers. Clicks go through clickAndTakeStarted, which idles the main
 * looper and returns the intent the shadow recorded as started. Home and exit talk through results
 * that the test feeds back with receiveResult. Save-complete passes its bitmap through the static
 * PhotoSaveCompleteActivity.mBitmap, so the test sets that field before it builds each editor.
 */
package com.jalmeria.editor.android;

import static com.jalmeria.editor.android.TestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalmeria.editor.android.function.slim.SlimView;
import com.jalmeria.editor.android.utils.AllUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Home, exit, about, save-complete and the helpers callers get.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns the next recorded started intent, or null when nothing was started.
     * getNextStartedActivity removes the intent it returns, so repeated clicks on one activity
     * each see their own intent.
     */
    private static Intent clickAndTakeStarted(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // ButterKnife's listener takes the next click only once the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void homeTilesOpenTheGalleryInTheirModeAndSettingsOpensAbout() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The storage permission request is the first thing it starts.
        shadowOf(home).clearNextStartedActivities();
        // Each tile id is paired with the mode it should put in extra_type. The ad tile is
        // expected to open the gallery too, with -1.
        int[][] tiles = {{R.id.home_slim_layout, 1}, {R.id.home_sexy_layout, 2}, {R.id.home_taller_layout, 3}, {R.id.ad_layout, -1}};
        for (int[] tile : tiles) {
            Intent intent = clickAndTakeStarted(home, tile[0]);
            assertEquals(GalleryActivity.class.getName(), intent.getComponent().getClassName());
            // The default of 0 matches none of the expected modes, so a missing extra fails the
            // check.
            assertEquals(tile[1], intent.getIntExtra("extra_type", 0));
        }
        assertEquals(AboutActivity.class.getName(), clickAndTakeStarted(home, R.id.home_setting).getComponent().getClassName());
    }

    @Test
    public void homeBackAsksTheExitScreenAndOnlyYesFinishes() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Back does not finish home at once; it starts ExitActivity for a result.
        home.onBackPressed();
        ShadowActivity.IntentForResult exit = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ExitActivity.class.getName(), exit.intent.getComponent().getClassName());
        // A canceled result leaves home running, and only RESULT_OK finishes it.
        shadowOf(home).receiveResult(exit.intent, Activity.RESULT_CANCELED, null);
        assertFalse(home.isFinishing());
        shadowOf(home).receiveResult(exit.intent, Activity.RESULT_OK, null);
        assertTrue(home.isFinishing());
    }

    @Test
    public void exitAnswersOkOnYesAndCanceledOnNoOrBack() {
        // Each answer uses a fresh activity, because every answer finishes the one it came from.
        ExitActivity yes = Robolectric.setupActivity(ExitActivity.class);
        yes.findViewById(R.id.yes).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(yes).getResultCode());
        assertTrue(yes.isFinishing());

        ExitActivity no = Robolectric.setupActivity(ExitActivity.class);
        no.findViewById(R.id.no).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(no).getResultCode());
        assertTrue(no.isFinishing());

        ExitActivity back = Robolectric.setupActivity(ExitActivity.class);
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        assertTrue(back.isFinishing());
    }

    /**
     * Builds a resolver entry whose activity name is the package with ".Browser" appended.
     */
    private static ResolveInfo browser(String packageName) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Browser";
        return info;
    }

    @Test
    public void aboutShowsTheVersionAndOpensPrivacyInTheFirstBrowser() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // The label is the version string resource, then " : ", then the version.
        assertEquals(about.getString(R.string.version) + " : 1.0.1.0806",
                ((TextView) about.findViewById(R.id.app_versionname)).getText().toString());

        // The privacy view itself starts nothing, so null comes back.
        assertNull(clickAndTakeStarted(about, R.id.privacy));

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/home"));
        // Two browsers resolve the same VIEW intent, in this order. The screen is expected to pin
        // its intent to the first one's package.
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(view, browser("first.browser"));
        shadowOf(about.getPackageManager()).addResolveInfoForIntent(view, browser("second.browser"));
        Intent started = clickAndTakeStarted(about, R.id.privacy_tip);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(view.getData(), started.getData());
        assertEquals("first.browser", started.getPackage());

        // The back view finishes the screen; its started intent is irrelevant here.
        clickAndTakeStarted(about, R.id.back);
        assertTrue(about.isFinishing());
    }

    /**
     * The activity gets a content URI and the editor mode. No media store is registered in this
     * class, so no row stands behind the URI.
     */
    private static PhotoSaveCompleteActivity complete(int type) {
        Intent intent = new Intent()
                .putExtra(PhotoSaveCompleteActivity.INTENT_URI, Uri.parse("content://media/external/images/media/1"))
                .putExtra(PhotoSaveCompleteActivity.INTENT_TYPE, type);
        return Robolectric.buildActivity(PhotoSaveCompleteActivity.class, intent).setup().get();
    }

    @Test
    public void saveCompleteHidesTheEditorJustUsedAndOpensTheOthersOnTheSavedBitmap() {
        // Each pair is a mode and the button expected hidden. The clicks below show btn1 opens
        // Slim, btn2 Taller and btn3 Sexy, so each mode hides the button of its own editor.
        int[][] hidden = {{1, R.id.btn1}, {2, R.id.btn3}, {3, R.id.btn2}};
        for (int[] typeAndButton : hidden) {
            PhotoSaveCompleteActivity complete = complete(typeAndButton[0]);
            // No media store row stands behind the URI: the image stays empty and the screen opens.
            assertNull(((android.widget.ImageView) complete.findViewById(R.id.img)).getDrawable());
            for (int button : new int[]{R.id.btn1, R.id.btn2, R.id.btn3}) {
                assertEquals(button == typeAndButton[1] ? View.GONE : View.VISIBLE, complete.findViewById(button).getVisibility());
            }
        }

        // With no saved bitmap in the static field, Slim finishes right after setup.
        PhotoSaveCompleteActivity.mBitmap = null;
        Intent slimIntent = clickAndTakeStarted(complete(2), R.id.btn1);
        assertEquals(SlimActivity.class.getName(), slimIntent.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(SlimActivity.class, slimIntent).setup().get().isFinishing());

        // A 60 by 40 striped bitmap goes in the static field. Slim then stays open, and sameAs
        // confirms its view holds the same pixels.
        PhotoSaveCompleteActivity.mBitmap = TestSupport.stripes(60, 40);
        SlimActivity slim = Robolectric.buildActivity(SlimActivity.class, slimIntent).setup().get();
        assertFalse(slim.isFinishing());
        assertTrue(((SlimView) slim.findViewById(R.id.slim_view)).getCurBitmap().sameAs(PhotoSaveCompleteActivity.mBitmap));

        PhotoSaveCompleteActivity taller = complete(1);
        Intent tallerIntent = clickAndTakeStarted(taller, R.id.btn2);
        assertEquals(TallerActivity.class.getName(), tallerIntent.getComponent().getClassName());
        // Opening an editor from save-complete is expected to finish the save-complete screen.
        assertTrue(taller.isFinishing());
        // Taller is checked by identity: it is expected to hold the very object in the static
        // field.
        assertTrue(Robolectric.buildActivity(TallerActivity.class, tallerIntent).setup().get().getSrcBitmap() == PhotoSaveCompleteActivity.mBitmap);
        Intent sexyIntent = clickAndTakeStarted(complete(1), R.id.btn3);
        assertEquals(SexyActivity.class.getName(), sexyIntent.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(SexyActivity.class, sexyIntent).setup().get().isFinishing());
    }

    @Test
    public void saveCompleteBackReturnsHomeClearingTheTop() {
        // Runs once with the on-screen back button and once with system back.
        for (boolean button : new boolean[]{true, false}) {
            PhotoSaveCompleteActivity complete = complete(3);
            if (button) {
                complete.findViewById(R.id.back).performClick();
            } else {
                complete.onBackPressed();
            }
            Intent home = shadowOf(complete).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            // The flags are masked so that other flags on the intent don't affect the check.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertTrue(complete.isFinishing());
        }
    }

    @Test
    public void helpersShowTheirDialogsAndKeepFlags() {
        // ExitActivity serves only as a host window for the dialogs.
        Activity activity = Robolectric.setupActivity(ExitActivity.class);
        // The arguments true and false are expected as cancelable and as not cancelable on an
        // outside touch.
        ProgressDialog progress = AllUtils.DialogUtils.createProgressDialog(activity, true, false);
        assertTrue(progress.isShowing());
        assertTrue(shadowOf(progress).isCancelable());
        assertFalse(shadowOf(progress).isCancelableOnTouchOutside());
        // The spinner is searched for through the dialog's whole decor view tree.
        assertNotNull(findProgressBar(progress.getWindow().getDecorView()));

        AllUtils.GifGuideDialog guide = new AllUtils.GifGuideDialog(activity);
        guide.setContent(0, "Title", "Content", "Got it");
        guide.show();
        assertEquals("Title", ((TextView) guide.findViewById(R.id.guide_title)).getText().toString());
        assertEquals("Content", ((TextView) guide.findViewById(R.id.guide_content)).getText().toString());
        TextView button = guide.findViewById(R.id.guide_button);
        assertEquals("Got it", button.getText().toString());
        // Clicking the guide's button is expected to dismiss it.
        button.performClick();
        assertFalse(guide.isShowing());

        // An unset key reads false, and a true value set afterwards reads back true.
        assertFalse(AllUtils.getPreferenceFlag("guide_shown"));
        AllUtils.setPreferenceFlag("guide_shown", true);
        assertTrue(AllUtils.getPreferenceFlag("guide_shown"));
    }

    /**
     * Depth-first search that returns the first ProgressBar in child order, or null when the tree
     * has none.
     */
    private static ProgressBar findProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                ProgressBar found = findProgressBar(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
