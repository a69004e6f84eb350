/*
 * Shows a photo scaled to fit the view and turns each finished drag into a chain of shift warps.
 * Touch events collect the stroke in view pixels. On release, warp maps the points through the
 * inverse of the fit matrix into bitmap pixels, builds one WarpParams for each step that moves,
 * and runs the steps in order on a copy in the background. The result replaces workingBitmap only
 * if no reset has replaced it in the meantime, and then the listener is told. originalBitmap is
 * never drawn into; showOriginal only chooses which bitmap onDraw shows.
 */
package com.jalmeria.editor.android.function.slim;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalmeria.editor.android.utils.AllUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Slim editor view. The photo is fitted into the view; a drag pushes the content under the brush
 * along the finger's path (the shift warp, in steps from one touch point to the next), and each
 * stroke builds on the last.
 */
public class SlimView extends View {

    /**
     * One warp in bitmap pixels. strength is the squared radius.
     */
    public static class WarpParams {
        /**
         * The step starts at (centerX, centerY) and runs by (deltaX, deltaY) to the next touch
         * point.
         */
        public float centerX;
        public float centerY;
        public float radius;
        public float strength;
        public float deltaX;
        public float deltaY;
    }

    /**
     * Told on the UI thread when a stroke has been applied.
     */
    public interface ChangeListener {
        void onChanged();
    }

    private ChangeListener changeListener;
    /**
     * Never edited. It is drawn while comparing and copied again by every reset.
     */
    private Bitmap originalBitmap;
    /**
     * A mutable ARGB_8888 copy that each finished stroke replaces. It is null until a bitmap is
     * set, and touches and drawing are ignored until then.
     */
    private Bitmap workingBitmap;
    private boolean showOriginal;
    /**
     * Set only by an applied warp and cleared only by reset.
     */
    private boolean changed;
    /**
     * True while a stroke is warped in the background; strokes made meanwhile are dropped, since
     * each stroke starts from the result of the one before.
     */
    private boolean processing;
    /**
     * True from a down until up, cancel or a second pointer; onDraw shows the brush circle only
     * then.
     */
    private boolean touching;
    /**
     * In view pixels; warp converts it to bitmap pixels.
     */
    private float brushSize;
    /**
     * The touch points of the current stroke, in view pixels.
     */
    private final List<PointF> stroke = new ArrayList<>();
    private float touchX;
    private float touchY;
    /**
     * Bitmap-to-view mapping set by fitImage; inverseMatrix maps touches back. Both stay identity
     * until the view has a size and a bitmap.
     */
    private Matrix imageMatrix = new Matrix();
    private Matrix inverseMatrix = new Matrix();
    /**
     * Filtering smooths the bitmap when the fit scales it.
     */
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Paint circlePaint;

    public SlimView(Context context) {
        this(context, null);
    }

    public SlimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(AllUtils.DimenUtils.dpToPx(context, 2.0f));
        circlePaint.setColor(Color.WHITE);
        // The same 30 dp that SlimActivity's starting progress of 50 gives.
        brushSize = AllUtils.DimenUtils.dpToPx(context, 30.0f);
    }

    /**
     * A null bitmap is ignored. Strokes go to a mutable copy, so the bitmap itself stays the
     * original.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        originalBitmap = bitmap;
        reset();
    }

    /**
     * The brush radius in view pixels.
     */
    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public void reset() {
        // Needs setImageBitmap first, since originalBitmap must not be null. The fresh copy also
        // means a warp still running finds a different workingBitmap, and its result is dropped.
        workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        changed = false;
        showOriginal = false;
        // Does nothing before layout; onSizeChanged fits the image once the view has a size.
        fitImage();
        invalidate();
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    public boolean isChanged() {
        return changed;
    }

    public Bitmap getCurBitmap() {
        return workingBitmap;
    }

    public void setChangeListener(ChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Layout brings the first non-zero size, so a bitmap set before layout gets its matrices
        // here.
        fitImage();
    }

    /**
     * Fits the bitmap into the view, centred and keeping its aspect ratio.
     */
    private void fitImage() {
        if (workingBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF bitmapRect = new RectF(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
        // Example: a 120 × 90 bitmap in a 360 × 360 view scales by min(3, 4) = 3 to 360 × 270,
        // moved down by (360 − 270) / 2 = 45.
        imageMatrix.setRectToRect(bitmapRect, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // The inverse turns touch points into bitmap pixels in warp.
        imageMatrix.invert(inverseMatrix);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (workingBitmap == null) {
            return;
        }
        // Compare swaps only the bitmap; the matrix and the brush circle stay as they are.
        canvas.drawBitmap(showOriginal ? originalBitmap : workingBitmap, imageMatrix, bitmapPaint);
        if (touching) {
            // Drawn in view pixels, the units brushSize is kept in.
            canvas.drawCircle(touchX, touchY, brushSize, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (workingBitmap == null || processing) {
            // Refusing ACTION_DOWN keeps the rest of that gesture from this view, so a stroke
            // started while a warp runs is dropped as a whole.
            return false;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke starts empty; the points of the last stroke have already been
                // warped or dropped.
                stroke.clear();
                stroke.add(new PointF(touchX, touchY));
                touching = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // A move event also carries the points the finger passed since the one before.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    stroke.add(new PointF(event.getHistoricalX(i), event.getHistoricalY(i)));
                }
                stroke.add(new PointF(touchX, touchY));
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                stroke.add(new PointF(touchX, touchY));
                warp();
                break;
            default:
                // Cancel, and the pointer actions of a second finger, hide the circle and do not
                // warp.
                touching = false;
                break;
        }
        // Redraws so the circle follows the finger.
        invalidate();
        return true;
    }

    /**
     * Maps the stroke into bitmap pixels and warps a copy of the working bitmap off the UI thread:
     * one shift warp from each touch point to the next, each on the result of the one before.
     */
    private void warp() {
        // Stored as x, y pairs because Matrix.mapPoints works on a float array.
        float[] points = new float[stroke.size() * 2];
        for (int i = 0; i < stroke.size(); i++) {
            points[i * 2] = stroke.get(i).x;
            points[i * 2 + 1] = stroke.get(i).y;
        }
        inverseMatrix.mapPoints(points);
        // Example: at the fit scale of 3 above, a 90-pixel view brush becomes 30 bitmap pixels,
        // giving a strength of 900.
        float radius = inverseMatrix.mapRadius(brushSize);
        final List<WarpParams> steps = new ArrayList<>();
        // Each step runs from pair i − 2 to pair i. A stroke of n points gives at most n − 1
        // steps, and a repeated point gives none.
        for (int i = 2; i < points.length; i += 2) {
            WarpParams params = new WarpParams();
            params.centerX = points[i - 2];
            params.centerY = points[i - 1];
            params.deltaX = points[i] - points[i - 2];
            params.deltaY = points[i + 1] - points[i - 1];
            if (params.deltaX != 0 || params.deltaY != 0) {
                params.radius = radius;
                params.strength = radius * radius;
                steps.add(params);
            }
        }
        if (steps.isEmpty()) {
            // A tap, or a stroke that never moved, leaves the image and changed as they were.
            return;
        }
        // Kept so onPostExecute can tell whether a reset swapped the working bitmap.
        final Bitmap source = workingBitmap;
        processing = true;
        new AllUtils.AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                // The steps run on a copy, so workingBitmap stays drawable in the meantime.
                Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
                for (WarpParams params : steps) {
                    // Steps chain: each one works on the output of the step before.
                    result = AllUtils.RenderUtils.applyShiftWarp(getContext(), result, params);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                // Cleared even when the result is dropped, so the next stroke is accepted.
                processing = false;
                // A reset while the stroke ran has replaced the working bitmap: the stroke is dropped.
                if (source != workingBitmap) {
                    return;
                }
                workingBitmap = result;
                changed = true;
                invalidate();
                if (changeListener != null) {
                    changeListener.onChanged();
                }
            }
        }.execute();
    }
}
