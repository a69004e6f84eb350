// Stand-in for the PhotoView library's zoomable ImageView: the library is not served here, so this
// small version is written from the calls SexyView makes. It fits, pinch-zooms and pans; there is
// no animation, fling or double-tap zoom.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose image matrix (ScaleType.MATRIX) holds the current fit, zoom and pan. The
 * touch handler {@link #attacher} is not installed as the OnTouchListener: a subclass forwards its
 * events to {@code attacher.onTouch(view, event)}.
 */
public class PhotoView extends ImageView {
    /** The touch handler; it owns the matrices and the listeners. */
    protected PhotoViewAttacher attacher;
    /** Set while setImageBitmap(bm, true) runs, so the new image is fitted anew. */
    private boolean fitNextImage;
    /** Whether an image with a size was shown before the current setImageDrawable call. */
    private boolean hadImage;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        super.setScaleType(ScaleType.MATRIX);
        attacher = new PhotoViewAttacher(this);
        // An image from the layout (android:src) was set before the handler existed.
        hadImage = hasImage();
        if (hadImage) {
            attacher.update();
        }
    }

    public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        attacher.setOnMatrixChangeListener(listener);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        attacher.setOnPhotoTapListener(listener);
    }

    public void setMaximumScale(float maximumScale) {
        attacher.setMaximumScale(maximumScale);
    }

    /**
     * Nothing is checked here, while PhotoView throws IllegalArgumentException when the medium
     * scale does not lie between its minimum and maximum scales.
     */
    public void setMediumScale(float mediumScale) {
        // The medium scale is the library's double-tap zoom step; there is no double-tap zoom
        // here, so it has no use.
    }

    /**
     * Shows bm. A first image (isFirst, or no image before) is fitted to the view; a replacement
     * keeps the current zoom and pan.
     */
    public void setImageBitmap(Bitmap bm, boolean isFirst) {
        fitNextImage = isFirst;
        try {
            // ImageView's own setImageBitmap, which ends in setImageDrawable below.
            super.setImageBitmap(bm);
        } finally {
            fitNextImage = false;
        }
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (attacher == null) {
            // Called from ImageView's constructor; the constructor above handles it.
            return;
        }
        boolean fit = fitNextImage || !hadImage;
        hadImage = hasImage();
        if (!hadImage) {
            return;
        }
        if (fit) {
            attacher.update();
        } else {
            // A replacement keeps zoom and pan here; PhotoView instead calls its attacher's update
            // on every new drawable, which resets them.
            attacher.apply();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // An image set before the view had a size could not be fitted then.
        if (attacher != null && hasImage()) {
            attacher.update();
        }
    }

    /** Whether a drawable with a positive intrinsic size is shown. */
    boolean hasImage() {
        Drawable drawable = getDrawable();
        return drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0;
    }
}
