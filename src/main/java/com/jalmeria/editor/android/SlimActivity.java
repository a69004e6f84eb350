package com.jalmeria.editor.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jalmeria.editor.android.function.NumberSeekBar;
import com.jalmeria.editor.android.function.slim.SlimView;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AdManager;
import com.jalmeria.editor.android.utils.AllUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Editing screen for the slim effect. It opens either from a photo bean passed in the intent or,
 * when no bean is given, from the bitmap kept in PhotoSaveCompleteActivity.mBitmap.
 */
public class SlimActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SlimView slimView;
    private NumberSeekBar seekBar;
    private ImageView compareView;
    private ImageView reset;
    private ImageView save;
    private View loadingLayout;
    private FrameLayout adLayout;
    private AllBean.GalleryPhotoBean sourceBean;
    private AlertDialog exitDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slim);

        sourceBean = getIntent().getParcelableExtra(TallerActivity.EXTRA_PHOTO_BEAN);
        bindViews();

        AdManager.getInstance().showInterstitial(this);

        if (sourceBean == null) {
            // Opened from the save-complete screen on the bitmap it saved.
            if (PhotoSaveCompleteActivity.mBitmap == null || PhotoSaveCompleteActivity.mBitmap.isRecycled()) {
                finish();
            } else {
                start(PhotoSaveCompleteActivity.mBitmap);
            }
        } else {
            loadSourceBitmap();
        }
    }

    private void loadSourceBitmap() {
        new AllUtils.AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground2(Void... params) {
                return AllUtils.BitmapLoader.loadBitmap(sourceBean);
            }

            @Override
            protected void onPostExecute(Bitmap bp) {
                start(bp);
            }
        }.execute();
    }

    /**
     * Shows the bitmap and the banner ad; finishes when the bitmap is unusable and the activity is
     * not already finishing.
     */
    public void start(Bitmap bitmap) {
        if ((bitmap == null || bitmap.isRecycled()) && !isFinishing()) {
            Toast.makeText(SlimActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            loadingLayout.setVisibility(View.GONE);
            slimView.setImageBitmap(bitmap);
            AdManager.getInstance().showBanner(this, adLayout);
        }
    }

    /**
     * Compare, reset and save are usable only while the image differs from the source.
     */
    private void setEditEnable(boolean enable) {
        for (View view : new View[]{compareView, reset, save}) {
            view.setEnabled(enable);
            view.setAlpha(enable ? 1f : 0.3f);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        adLayout = findViewById(R.id.ad_layout);
        slimView = findViewById(R.id.slim_view);
        loadingLayout = findViewById(R.id.loading_layout);
        seekBar = findViewById(R.id.number_seekbar);
        compareView = findViewById(R.id.edit_compare);
        save = findViewById(R.id.edit_save);
        reset = findViewById(R.id.edit_reset);

        findViewById(R.id.edit_exit).setOnClickListener(this);
        reset.setOnClickListener(this);
        save.setOnClickListener(this);
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // The original shows while the button is held.
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        slimView.showOriginalBitmap();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        slimView.showEffect();
                        break;
                }
                return true;
            }
        });
        slimView.setChangeListener(new SlimView.ChangeListener() {
            @Override
            public void onChanged() {
                setEditEnable(slimView.isChanged());
            }
        });
        seekBar.setOnSeekbarChangeListener(this);
        seekBar.setProgress(50);
        setEditEnable(false);
    }

    public static void startSlimActivity(Activity from, AllBean.GalleryPhotoBean resBean) {
        Intent intent = new Intent(from, SlimActivity.class);
        intent.putExtra(TallerActivity.EXTRA_PHOTO_BEAN, resBean);
        from.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.edit_reset) {
            slimView.reset();
            setEditEnable(false);
        } else if (id == R.id.edit_exit) {
            showExitDialog();
        } else if (id == R.id.edit_save) {
            saveImage();
        }
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    public void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(SlimActivity.this);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int witch) {
                    AdManager.getInstance().showInterstitial(SlimActivity.this);
                    finish();
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            exitDialog.setCanceledOnTouchOutside(false);
        }
        exitDialog.show();
    }

    private void saveImage() {
        loadingLayout.setVisibility(View.VISIBLE);
        PhotoSaveCompleteActivity.mBitmap = slimView.getCurBitmap();
        new AllUtils.AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground2(Void... params) {
                return AllUtils.MediaStoreUtils.saveBitmapToGallery(SlimActivity.this, PhotoSaveCompleteActivity.mBitmap, new AllUtils.SaveCallback() {
                    @Override
                    public void onSaved(boolean success, final Uri uri) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isFinishing()) {
                                    return;
                                }
                                Toast.makeText(MyApplication.getApplication(), R.string.success, Toast.LENGTH_SHORT).show();
                                EventBus.getDefault().postSticky(new AllUtils.EmptyGroup());
                                EventBus.getDefault().postSticky(new AllUtils.EmptyGroup.EmptyItem());
                                PhotoSaveCompleteActivity.startPhotoCompleteActivity(SlimActivity.this, uri, 1);
                                finish();
                            }
                        });
                    }
                });
            }
        }.execute();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 0 to 100 gives a brush radius of 10 to 50 dp.
        slimView.setBrushSize(AllUtils.DimenUtils.dpToPx(this, 10 + progress * 0.4f));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
