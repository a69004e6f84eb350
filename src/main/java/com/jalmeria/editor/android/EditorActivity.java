/*
 * Shared base of the slim and sexy editors, which pass in their layout and save-complete type and
 * implement the editing hooks. onCreate sets the layout, reads the optional photo bean and binds
 * views, calling bindEditor before the shared controls are found. It then loads the bean off the
 * UI thread, or takes the static PhotoSaveCompleteActivity.mBitmap. start passes the bitmap to
 * showBitmap, and the subclass then reports its changes through setEditEnable. On save,
 * editedBitmap goes into that static field and is written to the gallery in the background. The
 * outcome arrives on the UI thread and either opens the save-complete screen or leaves the editor
 * open.
 */
package com.jalmeria.editor.android;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.jalmeria.editor.android.function.NumberSeekBar;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AdManager;
import com.jalmeria.editor.android.utils.AllUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * What the slim and sexy editing screens share. Each opens either from a photo bean passed in the
 * intent (TallerActivity.EXTRA_PHOTO_BEAN) or, when no bean is given, from the bitmap kept in
 * PhotoSaveCompleteActivity.mBitmap; compare shows the original while held, and reset, exit and
 * save work as on the taller screen.
 */
abstract class EditorActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    /**
     * The layout, and the type PhotoSaveCompleteActivity is told after a save.
     */
    private final int layoutId;
    private final int completeType;
    /**
     * Protected so subclasses can set its progress. It is found in bindViews only after bindEditor
     * returns, so bindEditor must not use it.
     */
    protected NumberSeekBar seekBar;
    private View compareView;
    private View reset;
    private View save;
    private View loadingLayout;
    private FrameLayout adLayout;
    /**
     * Null when the screen is opened without a photo bean; onCreate then uses the saved bitmap
     * instead of loading one.
     */
    private AllBean.GalleryPhotoBean sourceBean;
    /**
     * Built on the first exit request and reused, so repeated back presses show the same dialog.
     */
    private AlertDialog exitDialog;

    /**
     * Package-private, so only subclasses in this package can create it, each passing its layout
     * and save-complete type.
     */
    EditorActivity(int layoutId, int completeType) {
        this.layoutId = layoutId;
        this.completeType = completeType;
    }

    /**
     * Finds the editor view in the layout; called before the shared controls are bound.
     */
    protected abstract void bindEditor();

    /**
     * Called from start on the UI thread with a non-null bitmap, after the loading layout is
     * hidden.
     */
    protected abstract void showBitmap(Bitmap bitmap);

    /**
     * True while the compare button is pressed; false on release or cancel.
     */
    protected abstract void showOriginal(boolean original);

    /**
     * Called when the reset button is clicked.
     */
    protected abstract void resetEdit();

    /**
     * Called on the UI thread when save is pressed. Its result becomes
     * PhotoSaveCompleteActivity.mBitmap and is the bitmap written to the gallery.
     */
    protected abstract Bitmap editedBitmap();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before bindViews, whose findViewById calls search this layout.
        setContentView(layoutId);

        sourceBean = getIntent().getParcelableExtra(TallerActivity.EXTRA_PHOTO_BEAN);
        // Views are bound before any bitmap arrives, so start can hide the loading layout and
        // showBitmap can reach the editor view.
        bindViews();

        AdManager.getInstance().showInterstitial(this);

        if (sourceBean == null) {
            // Opened from the save-complete screen on the bitmap it saved.
            if (PhotoSaveCompleteActivity.mBitmap == null || PhotoSaveCompleteActivity.mBitmap.isRecycled()) {
                // Nothing to edit, so the screen closes without the toast a failed load shows.
                finish();
            } else {
                start(PhotoSaveCompleteActivity.mBitmap);
            }
        } else {
            // Until this returns, the loading layout stays visible and compare, reset and save
            // stay disabled.
            loadSourceBitmap();
        }
    }

    private void loadSourceBitmap() {
        new AllUtils.AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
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
    private void start(Bitmap bitmap) {
        // A failed load gives null, which toasts and finishes. If the activity is already
        // finishing, a null bitmap is ignored, but a non-null one still goes on to showBitmap.
        if ((bitmap == null || bitmap.isRecycled()) && !isFinishing()) {
            Toast.makeText(this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
        } else if (bitmap != null) {
            loadingLayout.setVisibility(View.GONE);
            showBitmap(bitmap);
            AdManager.getInstance().showBanner(this, adLayout);
        }
    }

    /**
     * Compare, reset and save are usable only while the image differs from the source.
     */
    protected void setEditEnable(boolean enable) {
        // All three buttons always change together, and disabled ones fade to 30% opacity so their
        // state can be seen.
        for (View view : new View[]{compareView, reset, save}) {
            view.setEnabled(enable);
            view.setAlpha(enable ? 1f : 0.3f);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        bindEditor();
        adLayout = findViewById(R.id.ad_layout);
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
                        showOriginal(true);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        showOriginal(false);
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what makes the later UP or
                // CANCEL reach this listener and restore the effect.
                return true;
            }
        });
        // Progress changes go to this activity. Subclasses implement onProgressChanged and may
        // override the two empty tracking callbacks below.
        seekBar.setOnSeekbarChangeListener(this);
        // Starts with compare, reset and save disabled, because nothing has been edited yet.
        setEditEnable(false);
    }

    @Override
    public void onClick(View view) {
        // Only these three views use this listener; any other id does nothing.
        int id = view.getId();
        if (id == R.id.edit_reset) {
            resetEdit();
        } else if (id == R.id.edit_exit) {
            showExitDialog();
        } else if (id == R.id.edit_save) {
            saveImage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the editor directly; it goes through the same confirmation as the exit
        // button.
        showExitDialog();
    }

    private void showExitDialog() {
        if (exitDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNegativeButton(R.string.cancel, null);
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AdManager.getInstance().showInterstitial(EditorActivity.this);
                    finish();
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            // A touch outside no longer dismisses it; cancel or back still does.
            exitDialog.setCanceledOnTouchOutside(false);
        }
        exitDialog.show();
    }

    /**
     * Saves as the taller screen does: the bitmap is kept for the save-complete screen, written to
     * the gallery, and both gallery tabs are told to reload.
     */
    private void saveImage() {
        // Hidden again only by saveFailed. On success the activity finishes with it still showing.
        loadingLayout.setVisibility(View.VISIBLE);
        // Kept in the static field before writing, so the save-complete screen, and any later
        // editor opened without a bean, can read the same bitmap.
        PhotoSaveCompleteActivity.mBitmap = editedBitmap();
        new AllUtils.AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                // A false return means the file was not written and onSaved will not be called.
                // Otherwise onSaved later brings the media store's answer, possibly on another
                // thread, so it is moved to the UI thread.
                return AllUtils.MediaStoreUtils.saveBitmapToGallery(EditorActivity.this, PhotoSaveCompleteActivity.mBitmap, new AllUtils.SaveCallback() {
                    @Override
                    public void onSaved(final boolean success, final Uri uri) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The user may have left while the save ran; then nothing more is
                                // shown or started.
                                if (isFinishing()) {
                                    return;
                                }
                                // The media store refused the photo: the editor stays open.
                                if (!success) {
                                    saveFailed();
                                    return;
                                }
                                Toast.makeText(MyApplication.getApplication(), R.string.success, Toast.LENGTH_SHORT).show();
                                // Posted as sticky events, so gallery screens that subscribe later
                                // still get the reload requests.
                                EventBus.getDefault().postSticky(new AllUtils.EmptyGroup());
                                EventBus.getDefault().postSticky(new AllUtils.EmptyGroup.EmptyItem());
                                // Passes the saved row's uri and this editor's type, then closes
                                // the editor.
                                PhotoSaveCompleteActivity.startPhotoCompleteActivity(EditorActivity.this, uri, completeType);
                                finish();
                            }
                        });
                    }
                });
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // The file could not be written, so no callback comes.
                if (!result) {
                    saveFailed();
                }
            }
        }.execute();
    }

    /**
     * Both failure paths end here. The editor stays open with its edits, so the save can be tried
     * again.
     */
    private void saveFailed() {
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }

    /**
     * The empty tracking callbacks are defaults; SexyActivity overrides onStopTrackingTouch.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
