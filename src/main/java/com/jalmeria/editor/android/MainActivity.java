/*
 * Home screen that asks for storage write permission on start, routes taps on its tiles to the
 * gallery or about screen, and places a banner ad two seconds after creation. A denied permission
 * leads through onRequestPermissionsResult to one of two dialogs: a re-ask dialog while the system
 * still allows asking, or a settings dialog once it does not. Both dialogs are non-cancelable, and
 * their buttons either re-request, open settings or finish. Back is diverted to an exit screen
 * launched for result, and only its RESULT_OK finishes this activity. The dialogs and the ad task
 * are held in fields so onDestroy can dismiss and cancel them.
 */
package com.jalmeria.editor.android;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalmeria.editor.android.utils.AdManager;

import java.util.Arrays;
import java.util.List;

public class MainActivity extends AppCompatActivity {

  /**
   * Request code for the exit screen. It has the same value as STORAGE_PERMISSION_REQUEST_CODE,
   * but the two come back through different callbacks (onActivityResult and
   * onRequestPermissionsResult), so they are never compared with each other.
   */
  public static final int REQUEST_CODE = 0x1;

  /**
   * Permissions asked for; the rest of the class only reads index 0, and the dialogs look for it
   * by name.
   */
  String[] permissions = new String[] {
          Manifest.permission.WRITE_EXTERNAL_STORAGE,
  };

  /**
   * Created on demand and kept, so later denials can check whether one is showing and onDestroy
   * can dismiss them.
   */
  private AlertDialog permissionDialog, settingDialog;
  private Runnable loadAdTask;
  /**
   * Tracks whether settingDialog is on screen: set after show and cleared by its dismiss listener,
   * so repeated denials do not show it twice.
   */
  private boolean settingDialogShowing;
  public static final int STORAGE_PERMISSION_REQUEST_CODE = 1;

  @BindView(R.id.home_setting) ImageView homeSetting;
  @BindView(R.id.home_slim_layout) LinearLayout homeSlimLayout;
  @BindView(R.id.home_sexy_layout) LinearLayout homeSexyLayout;
  @BindView(R.id.home_taller_layout) LinearLayout homeTallerLayout;
  @BindView(R.id.ad_layout) FrameLayout adLayout;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    // The request is asynchronous and its answer arrives later in onRequestPermissionsResult, so
    // binding views after it is fine.
    requestStoragePermission();
    ButterKnife.bind(this);

    // Runs 2000 ms later on the main looper, by which time ButterKnife.bind has filled adLayout;
    // onDestroy removes it if it has not run by then.
    MyApplication.postDelayedRunOnUiThread(loadAdTask = new Runnable() {
      @Override public void run() {
        AdManager.Companion.getInstance().loadAd(MainActivity.this, adLayout);
      }
    }, 2000);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    MyApplication.removeRunOnUiThread(loadAdTask);
    if (permissionDialog != null) {
      permissionDialog.dismiss();
    }
    if (settingDialog != null) {
      settingDialog.dismiss();
    }
  }


  /**
   * super is not called, so back never finishes directly; ExitActivity decides through
   * onActivityResult, while an interstitial is shown over it.
   */
  @Override public void onBackPressed() {
    ExitActivity.startExitActivity(this, REQUEST_CODE);
    AdManager.Companion.getInstance().showInterstitialAd(this);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a confirmed exit closes the home screen; any other result, such as backing out of
    // ExitActivity, keeps it open.
    if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
      finish();
    }
  }

  @Override public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
      @NonNull int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    if (requestCode == STORAGE_PERMISSION_REQUEST_CODE) {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // An interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
          // this.permissions is the field, since the parameter of the same name shadows it. The
          // rationale check is true after a plain denial and false once the user has chosen not to
          // be asked again, so the first case re-asks in the app and the second can only send the
          // user to settings.
          if (shouldShowRequestPermissionRationale(this.permissions[0])) {
            showDialog(Arrays.asList(this.permissions));

          } else {
              showSettingDialog(Arrays.asList(this.permissions));

          }
        }
      }
    }
  }

  public void showDialog(List<String> unauthorizedPermissions) {
    // Reads as (dialog showing) or finishing; either case skips, so a second denial never stacks a
    // second copy and no dialog is shown on a finishing window.
    if (this.permissionDialog != null && this.permissionDialog.isShowing() || this.isFinishing()) {
      return;
    }
    this.permissionDialog = showDialog(unauthorizedPermissions, this);
  }

  private void showSettingDialog(List<String> unauthorizedPermissions) {
    if ((this.settingDialog == null || !this.settingDialog.isShowing())) {
      if (this.isFinishing()) {
        return;
      }
      // Built once and reused; later calls only update the message and show it again.
      if (this.settingDialog == null) {
        AlertDialog.Builder builderPermission = new AlertDialog.Builder(this);
        builderPermission.setPositiveButton(getResources().getString(R.string.open_permission),
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, int which) {
                // The app details page may fail to open; any exception falls back to the general
                // settings screen. Both intents carry NEW_TASK, and the activity finishes either
                // way.
                try {
                  startActivity(getAppDetailsSettingsIntent(getPackageName()));
                } catch (Exception e) {
                  e.printStackTrace();
                  startActivity(getSettingIntent());
                }
                finish();
                dialog.dismiss();
              }
            }).setNegativeButton(getResources().getString(R.string.back),
            new DialogInterface.OnClickListener() {
              public void onClick(final DialogInterface dialog, int which) {
                finish();
                dialog.dismiss();
              }
            });
        builderPermission.setOnDismissListener(new DialogInterface.OnDismissListener() {
          @Override public void onDismiss(DialogInterface dialog) {
            settingDialogShowing = false;
          }
        });
        this.settingDialog = builderPermission.create();
      }

      if(!settingDialogShowing) {
        // Arrays.asList(permissions).toString() gives
        // "[android.permission.WRITE_EXTERNAL_STORAGE]", which contains the substring, so with the
        // current list the storage message is set every time.
        if (unauthorizedPermissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
          this.settingDialog.setMessage(
                  getResources().getString(R.string.home_open_setting));
        }
        // Non-cancelable, so back or an outside tap cannot dismiss it; only the two buttons close
        // it, and both finish the activity.
        this.settingDialog.setCancelable(false);
        this.settingDialog.show();
        settingDialogShowing = true;
      }

    }
  }

  /**
   * For package "a.b" the data is "package:a.b", which tells the details screen which app to show;
   * NEW_TASK lets it start from any context.
   */
  public static Intent getAppDetailsSettingsIntent(String packageName) {
    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.parse("package:" + packageName));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    return intent;
  }
  private void requestStoragePermission() {
    // Before API 23 permissions are granted at install, so nothing is requested; on later versions
    // a request is made only when not yet granted.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (ContextCompat
          .checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
        ActivityCompat.requestPermissions(this, permissions,
            STORAGE_PERMISSION_REQUEST_CODE);
      }
    }
  }
  @OnClick({ R.id.home_setting, R.id.home_slim_layout, R.id.home_sexy_layout,
      R.id.home_taller_layout, R.id.ad_layout
  })
  public void onViewClicked(View view) {

    // ad_layout has no case of its own and falls to default, opening the gallery with type -1.
    switch (view.getId()) {
      case R.id.home_setting:
        AboutActivity.startAboutActivity(this);
        break;
      case R.id.home_slim_layout:
        GalleryActivity.startGalleryActivity(this, GalleryActivity.TYPE_TO_SLIM);
        break;
      case R.id.home_sexy_layout:
        GalleryActivity.startGalleryActivity(this, GalleryActivity.TYPE_TO_SEXY);
        break;
      case R.id.home_taller_layout:
        GalleryActivity.startGalleryActivity(this, GalleryActivity.TYPE_TO_TALLER);
        break;
      default:
        GalleryActivity.startGalleryActivity(this, -1);
        break;
    }
  }

  /**
   * Builds and shows the re-ask dialog for host and returns it so the caller can track whether it
   * is showing.
   */
  public AlertDialog showDialog(List<String> unauthorizedPermissions, Activity host) {
    AlertDialog.Builder builderPermission = new AlertDialog.Builder(host);

    builderPermission.setMessage(MyApplication.getApplication().getText(R.string.home_check_app_per));
    builderPermission.setPositiveButton(
        MyApplication.getApplication().getText(R.string.home_open_per),
        new DialogInterface.OnClickListener() {
          public void onClick(final DialogInterface dialog, int which) {
            // Uses the same request code, so the answer re-enters onRequestPermissionsResult and
            // can lead back here or to the settings dialog.
            ActivityCompat.requestPermissions(host,
                unauthorizedPermissions.toArray(new String[unauthorizedPermissions.size()]),
                STORAGE_PERMISSION_REQUEST_CODE);
          }
        });
    // Storage is required, so declining it closes the host; for any other permission the button
    // only dismisses and finishes this activity.
    if (unauthorizedPermissions.toString().contains("WRITE_EXTERNAL_STORAGE")) {
      builderPermission.setNegativeButton(
          MyApplication.getApplication().getText(R.string.home_close_app),
          new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
              host.finish();
            }
          });
    } else {
      builderPermission.setNegativeButton(MyApplication.getApplication()
              .getText(R.string.back),
              new DialogInterface.OnClickListener() {
                public void onClick(final DialogInterface dialog, int which) {
                  dialog.dismiss();
                  finish();
                }
              });
    }
    AlertDialog dialog = builderPermission.create();
    // Non-cancelable, so the user must pick one of the two buttons.
    dialog.setCancelable(false);
    dialog.show();
    return dialog;
  }

  public static void startMainActivityClearTop(Activity context) {

    Intent i = new Intent(context, MainActivity.class);
    // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and removes the
    // activities above it instead of stacking a new copy.
    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    context.startActivity(i);

  }

  /**
   * Fallback used when the app details screen cannot be opened.
   */
  public static Intent getSettingIntent() {
    return new Intent(Settings.ACTION_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
  }

}
