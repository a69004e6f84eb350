/*
 * Sexy editor built on EditorActivity. It binds a SexyView and passes seek-bar progress to it
 * while the user drags, and releasing the bar applies the effect. SexyView answers through
 * DualFlagListener: an image change enables the shared buttons when the shown bitmap differs from
 * the source, and a moved circle sets the bar back to zero.
 */
package com.jalmeria.editor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.jalmeria.editor.android.function.sexy.SexyView;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;

/**
 * Editing screen for the sexy effect: the seek bar sets the strength, and releasing it enlarges
 * what the circle covers.
 */
public class SexyActivity extends EditorActivity implements AllUtils.DualFlagListener {

    private SexyView sexyView;
    /**
     * The unedited source, compared pixel by pixel in onImageChanged.
     */
    private Bitmap srcBitmap;

    public SexyActivity() {
        super(R.layout.activity_sexy, GalleryActivity.TYPE_TO_SEXY);
    }

    public static void startSexyActivity(Activity from, AllBean.GalleryPhotoBean resBean) {
        Intent intent = new Intent(from, SexyActivity.class);
        // The bean makes EditorActivity load the photo itself instead of reusing the save-complete
        // bitmap.
        intent.putExtra(TallerActivity.EXTRA_PHOTO_BEAN, resBean);
        from.startActivity(intent);
    }

    @Override
    protected void bindEditor() {
        sexyView = findViewById(R.id.sexy_view);
        sexyView.setStatusListener(this);
    }

    @Override
    protected void showBitmap(Bitmap bitmap) {
        srcBitmap = bitmap;
        sexyView.setOriginalBitmap(bitmap);
        // The view recycles the bitmap it shows once an effect replaces it, so it gets a copy.
        sexyView.setImageBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }

    @Override
    protected void showOriginal(boolean original) {
        if (original) {
            sexyView.showOriginalBitmap();
        } else {
            sexyView.showEffect();
        }
    }

    @Override
    protected void resetEdit() {
        sexyView.reset();
        // Zeroed so the bar matches the reset image. Since this is not a user change,
        // onProgressChanged passes nothing on to the view.
        seekBar.setProgress(0);
    }

    @Override
    protected Bitmap editedBitmap() {
        return sexyView.getSrcBitmap();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Changes set in code, such as the zeroing on reset or a moved circle, do not reach the
        // view.
        if (fromUser) {
            sexyView.setProgress(progress);
        }
    }

    /**
     * The strength chosen is applied to what the circle covers once the seek bar is released.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        sexyView.doBreast();
    }

    /**
     * SexyView reports that an effect or a reset is shown.
     */
    @Override
    public void onImageChanged(boolean flag) {
        // sameAs compares size, configuration and every pixel, so the buttons stay disabled when
        // an effect leaves the image unchanged.
        setEditEnable(!sexyView.getSrcBitmap().sameAs(srcBitmap));
    }

    /**
     * SexyView reports that the circle was moved: the next strength starts from 0.
     */
    @Override
    public void onCircleMoved(boolean flag) {
        seekBar.setProgress(0);
    }
}
