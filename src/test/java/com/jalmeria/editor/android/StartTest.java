/*
 * Launches the home screen, confirms two tiles are shown, and catches the storage permission
 * request the launch makes. The test then answers that request with a denial and reads the message
 * of the latest dialog. The expected text depends on whether the rationale was allowed.
 */
package com.jalmeria.editor.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The launcher shows the home tiles and asks once for storage; a denial shows the rationale
 * dialog, or the settings dialog when the system won't ask again.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity launchAndDeny(boolean askAgain) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_slim_layout).getVisibility());
        assertTrue(activity.findViewById(R.id.home_taller_layout).isShown());
        // The shadow records the request instead of showing a system prompt, so the test answers
        // it itself.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(MainActivity.STORAGE_PERMISSION_REQUEST_CODE, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // The rationale flag is set before the result is delivered, so the activity's handling of
        // the denial sees it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, askAgain);
        // The callback is called directly, with the recorded code and permission and a single
        // denial.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        return activity;
    }

    private static String shownMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The text is read through the platform message view id.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void plainDenialShowsTheRationale() {
        MainActivity activity = launchAndDeny(true);
        assertEquals(activity.getString(R.string.home_check_app_per), shownMessage());
    }

    @Test
    public void permanentDenialShowsTheSettingsDialog() {
        MainActivity activity = launchAndDeny(false);
        assertEquals(activity.getString(R.string.home_open_setting), shownMessage());
    }
}
