/*
 * Hosts a photo editing screen built around a TallerView that is driven by a NumberSeekBar.
 * onCreate gets the photo in one of two ways: from a parcelable bean in the intent, loaded in a
 * background task, or from the static bitmap held by PhotoSaveCompleteActivity. Both paths end in
 * start, which shows the image and a banner ad. Slider drags push progress into the view, and the
 * view's isChanged state decides whether reset, compare and save are usable. Saving renders the
 * current bitmap into that same static field and writes it to the gallery; once the media store
 * confirms, it opens the completion screen and finishes.
 */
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
import com.jalmeria.editor.android.function.taller.TallerView;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;
import com.jalmeria.editor.android.utils.AdManager;
import com.mopub.ads.normal.special.bean.AdBannerNode;
import com.mopub.ads.normal.special.bean.AriesAdError;
import com.mopub.ads.normal.special.listener.IBannerListener;

import org.greenrobot.eventbus.EventBus;

public class TallerActivity extends AppCompatActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{
    /**
     * Intent extra key under which startTallerActivity puts the GalleryPhotoBean; onCreate reads
     * it back with getParcelableExtra.
     */
    public static final String EXTRA_PHOTO_BEAN = "res_bean";

    private TallerView tallerView;
    private NumberSeekBar seekBar;
    private ImageView compareView;
    private ImageView exitView;
    private ImageView reset;
    private ImageView save;
    //the init loading view
    private View loadingLayout;
    //ad view
    private FrameLayout adLayout;

    public ImageView getSave() {
        return save;
    }

    public void setSave(ImageView save) {
        this.save = save;
    }

    public ImageView getReset() {
        return reset;
    }

    public void setReset(ImageView reset) {
        this.reset = reset;
    }

    /**
     * Null when the intent lacks the extra, in which case onCreate falls back to
     * PhotoSaveCompleteActivity.mBitmap.
     */
    private AllBean.GalleryPhotoBean sourceBean;

    public AllBean.GalleryPhotoBean getSourceBean() {
        return sourceBean;
    }

    public void setSourceBean(AllBean.GalleryPhotoBean sourceBean) {
        this.sourceBean = sourceBean;
    }


    public View getLoadingLayout() {
        return loadingLayout;
    }

    public void setLoadingLayout(View loadingLayout) {
        this.loadingLayout = loadingLayout;
    }

    /**
     * Assigned by start before it is checked, so it can briefly hold null or a recycled bitmap.
     */
    private Bitmap srcBitmap;

    public Bitmap getSrcBitmap() {
        return srcBitmap;
    }

    public void setSrcBitmap(Bitmap srcBitmap) {
        this.srcBitmap = srcBitmap;
    }

    /**
     * Built on the first showExitDialog call and reused afterwards, so the builder and its
     * listeners are created once.
     */
    private AlertDialog exitDialog;

    public AlertDialog getExitDialog() {
        return exitDialog;
    }

    public void setExitDialog(AlertDialog exitDialog) {
        this.exitDialog = exitDialog;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_taller);

        sourceBean = getIntent().getParcelableExtra(EXTRA_PHOTO_BEAN);
        // Must run before either branch below, because start uses loadingLayout, tallerView and
        // adLayout, which bindViews looks up.
        bindViews();

        AdManager.getInstance().showInterstitial(this);

        if(sourceBean == null) {
            //表示从保存完成页面跳转过来的
            if(PhotoSaveCompleteActivity.mBitmap == null || PhotoSaveCompleteActivity.mBitmap.isRecycled()) {
                // With no bean and no usable static bitmap there is nothing to edit, so the screen
                // closes at once.
                finish();
            } else {
                start(PhotoSaveCompleteActivity.mBitmap);
            }
        } else {
            //加载原图
            loadSourceBitmap();
        }
    }

    private void loadSourceBitmap() {
        // doInBackground decodes the bean's bitmap and onPostExecute hands the result to start,
        // which also copes with a null result.
        new AllUtils.AsyncTask<Void, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = AllUtils.BitmapLoader.loadBitmap(sourceBean);
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bp) {
                start(bp);
            }
        }.execute();
    }

    /**
     * Shows the bitmap and the banner ad; finishes when the bitmap is unusable
     * and the activity is not already finishing.
     */
    public void start(Bitmap bitmap) {
        srcBitmap = bitmap;

        // The second branch repeats the validity test, so an unusable bitmap while the activity is
        // already finishing falls through both branches with no toast and no second finish.
        if ((srcBitmap == null || srcBitmap.isRecycled()) && !isFinishing()) {
            Toast.makeText(TallerActivity.this, R.string.load_image_failed, Toast.LENGTH_SHORT).show();
            finish();
        } else if (srcBitmap != null && !srcBitmap.isRecycled()) {
            // The loading overlay is hidden only once a valid bitmap is in place.
            loadingLayout.setVisibility(View.GONE);
            tallerView.setImageBitmap(srcBitmap);

            // The untyped callback arguments are cast to AdBannerNode and AriesAdError; any other
            // object type would throw ClassCastException.
            AdManager.getInstance().showBanner(this, adLayout, new IBannerListener() {
                @Override
                public void onAdLoaded(Object bp) {
                    AdBannerNode node = (AdBannerNode) bp;
                    showNode(node);
                }

                @Override
                public void onAdError(Object code) {
                    AriesAdError error = (AriesAdError) code;
                    handleError(error);
                }

                @Override
                public void onAdClick() {
                }

                @Override
                public void onAdClose() {

                }

                // removeAllViews first, so a banner loaded again replaces the earlier one instead
                // of stacking beside it.
                public void showNode(AdBannerNode node) {
                    if(adLayout != null) {
                        adLayout.setVisibility(View.VISIBLE);
                        adLayout.removeAllViews();
                        node.show(adLayout);

                        if(tallerView != null) {
                            // Posting defers reInit until after the visibility change has been
                            // queued, giving the layout that the banner alters a chance to run
                            // first.
                            tallerView.post(new Runnable() {
                                @Override
                                public void run() {
                                    tallerView.reInit();
                                }
                            });
                        }
                    }
                }
                public void handleError(AriesAdError error) {
                }
            });
        }
    }

    /**
     * Called after a reset so the edit buttons match an untouched image; onProgressChanged
     * re-enables them from tallerView.isChanged().
     */
    private void disableEditControls() {
        setResetEnable(false);
        setCompareEnable(false);
        setSaveEnable(false);
    }

    public void setResetEnable(boolean result) {
        // Reset is hidden (INVISIBLE, so it keeps its layout space) as well as dimmed to 30%
        // alpha, while compare and save stay visible and are only dimmed and disabled.
        int visibility = result ? View.VISIBLE : View.INVISIBLE;
        reset.setVisibility(visibility);
        reset.setEnabled(result);
        reset.setAlpha(result ? 1f : 0.3f);
    }

    public void setCompareEnable(boolean result) {
        compareView.setEnabled(result);
        compareView.setAlpha(result ? 1f : 0.3f);
    }

    public void setSaveEnable(boolean result) {
        save.setEnabled(result);
        save.setAlpha(result ? 1f : 0.3f);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindViews() {
        adLayout = findViewById(R.id.ad_layout);
        tallerView = findViewById(R.id.taller_view);
        loadingLayout = findViewById(R.id.loading_layout);
        seekBar = findViewById(R.id.number_seekbar);
        compareView = findViewById(R.id.edit_compare);
        save = findViewById(R.id.edit_save);
        reset = findViewById(R.id.edit_reset);
        exitView = findViewById(R.id.edit_exit);

        exitView.setOnClickListener(this);
        reset.setOnClickListener(this);
        save.setOnClickListener(this);
        // A touch listener instead of a click gives press-and-hold comparison: the original shows
        // while the finger is down, and the effect returns on release or cancel.
        compareView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        tallerView.showOriginalBitmap();
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        tallerView.showEffect();
                        break;
                }
                // Returning true consumes ACTION_DOWN, which is what lets the later UP and CANCEL
                // events reach this listener.
                return true;
            }
        });
        seekBar.setOnSeekbarChangeListener(this);
        // Starts the slider at its midpoint, 50; this call is not from the user, so
        // onProgressChanged below does not forward it to tallerView.
        seekBar.setProgress(50);
        // Progress coming from the view is mirrored into the slider with fromUser false, so it
        // does not loop back into tallerView.setProgress.
        tallerView.setProgressListener(new TallerView.ProgressListener() {
            @Override
            public void onProgressChanged(int progress) {
                seekBar.setProgress(progress);
            }
        });
    }

    /**
     * Entry point from the gallery; the bean travels as a parcelable extra under EXTRA_PHOTO_BEAN.
     */
    public static void startTallerActivity(Activity from, AllBean.GalleryPhotoBean resBean) {
        Intent intent = new Intent(from, TallerActivity.class);
        intent.putExtra(EXTRA_PHOTO_BEAN, resBean);
        from.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Reset returns both the view and the slider to 50 and disables the edit buttons until the
        // next user drag.
        if(id == R.id.edit_reset) {
            tallerView.reset();
            seekBar.setProgress(50);
            disableEditControls();
        } else if (id == R.id.edit_exit) {
            showExitDialog();
        } else if (id == R.id.edit_save) {
            saveImage();
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes through the exit confirmation instead of closing the screen directly.
        showExitDialog();
    }

    public void showExitDialog() {
        if (exitDialog != null) {
            exitDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(TallerActivity.this);
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    exitDialog.dismiss();
                }
            });
            builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    tallerView.reset();
                    AdManager.getInstance().showInterstitial(TallerActivity.this);
                    finish();
                }
            });
            builder.setMessage(R.string.edit_exit_dialog_content);
            exitDialog = builder.create();
            // The back key cancels the dialog, but a touch outside it does not.
            exitDialog.setCancelable(true);
            exitDialog.setCanceledOnTouchOutside(false);
            exitDialog.show();
        }
    }

    private void saveImage() {
        new AllUtils.AsyncTask<String, Integer, Boolean>() {

            @Override
            protected void onPreExecute() {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            protected Boolean doInBackground(String... params) {
                // The rendered bitmap goes into the static field that PhotoSaveCompleteActivity
                // uses, and that a later TallerActivity opened without a bean reads in onCreate.
                PhotoSaveCompleteActivity.mBitmap = tallerView.getCurBitmap(true);
                // The return value says whether the file was written; onSaved reports the media
                // store result later and may arrive off the UI thread, so its UI work is posted
                // with runOnUiThread.
                return AllUtils.MediaStoreUtils.saveBitmapToGallery(TallerActivity.this, PhotoSaveCompleteActivity.mBitmap, new AllUtils.SaveCallback() {
                    @Override
                    public void onSaved(final boolean success, final Uri uri) {
                        if(isFinishing()) {
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again because the activity may start finishing between
                                // the post and the run.
                                if(isFinishing()) {
                                    return;
                                }
                                // The media store refused the photo: the editor stays open.
                                if(!success) {
                                    saveFailed();
                                    return;
                                }

                                Toast.makeText(MyApplication.getApplication(), R.string.success, Toast.LENGTH_SHORT).show();

                                // Posted as sticky events so subscribers that register later still
                                // receive them.
                                EventBus.getDefault().postSticky(new AllUtils.EmptyGroup());
                                EventBus.getDefault().postSticky(new AllUtils.EmptyGroup.EmptyItem());

                                PhotoSaveCompleteActivity.startPhotoCompleteActivity(TallerActivity.this, uri, GalleryActivity.TYPE_TO_TALLER);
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
     * Both failure paths end here: the overlay is hidden and the user stays in the editor with the
     * edit intact.
     */
    private void saveFailed() {
        loadingLayout.setVisibility(View.GONE);
        Toast.makeText(this, R.string.save_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags reach tallerView; the programmatic setProgress calls from reset,
        // bindViews and the view's own listener stop here.
        if (fromUser) {
            // tallerView.setProgress returns the progress it settled on, and a differing value is
            // applied once more. For example, a request of 80 answered with 75 is followed by
            // setProgress(75); the slider itself is not moved to 75 here.
            int newProgress = tallerView.setProgress(progress);
            if (newProgress != progress) {
                tallerView.setProgress(newProgress);
            }
            // All three buttons follow isChanged, so a drag that leaves the view unchanged
            // disables them again.
            setSaveEnable(tallerView.isChanged());
            setCompareEnable(tallerView.isChanged());
            setResetEnable(tallerView.isChanged());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
