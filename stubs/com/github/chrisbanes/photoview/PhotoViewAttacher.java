// Stand-in for the PhotoView library's touch handler: the library is not served here, so this
// small version is written from the calls SexyView makes (onTouch, update). Two fingers zoom about
// their midpoint, one finger pans; there is no animation, fling or double-tap zoom.
package com.github.chrisbanes.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Keeps the PhotoView's image matrix as fit (base) followed by the user's zoom and pan (supp).
 * The total scale stays between 1, the fitted size, and the maximum scale.
 */
public class PhotoViewAttacher implements View.OnTouchListener {
    private final PhotoView view;
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final float[] values = new float[9];
    private final int touchSlop;
    private float maxScale = 3f;
    private OnMatrixChangedListener matrixChangeListener;
    private OnPhotoTapListener photoTapListener;

    // Gesture state: the pointers' mean position and mean distance from it at the last event.
    private int lastCount;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float downX;
    private float downY;
    private boolean tapCandidate;

    PhotoViewAttacher(PhotoView view) {
        this.view = view;
        touchSlop = ViewConfiguration.get(view.getContext()).getScaledTouchSlop();
    }

    void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
        matrixChangeListener = listener;
    }

    void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    void setMaximumScale(float maximumScale) {
        // Values below 1 become 1 here, while PhotoView throws IllegalArgumentException when the
        // maximum is not above the medium scale.
        maxScale = Math.max(1f, maximumScale);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!view.hasImage()) {
            return false;
        }
        int action = event.getActionMasked();
        // A lifting pointer no longer counts towards the midpoint and span.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int count = 0;
        float sumX = 0;
        float sumY = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += event.getX(i);
                sumY += event.getY(i);
                count++;
            }
        }
        if (count == 0) {
            return false;
        }
        float x = sumX / count;
        float y = sumY / count;
        float span = 0;
        if (count > 1) {
            for (int i = 0; i < event.getPointerCount(); i++) {
                if (i != skip) {
                    span += (float) Math.hypot(event.getX(i) - x, event.getY(i) - y);
                }
            }
            span /= count;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Unlike PhotoView, nothing here asks the parent to stop intercepting touches on a
                // down, so a scrolling parent may still take the gesture.
                tapCandidate = true;
                downX = x;
                downY = y;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                tapCandidate = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move with a different finger count than last time (or with no earlier event)
                // only restarts the gesture from here.
                if (count == lastCount) {
                    suppMatrix.postTranslate(x - lastX, y - lastY);
                    if (count > 1 && lastSpan > 0 && span > 0) {
                        float current = getScale();
                        float target = Math.max(1f, Math.min(maxScale, current * span / lastSpan));
                        suppMatrix.postScale(target / current, target / current, x, y);
                    }
                    keepInView();
                    apply();
                }
                if (Math.hypot(x - downX, y - downY) > touchSlop) {
                    tapCandidate = false;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tapCandidate && photoTapListener != null) {
                    RectF rect = getDisplayRect();
                    if (rect.contains(x, y)) {
                        // The tap is reported at once on the up here; PhotoView reports it from
                        // its gesture detector's confirmed single tap, after the double-tap
                        // timeout, and passes taps outside the image to an outside-tap listener,
                        // which this stub drops.
                        photoTapListener.onPhotoTap(view, (x - rect.left) / rect.width(), (y - rect.top) / rect.height());
                    }
                }
                tapCandidate = false;
                lastCount = 0;
                return true;
            case MotionEvent.ACTION_CANCEL:
                tapCandidate = false;
                lastCount = 0;
                return true;
            default:
                break;
        }
        lastCount = count;
        lastX = x;
        lastY = y;
        lastSpan = span;
        return true;
    }

    /**
     * Fits the image anew (fit-centre into the view's content area, when the view has a size),
     * dropping any zoom and pan, and reports the result even when nothing changed.
     */
    public void update() {
        suppMatrix.reset();
        Drawable drawable = view.getDrawable();
        float viewWidth = contentWidth();
        float viewHeight = contentHeight();
        if (drawable != null && viewWidth > 0 && viewHeight > 0) {
            float width = drawable.getIntrinsicWidth();
            float height = drawable.getIntrinsicHeight();
            if (width > 0 && height > 0) {
                float scale = Math.min(viewWidth / width, viewHeight / height);
                baseMatrix.setScale(scale, scale);
                baseMatrix.postTranslate((viewWidth - width * scale) / 2f, (viewHeight - height * scale) / 2f);
            }
        }
        apply();
    }

    /**
     * Sets base followed by supp as the view's image matrix and reports the displayed rect.
     */
    void apply() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(suppMatrix);
        view.setImageMatrix(drawMatrix);
        if (matrixChangeListener != null && view.hasImage()) {
            matrixChangeListener.onMatrixChanged(getDisplayRect());
        }
    }

    /** The drawable's bounds mapped through the current matrix. */
    private RectF getDisplayRect() {
        Drawable drawable = view.getDrawable();
        RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix(baseMatrix);
        matrix.postConcat(suppMatrix);
        matrix.mapRect(rect);
        return rect;
    }

    /** The zoom on top of the fit; 1 means fitted. */
    private float getScale() {
        suppMatrix.getValues(values);
        return (float) Math.hypot(values[Matrix.MSCALE_X], values[Matrix.MSKEW_Y]);
    }

    /**
     * Centres the image on an axis where it is smaller than the view; otherwise closes any gap
     * between the image's edge and the view's edge.
     */
    private void keepInView() {
        if (contentWidth() <= 0 || contentHeight() <= 0) {
            return;
        }
        RectF rect = getDisplayRect();
        suppMatrix.postTranslate(correction(rect.left, rect.right, contentWidth()),
                correction(rect.top, rect.bottom, contentHeight()));
    }

    private static float correction(float start, float end, float size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }

    private float contentWidth() {
        return view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
    }

    private float contentHeight() {
        return view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
    }
}
