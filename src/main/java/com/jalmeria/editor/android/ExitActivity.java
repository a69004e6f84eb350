/*
 * Asks the user to confirm leaving. It is started for a result, and the yes, no and back actions
 * each set RESULT_OK or RESULT_CANCELED, finish, and then call the ad manager for an interstitial.
 * A banner is placed in ad_layout at creation.
 */
package com.jalmeria.editor.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.jalmeria.editor.android.utils.AdManager;

public class  ExitActivity extends AppCompatActivity {
  LinearLayout adLayout;
  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.exit_activity);
    adLayout = findViewById(R.id.ad_layout);
    findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The result is set before finish so the caller receives it in onActivityResult.
        setResult(Activity.RESULT_OK);
        finish();
        AdManager.Ads.getInstance().showInterstitial(ExitActivity.this);
      }
    });
    findViewById(R.id.no).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        setResult(Activity.RESULT_CANCELED);
        finish();
        AdManager.Ads.getInstance().showInterstitial(ExitActivity.this);
      }
    });
    AdManager.Ads.getInstance().showBanner(this, adLayout);
  }

  @Override
  public void onBackPressed() {
    // Pressing back counts as declining, the same as the no button.
    setResult(Activity.RESULT_CANCELED);
    finish();
    AdManager.Ads.getInstance().showInterstitial(this);
  }

  /**
   * requestCode comes back unchanged to the caller's onActivityResult together with the result set
   * here.
   */
  public static void startExitActivity(Activity activity,int requestCode) {
    Intent intent = new Intent(activity, ExitActivity.class);
    activity.startActivityForResult(intent,requestCode);
  }
}
