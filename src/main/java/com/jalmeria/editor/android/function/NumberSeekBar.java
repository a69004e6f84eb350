/*
 * Pairs a SeekBar with a TextView label that shows the progress and follows the thumb, both found
 * among the inflated children. Each change from the inner bar first repositions the label and is
 * then forwarded to one outside listener, and a changed layout repositions the label too. The
 * children are looked up in onFinishInflate, so setProgress, setEnabled and the layout pass need
 * this view inflated from a layout containing those ids.
 */
package com.jalmeria.editor.android.function;

import android.content.Context;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.jalmeria.editor.android.R;
import com.jalmeria.editor.android.utils.AllUtils;

public class NumberSeekBar extends LinearLayout {

    private SeekBar seekBar;
    private TextView progressText;
    private SeekBar.OnSeekBarChangeListener changeListener;
    /**
     * Added to the progress before display; it is 0 here, so the label shows the raw progress.
     */
    private int offset = 0;

    public NumberSeekBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        seekBar = findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateLabel(progress);
                if (changeListener != null) changeListener.onProgressChanged(seekBar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) changeListener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (changeListener != null) changeListener.onStopTrackingTouch(seekBar);
            }
        });
        progressText = findViewById(R.id.progress);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Window rectangles only hold real values after layout, so the label is placed again
        // whenever the bounds change.
        if (changed) updateLabel(seekBar.getProgress());
    }

    // Places the progress label centered above the seek bar thumb
    private void updateLabel(int progress) {
        RectF rectF = AllUtils.RenderUtils.getRectInWindow(seekBar);
        RectF frameRect = AllUtils.RenderUtils.getRectInWindow(this);
        // Thumb x inside the seek bar is the track width without padding, scaled by progress/max,
        // plus the left padding. Example: width 300, paddings 20 each, max 100 and progress 50
        // give 260*50/100+20 = 150.
        float thumb = (rectF.width() - seekBar.getPaddingLeft() - seekBar.getPaddingRight()) * progress / seekBar.getMax() + seekBar.getPaddingLeft();
        float textWidth = StaticLayout.getDesiredWidth(String.valueOf(progress + offset), progressText.getPaint());
        progressText.setText(String.valueOf(progress + offset));
        LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams) progressText.getLayoutParams();
        // Centers the text on the thumb, shifted by the seek bar's offset from this layout's left
        // edge; thumb 150, text width 20 and a 10 px offset give 150-10+10 = 150.
        lParams.leftMargin = Math.round(thumb - textWidth / 2 + rectF.left - frameRect.left);
        progressText.setLayoutParams(lParams);
    }

    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    public void setOnSeekbarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        changeListener = listener;
    }

    @Override
    public void setEnabled(boolean enable) {
        // Only the inner bar is toggled; the label and this layout keep their own enabled state.
        seekBar.setEnabled(enable);
    }
}
