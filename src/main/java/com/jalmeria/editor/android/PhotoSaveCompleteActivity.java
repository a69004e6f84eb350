/*
 * Result screen after a photo is saved: it decodes the image at the URI passed in the intent,
 * shows it, and offers buttons to other editing tools chosen by the type extra. onCreate must run
 * initViews before loadImage and showAd, since both use views found there. Leaving by the back
 * button or system back returns to MainActivity with the activities above it cleared, and shows an
 * interstitial.
 */
package com.jalmeria.editor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jalmeria.editor.android.utils.AdManager;

import java.io.IOException;

/**
 * 处理完成界面
 */

public class PhotoSaveCompleteActivity extends AppCompatActivity implements View.OnClickListener {

  public static Bitmap mBitmap;
  /**
   * Extra keys written by startPhotoCompleteActivity and read in initViews and loadImage.
   */
  public static final String INTENT_TYPE = "intent_type";
  public static final String INTENT_URI = "intent_uri";
  private ImageView photoImage;
  private FrameLayout adLayout;

  private void showAd() {

    AdManager.Companion.getInstance().loadAd(this, adLayout);


    AdManager.Companion.getInstance().showInterstitialAd(this);
  }

  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_complete);
    initViews();
    loadImage();
    showAd();
  }

  /**
   * A missing intent or URI leaves the image blank; a decode failure is logged and likewise leaves
   * it blank.
   */
  private void loadImage() {
    Intent intent = getIntent();
    if (intent == null) {
      return;
    }
    Uri uri = intent.getParcelableExtra(INTENT_URI);
    if (uri == null) {
      return;
    }
    try {
      Bitmap photoBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
      photoImage.setImageBitmap(photoBitmap);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private void initViews() {
    findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        MainActivity.startMainActivityClearTop(PhotoSaveCompleteActivity.this);

        AdManager.Companion.getInstance().showInterstitialAd(PhotoSaveCompleteActivity.this);

        finish();
      }
    });
    View btn1 = findViewById(R.id.btn1);
    adLayout = (FrameLayout) findViewById(R.id.ad1_layout);
    View btn2 = findViewById(R.id.btn2);
    View btn3 = findViewById(R.id.btn3);
    photoImage = (ImageView) findViewById(R.id.img);
    // A missing type counts as TYPE_TO_SLIM. The button for the tool just used is hidden: slim
    // hides btn1, sexy hides btn3, and any other value, such as TYPE_TO_TALLER, hides btn2.
    int type = getIntent().getIntExtra(INTENT_TYPE, GalleryActivity.TYPE_TO_SLIM);
    if (type == GalleryActivity.TYPE_TO_SLIM) {
      btn1.setVisibility(View.GONE);
    } else if (type == GalleryActivity.TYPE_TO_SEXY) {
      btn3.setVisibility(View.GONE);
    } else {
      btn2.setVisibility(View.GONE);
    }
    btn1.setOnClickListener(this);
    btn2.setOnClickListener(this);
    btn3.setOnClickListener(this);
  }

  @Override public void onClick(View v) {

    int id = v.getId();
    // Each tool starts with a null argument and this screen then finishes, so back from the tool
    // does not return here.
    if (id == R.id.btn1) {
      SlimActivity.startSlimActivity(this, null);
    } else if (id == R.id.btn2) {
      TallerActivity.startTallerActivity(this, null);
    } else if (id == R.id.btn3) {
      SexyActivity.startSexyActivity(this, null);
    }
    finish();
  }

  @Override public void onBackPressed() {
    // super finishes this activity first; MainActivity is then brought forward with CLEAR_TOP.
    super.onBackPressed();
    MainActivity.startMainActivityClearTop(this);

    AdManager.Companion.getInstance().showInterstitialAd(this);

  }

  public static void startPhotoCompleteActivity(Activity context, Uri uri, int type) {
    Intent i = new Intent(context, PhotoSaveCompleteActivity.class);
    i.putExtra(INTENT_URI, uri);
    i.putExtra(INTENT_TYPE, type);
    context.startActivity(i);
  }
}
