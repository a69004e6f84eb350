/*
 * Overlays a movable, resizable crop box with a handle drawable on a zoomable PhotoView bitmap,
 * and on request warps the bitmap around that box off the main thread. Layout runs init once a
 * bitmap is present, and from then on PhotoView's matrix callbacks either create the box or
 * re-apply its transform so it follows zoom and pan. Single-finger touches on the box or handle
 * drag or resize it, while multi-finger gestures go to the attacher. doBreast captures the inverse
 * image matrix, runEffectAsync warps a copy of the source bitmap in image space, and
 * applyResultBitmap swaps the result in on the main thread.
 */
package com.jalmeria.editor.android.function.sexy;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.jalmeria.editor.android.R;
import com.jalmeria.editor.android.function.slim.SlimView;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.jalmeria.editor.android.utils.AllUtils;
import com.github.chrisbanes.photoview.OnMatrixChangedListener;
import com.github.chrisbanes.photoview.PhotoView;

public class SexyView extends PhotoView implements View.OnTouchListener {
    /**
     * Message code for mHandler; refresh keeps at most one of these pending, so bursts of redraw
     * requests collapse into one postInvalidate.
     */
    public static final int DO_ON_DRAW = 0x101;
    /**
     * Touch modes held in mode: MOVE drags the box, SCALE_OR_ROTATION drags its handle,
     * SELECT_NONE follows a multi-finger gesture so later moves stay with the attacher, and NONE
     * is set on every up or cancel.
     */
    public static final int MODE_NONE = -1;
    public static final int MODE_MOVE = 1;
    public static final int MODE_SCALE_OR_ROTATION = 2;
    public static final int MODE_SELECT_MOVE = 3;
    public static final int MODE_SELECT_NONE = 4;
    /**
     * Warp amount as a fraction; setProgress(75) stores 0.75, and it is read only when the next
     * warp runs.
     */
    private double progress = 0;
    private AllUtils.DualFlagListener statusListener;
    private AllBean.CropBox sexyItem;
    private int mode;
    private RectF drawableRect;
    private RectF viewRect;
    private RectF fitRect;
    private RectF displayRect;
    private Matrix matrix;
    private Matrix inverseMatrix = new Matrix();
    private RectF mappedRect = new RectF();
    /**
     * bitmap is what is displayed, originalBitmap is the untouched source, and tempSrcBitmap is
     * the snapshot the next warp starts from when it is still alive.
     */
    private Bitmap bitmap;
    private Bitmap originalBitmap;
    private Bitmap tempSrcBitmap;
    private Paint borderPaint;
    private ProgressDialog progressDialog;
    private boolean modified;
    private Drawable spendDrawable;
    private RectF tempRect;
    private Rect drawBounds;
    /**
     * True from the start of runEffectAsync until its result is posted back, so only one warp runs
     * at a time.
     */
    private boolean processing;
    /**
     * Cleared whenever the displayed bitmap changes size, which makes onLayout rebuild the
     * geometry.
     */
    private boolean initialized = false;
    /**
     * Set when a down lands outside the box and handle; resolved on up unless a drag cancels it
     * first.
     */
    private boolean pendingSelect = false;
    /**
     * Last touch point; it is moved forward after each applied move, so every move step uses an
     * incremental offset.
     */
    private float downX;
    private float downY;
    /**
     * Copies the new display bounds. Before init it does nothing else; after init the first call
     * creates the box, and later calls re-apply the box transform for the new image matrix.
     */
    private OnMatrixChangedListener matrixChangeListener = new OnMatrixChangedListener() {
        @Override
        public void onMatrixChanged(RectF rect) {
            if (displayRect == null) {
                displayRect = new RectF();
            }
            displayRect.set(rect);
            if (initialized) {
                if (sexyItem == null) {
                    initSexyItem();
                } else {
                    sexyItem.applyTransform(drawableRect, fitRect, getImageMatrix(), matrix, viewRect);
                }
            }
        }
    };
    /**
     * Creates the box only when a bitmap exists and no box does yet, so repeated calls keep the
     * current box; a new box starts visible with progress reset to 0.
     */
    public void initSexyItem(){
        if(null != bitmap && null == sexyItem){
            sexyItem = new AllBean.CropBox(viewRect);
            sexyItem.setSavedMatrix(getImageMatrix());
            circleVisible = true;
            progress =0;
            refresh();
        }
    }
    private boolean circleVisible = true;
    /**
     * Bound to the main looper, so refresh may be called from the worker thread in runEffectAsync.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DO_ON_DRAW) {
                postInvalidate();
            }
        }
    };

    public SexyView(Context context) {
        this(context, null);
    }

    public SexyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The matrix listener is registered here, before any bitmap is set, so the first layout's
     * matrix change reaches it.
     */
    public SexyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnMatrixChangeListener(matrixChangeListener);
        setOnPhotoTapListener(null);
        setupView();
    }

    /**
     * Caps zoom at 8x with a medium zoom of 1x and routes touches to onTouch below.
     */
    private void setupView() {
        setWillNotDraw(false);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        setMaximumScale(8f);
        setMediumScale(1.0f);
        setWillNotDraw(false);
        matrix = new Matrix();
        spendDrawable = getResources().getDrawable(R.mipmap.sexy_spend);
        drawBounds = new Rect();
        setMaximumScale(8f);
        setMediumScale(1.0f);
        setOnTouchListener(this);
    }

    /**
     * Dropping tempSrcBitmap makes the next warp start from this new original.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        tempSrcBitmap = null;
    }

    @Override
    public void setImageBitmap(Bitmap bm, boolean isFirst) {
        super.setImageBitmap(bm, isFirst);
        if (this.bitmap == null || bm == null
                || (this.bitmap != bm
                && (this.bitmap.getWidth() != bm.getWidth() || this.bitmap.getHeight() != bm.getHeight()))) {
            initialized = false;
        }
        this.bitmap = bm;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        setImageBitmap(bm, false);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!initialized && (bitmap != null && !bitmap.isRecycled())) {
            init(AllUtils.RenderUtils.getRectInWindow(this));
            attacher.update();
        }
    }

    /**
     * Builds the 1dp white stroke paint once, then sets viewRect, fitRect and drawableRect for the
     * current bitmap.
     */
    public void init(RectF rect) {
        if (!initialized) {
            int borderWidth = AllUtils.DimenUtils.dpToPx(getContext(), 1.0f);

            if (borderPaint == null) {
                borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                borderPaint.setColor(getResources().getColor(R.color.white));
                borderPaint.setAntiAlias(true);
                borderPaint.setStrokeWidth(borderWidth);
                borderPaint.setStyle(Paint.Style.STROKE);
            }

            if (tempRect == null) {
                tempRect = new RectF();
            }
            viewRect = rect;
            RectF tempViewRect = viewRect;
            // tempViewRect, viewRect and rect are the same object, so this shifts the caller's
            // rect to a view-local origin; for example, a window rect of (0,200,1080,1800) becomes
            // (0,0,1080,1600).
            tempViewRect.offset(-tempViewRect.left, -viewRect.top);
            fitImageToRect(rect);
            drawableRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());
            viewRect = rect;
            fitImageToRect(rect);
            drawableRect = new RectF(0, 0, getDrawable().getIntrinsicWidth(), getDrawable().getIntrinsicHeight());

            initialized = true;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(bitmap == null || bitmap.isRecycled()){
            return;
        }
        super.onDraw(canvas);
        if (initialized) {
            if (circleVisible) {
                if (bitmap == null || bitmap.isRecycled()) {
                    return;
                }
                sexyItem.draw(canvas, viewRect, displayRect);
                drawItem(canvas, sexyItem);
            }
        }
    }

    /**
     * Rotates the canvas about the box centre by the box's rotation and draws the handle drawable
     * in the rounded handle rect; restoreToCount removes the rotation before anything else is
     * drawn.
     */
    private void drawItem(Canvas canvas, AllBean.CropBox item) {
        RectF cb = item.getCropRect();
        int restoreTo = canvas.save();
        canvas.rotate(item.getRotation(), cb.centerX(), cb.centerY());
        convertToRect(drawBounds, item.getHandleRect());
        spendDrawable.setBounds(drawBounds);
        spendDrawable.draw(canvas);

        canvas.restoreToCount(restoreTo);
    }
    /**
     * Rounds each edge separately; Math.round takes 10.5 to 11 and 10.4 to 10.
     */
    public static void convertToRect(@NonNull Rect rect, RectF item) {
        rect.set(Math.round(item.left), Math.round(item.top), Math.round(item.right), Math.round(item.bottom));
    }

    /**
     * Makes the displayed bitmap the source of the next warp, so a warp after moving the box
     * builds on the current result instead of the original.
     */
    private void markChanged() {
        modified = true;
        tempSrcBitmap = bitmap;
    }

    /**
     * 提供外部刷新
     */
    public void refresh() {
        if (!mHandler.hasMessages(DO_ON_DRAW))
            mHandler.sendEmptyMessage(DO_ON_DRAW);
    }
    /**
     * Only stores the value; the image changes on the next doBreast.
     */
    public void setProgress(int value){
        progress = value/100f;

    }

    public void doBreast() {
        // A run in progress still maps its crop rect with inverseMatrix, and runEffectAsync would
        // drop this request anyway.
        if (processing) {
            return;
        }
        // The worker thread reads inverseMatrix to map the box from view space into bitmap pixels,
        // so it is refreshed from the current zoom before each run.
        inverseMatrix.reset();
        getImageMatrix().invert(inverseMatrix);
        RectF mappedViewRect = new RectF();
        RectF mappedDisplayRect = new RectF();
        inverseMatrix.mapRect(mappedViewRect, viewRect);
        inverseMatrix.mapRect(mappedDisplayRect, displayRect);
        runEffectAsync();
    }

    public void setStatusListener(AllUtils.DualFlagListener listener) {
        this.statusListener = listener;
    }

    /**
     * Does nothing without a box or while a run is in progress; the serial executor runs queued
     * work one task at a time.
     */
    private void runEffectAsync() {
        if (sexyItem == null) {
            return;
        }
        if (processing) {
            return;
        }
        processing = true;
        AllUtils.AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap tempResult = null;
                // The warp always works on a mutable ARGB_8888 copy, so neither tempSrcBitmap nor
                // originalBitmap is changed by it.
                if (tempSrcBitmap == null || tempSrcBitmap.isRecycled()) {
                    tempResult = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    tempResult = tempSrcBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }

                final Bitmap result = tempResult;
                // Safe off the main thread because mHandler posts to the main looper.
                refresh();
                //将绘图区域映射到图像空间上
                if(sexyItem!=null){
                    // The warp centre is the box centre in bitmap pixels and the radius is its
                    // mapped width. For example, a 200px-wide box at 2x zoom maps to 100px, giving
                    // radius 100 and strength 10000.
                    SlimView.WarpParams mesh = new SlimView.WarpParams();
                    inverseMatrix.mapRect(mappedRect, sexyItem.getCropRect());
                    mesh.centerX = mappedRect.centerX();
                    mesh.centerY = mappedRect.centerY();
                    mesh.radius = mappedRect.width();
                    mesh.strength =  mesh.radius *  mesh.radius;
                    tempResult = AllUtils.RenderUtils.applyScaleWarp(getContext(), result,mesh,progress);
                }

                // If the box became null in the meantime, the unwarped copy is displayed.
                applyResultBitmap(tempResult);
            }
        });
    }

    /**
     * Runs on the main thread. The old displayed bitmap is recycled unless it is tempSrcBitmap,
     * which is still needed as the next source, and processing is cleared last.
     */
    private void applyResultBitmap(Bitmap result) {
        post(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null && !bitmap.isRecycled() && bitmap != tempSrcBitmap) {
                    bitmap.recycle();
                }
                setImageBitmap(result);
                if (statusListener != null) {
                    statusListener.onImageChanged(false);
                }
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                processing = false;
            }
        });
    }

    /**
     * Calls the superclass directly, so the bitmap field and initialized stay as they are and
     * showEffect can bring the result back.
     */
    public void showOriginalBitmap() {
        super.setImageBitmap(originalBitmap);
    }

    /**
     * Passing the same bitmap keeps initialized, because the reset check sees this.bitmap == bm.
     */
    public void showEffect() {
        setImageBitmap(bitmap, false);
    }

    /**
     * Recycles the snapshot only when it is shared with neither the displayed bitmap nor the
     * original, then forgets it in every case.
     */
    public void recycleTempSrcBitmap() {
        if (tempSrcBitmap != null) {
            if (bitmap != tempSrcBitmap && originalBitmap != tempSrcBitmap) {
                if (!tempSrcBitmap.isRecycled()) {
                    tempSrcBitmap.recycle();
                }
            }
            tempSrcBitmap = null;
        }
    }

    /**
     * Recycles both working bitmaps and shows a fresh mutable copy of the original. That clears
     * initialized, which is set again here after the box is created if it was missing. Always
     * returns true.
     */
    public boolean reset() {
        if (tempSrcBitmap != null && !tempSrcBitmap.isRecycled()) {
            tempSrcBitmap.recycle();
        }
        tempSrcBitmap = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
        bitmap = null;
        setImageBitmap(originalBitmap.copy(Bitmap.Config.ARGB_8888, true), true);

        if(attacher!=null){
            attacher.update();
        }
        initSexyItem();
        initialized = true;
        if (statusListener != null) {
            statusListener.onImageChanged(false);
        }
        return true;
    }

    /**
     * 将图片按比例缩放到指定区域中心，即图片完全显示且不会拉伸变形。
     *
     * @param containerRect View 的区域
     */
    private void fitImageToRect(RectF containerRect) {
        fitRect = new RectF();

        float bitmapWidth = bitmap.getWidth();
        float bitmapHeight = bitmap.getHeight();
        float containerWidth = containerRect.width();
        float containerHeight = containerRect.height();
        float fittedWidth, fittedHeight;

        // Fits whichever side is tighter. A 2000x1000 bitmap (ratio 2.0) in a 1080x1600 box (ratio
        // 0.675) is width-bound, giving 1080x540 with top (1600-540)/2 = 530.
        if (bitmapWidth / bitmapHeight > containerWidth / containerHeight) {
            fittedWidth = containerWidth;
            fittedHeight = fittedWidth / bitmapWidth * bitmapHeight;
        } else {
            fittedHeight = containerHeight;
            fittedWidth = bitmapWidth * (fittedHeight / bitmapHeight);
        }

        fitRect.left = (containerWidth - fittedWidth) / 2f + containerRect.left;
        fitRect.top = (containerHeight - fittedHeight) / 2f + containerRect.top;
        fitRect.right = fitRect.left + fittedWidth;
        fitRect.bottom = fitRect.top + fittedHeight;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (!initialized) {
            return super.onTouchEvent(event);
        }

        // Multi-finger gestures are passed to attacher.onTouch and never move the item.
        // SELECT_NONE keeps later moves going there too.
        if (event.getPointerCount() != 1) {
            attacher.onTouch(this,event);
            pendingSelect = false;
            mode = MODE_SELECT_NONE;
            return false;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            float[] downPointMappedPos = new float[2];
            RectF handle = null;
            if (sexyItem != null) {
               sexyItem.getRotateMatrix().mapPoints(downPointMappedPos, new float[]{downX, downY});
                handle = sexyItem.getHandleRect();
            }
            // A down outside both the displayed image and the handle is consumed and ignored.
            if (!displayRect.contains(downX, downY)
                    && (handle == null || !handle.contains(downPointMappedPos[0], downPointMappedPos[1]))) {
                return true;
            }
            // The attacher also sees the down, so it can pan if the gesture turns out not to
            // belong to the box.
            attacher.onTouch(this,event);
            // A hidden box is shown on the first touch; only the box body, not the handle, is
            // hit-tested in this case.
            if (!circleVisible) {
                circleVisible = true;
                float[] downPoint = new float[2];
                // 将点击位置映射到原始坐标中（因为Item作了旋转，需要转换到其原始状态下）
               sexyItem.getRotateMatrix().mapPoints(downPoint,new float[]{downX, downY});
                RectF cropRect =sexyItem.getCropRect();
                if (cropRect.contains(downPoint[0], downPoint[1])) {
                   sexyItem.setDragging(true);
                    refresh();
                    mode = MODE_MOVE;
                } else {
                    // 按下点不在Item区域内，抬起时再处理
                    pendingSelect = true;
                }
                return true;
            } else {
                float[] downPoint = new float[2];
                // 将点击位置映射到原始坐标（未经旋转和缩放）中（因为Item作了旋转和缩放，需要转换到其原始尺寸位置信息）
               sexyItem.getRotateMatrix().mapPoints(downPoint,new float[]{downX, downY});
                RectF cropRect =sexyItem.getCropRect();
                if (sexyItem.getHandleRect().contains(downPoint[0], downPoint[1])) {
                   sexyItem.setDragging(true);
                    refresh();
                    mode = MODE_SCALE_OR_ROTATION;
                } else if (cropRect.contains(downPoint[0], downPoint[1])) {
                   sexyItem.setDragging(true);
                    refresh();
                    mode = MODE_MOVE;
                }  else {
                    // 按下点不在Item区域内，抬起时再处理
                    pendingSelect = true;
                }
                return true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // Moves reach the attacher only after a multi-finger gesture or while the box is
            // hidden.
            if(mode == MODE_SELECT_NONE || (!circleVisible)){
                attacher.onTouch(this,event);
            }
            float moveX = event.getX();
            float moveY = event.getY();

            float offsetX = moveX - downX;
            float offsetY = moveY - downY;
            // Moves under 3dp on both axes are ignored and do not update downX or downY, so small
            // moves build up until one axis reaches the threshold.
            if (Math.abs(offsetX) < AllUtils.DimenUtils.threeDpPx && Math.abs(offsetY) < AllUtils.DimenUtils.threeDpPx) {
                return false;
            }
            pendingSelect = false;
            if (mode == MODE_MOVE || mode == MODE_SELECT_MOVE) {
                sexyItem.move(offsetX, offsetY);
                downX = moveX;
                downY = moveY;
                refresh();
                markChanged();
            } else if (mode == MODE_SCALE_OR_ROTATION) {
                // Resizing does not call markChanged, so onCircleMoved is not sent for a resize
                // alone.
                sexyItem.scaleByPinch(downX, downY, moveX, moveY);
                downX = moveX;
                downY = moveY;
                refresh();
            } else if (mode == MODE_SELECT_NONE) {
                refresh();
            }
        } else {
            // Up or cancel: a resize is clamped to the box's minimum size before the mode is
            // cleared.
            if(mode == MODE_SCALE_OR_ROTATION && sexyItem != null){
                sexyItem.ensureMinSize();
            }
            if(mode == MODE_SELECT_NONE){
                attacher.onTouch(this,event);
            }
            // A tap outside the box moves the box centre to the tap point when the tap lies inside
            // the displayed image and at least 3dp from the centre on either axis. For example,
            // centre (300,400) and tap (500,420) move the box by (200,20).
            if (pendingSelect) {

                float offsetX = event.getX();
                float offsetY = event.getY();
                RectF cropRect = sexyItem.getCropRect();
                offsetX -= cropRect.centerX();
                offsetY -= cropRect.centerY();
                if (Math.abs(offsetX) >= AllUtils.DimenUtils.threeDpPx || Math.abs(offsetY) >= AllUtils.DimenUtils.threeDpPx) {
                    markChanged();
                    // 按下点在图像区域内，移动Item
                    if (displayRect.contains(event.getX(), event.getY())) {
                        sexyItem.move(offsetX, offsetY);
                    }
                }
                pendingSelect = false;
            }
            // The status listener hears onCircleMoved(true) once per gesture that changed the item.
            if (modified) {
                if (statusListener != null) statusListener.onCircleMoved(true);
                modified = false;
            }
            mode = MODE_NONE;
            refresh();
        }
        return false;
    }
    /**
     * Returns the displayed bitmap, which after a warp is the warped result.
     */
    public Bitmap getSrcBitmap(){
        return this.bitmap;
    }
    /**
     * setImageBitmap(null) clears both the bitmap field and initialized.
     */
    public void destroy() {
        recycleTempSrcBitmap();
        setImageBitmap(null);
    }

    /**
     * Hiding the box stops both drawing and box hit-testing until a touch or this call shows it
     * again.
     */
    public void setCircleVisible(boolean visible) {
        circleVisible = visible;
        refresh();
    }
}
