/*
 * Slim editor built on EditorActivity. The photo is edited by drags on the SlimView itself, and
 * the seek bar only sets the brush size. The view's change callback decides whether compare, reset
 * and save are enabled, and reset turns them off again.
 */
package com.jalmeria.editor.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.SeekBar;

import com.jalmeria.editor.android.function.slim.SlimView;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;

/**
 * Editing screen for the slim effect: a drag on the photo pushes the outline in, with the brush
 * size from the seek bar.
 */
public class SlimActivity extends EditorActivity {

    private SlimView slimView;

    public SlimActivity() {
        super(R.layout.activity_slim, GalleryActivity.TYPE_TO_SLIM);
    }

    public static void startSlimActivity(Activity from, AllBean.GalleryPhotoBean resBean) {
        Intent intent = new Intent(from, SlimActivity.class);
        intent.putExtra(TallerActivity.EXTRA_PHOTO_BEAN, resBean);
        from.startActivity(intent);
    }

    @Override
    protected void bindEditor() {
        slimView = findViewById(R.id.slim_view);
        slimView.setChangeListener(new SlimView.ChangeListener() {
            @Override
            public void onChanged() {
                // Runs after each applied stroke, so any finished stroke enables compare, reset
                // and save.
                setEditEnable(slimView.isChanged());
            }
        });
    }

    @Override
    protected void showBitmap(Bitmap bitmap) {
        slimView.setImageBitmap(bitmap);
        // Progress 50 maps to 10 + 50 × 0.4 = 30 dp, the same radius SlimView starts with.
        seekBar.setProgress(50);
    }

    @Override
    protected void showOriginal(boolean original) {
        if (original) {
            slimView.showOriginalBitmap();
        } else {
            slimView.showEffect();
        }
    }

    @Override
    protected void resetEdit() {
        slimView.reset();
        // SlimView.reset does not call its change listener, so the buttons are turned off here.
        setEditEnable(false);
    }

    @Override
    protected Bitmap editedBitmap() {
        // The view's working bitmap itself, as SlimView.getCurBitmap returns it.
        return slimView.getCurBitmap();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // 0 to 100 gives a brush radius of 10 to 50 dp.
        slimView.setBrushSize(AllUtils.DimenUtils.dpToPx(this, 10 + progress * 0.4f));
    }
}
