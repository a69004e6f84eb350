/*
 * Shows a bitmap fitted to the view between vertical paddings and lets the user make a horizontal
 * band of it taller or shorter. The band is kept twice: upperLine/lowerLine mark it on the
 * unstretched image, and topLine/bottomLine are the dashed lines drawn after offset has moved each
 * of them by half its value. setProgress turns a 0–100 value into offset, and onDraw draws the
 * image live as three slices. Dragging a line and lifting the finger renders the result into a new
 * working bitmap and returns progress to 50. The bitmap and the first layout can arrive in either
 * order; updateLayout runs once both are present.
 */
package com.jalmeria.editor.android.function.taller;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.jalmeria.editor.android.MyApplication;
import com.jalmeria.editor.android.R;
import com.jalmeria.editor.android.utils.AllUtils;

public class TallerView extends View {
    /**
     * Largest stretch or shrink in pixels: progress 0 gives offset -progressRange and progress 100
     * gives +progressRange.
     */
    private static final int progressRange = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 25.0f);
    private boolean initialized;
    private boolean showOriginal;
    private boolean laidOut = false;
    private RectF viewRect;
    private RectF imageRect;
    /**
     * Set and cleared by TallerView_ViewBinding.
     */
    @BindView(R.id.app_versionname)
    TextView appVersionname;
    @BindView(R.id.privacy)
    TextView privacy;

    public interface ProgressListener {
        void onProgressChanged(int progress);
    }

    private ProgressListener progressListener;
    private Bitmap originalBitmap;
    /**
     * Bitmap that is drawn and stretched; it starts as originalBitmap and is replaced by each
     * commit, while originalBitmap stays for reset and drawOriginal.
     */
    private Bitmap workingBitmap;
    private RectF contentRect;
    private Rect bitmapRect;
    /**
     * Range the lines may be dragged in: imageRect grown by offset/2 at top and bottom, so it
     * equals imageRect while offset is 0.
     */
    private RectF dragBounds;
    /**
     * Smallest on-screen image height that setProgress allows.
     */
    private static final int minHeight = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 60.0f);
    /**
     * Smallest band height left when a negative offset shrinks the band.
     */
    private static final int minGap = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 2.0f);
    private Paint linePaint;
    private static final float lineThickness = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 2.0f);
    private Drawable normalIcon;
    private Drawable activeIcon;
    private static final float iconMargin = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 30.0f);
    private Matrix imageMatrix;
    /**
     * 0 means no line is held, 1 the top line, 2 the bottom line.
     */
    private int activeHandle = 0;
    private TextPaint tipsPaint;
    private String tipsText;
    private Paint maskPaint;
    private RectF selectedRect;
    private RectF upperRect;
    private RectF lowerRect;
    private Rect srcRect;
    private RectF dstRect;
    private StaticLayout tipsLayout;
    private float tipsTextWidth;
    private boolean showTips = true;
    /**
     * Vertical distance within which a touch grabs a line.
     */
    private final int touchSlop = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 20.0f);
    /**
     * Drawn line positions; each differs from upperLine or lowerLine by offset/2.
     */
    private float topLine;
    private float bottomLine;
    /**
     * Band edges in the unstretched image, used to cut the slices.
     */
    private float upperLine;
    private float lowerLine;
    /**
     * Pixels added to the band height on screen; a negative value shrinks it.
     */
    private float offset = 0;
    private float paddingTop = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 32.0f);
    private float paddingBottom = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 32.0f);
    /**
     * Screen pixels per bitmap pixel, read in fitImageMatrix.
     */
    private float scale = 1;

    public TallerView(Context context) {
        this(context, null);
    }

    public TallerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TallerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Because the view is already initialized, updateLayout only does work here if the view's
     * window rectangle has changed.
     */
    public void reInit() {
        if (originalBitmap != null) {
            updateLayout(AllUtils.RenderUtils.getRectInWindow(this));
            invalidate();
        }
    }

    private void init() {
        setWillNotDraw(false);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        initialized = false;

        normalIcon = getResources().getDrawable(R.mipmap.taller_operation_icon);
        activeIcon = getResources().getDrawable(R.mipmap.taller_operation_icon);
        imageMatrix = new Matrix();
        tipsText = getResources().getString(R.string.image_edit_taller_tips);

        // Having a click listener makes the view clickable, so super.onTouchEvent keeps receiving
        // a gesture whose down event missed both lines.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                TallerView.this.invalidate();
            }
        });
        viewRect = new RectF();
        selectedRect = new RectF();
        upperRect = new RectF();
        lowerRect = new RectF();
        srcRect = new Rect();
        dstRect = new RectF();
        contentRect = new RectF();
        imageRect = new RectF();
        bitmapRect = new Rect();
        dragBounds = new RectF();

        tipsPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        tipsPaint.setColor(Color.WHITE);
        tipsPaint.setTextSize(AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 16.0f));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setColor(Color.parseColor("#33000000"));

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setPathEffect(new DashPathEffect(new float[]{12.0f, 12.0f}, 1.0f));
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(AllUtils.DimenUtils.dpToPx(getContext(), 2.0f));
        linePaint.setColor(Color.parseColor("#ffffff"));
        // Starts at the neutral value, giving offset 0 before any bitmap or layout exists.
        setProgress(50);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Together with setImageBitmap, this lets the bitmap arrive before or after the first
        // layout.
        laidOut = true;
        if (!initialized && originalBitmap != null && !originalBitmap.isRecycled()) {
            updateLayout(AllUtils.RenderUtils.getRectInWindow(this));
        }
    }

    private void updateLayout(RectF rect) {
        // Runs on the first call and afterwards only when the window rectangle differs.
        if (!initialized || !viewRect.equals(rect)) {
            viewRect.set(rect);
            // Moves the rectangle to the origin so every later coordinate is local to this view,
            // as the canvas is.
            this.viewRect.offset(-this.viewRect.left, -this.viewRect.top);
            contentRect.set(viewRect.left, viewRect.top + paddingTop, viewRect.right, viewRect.bottom - paddingBottom);

            RectF newRect = new RectF(contentRect);
            newRect.offset(-contentRect.left, -contentRect.top);

            // The content-sized rectangle at the origin is fitted first, then shifted by the
            // padding inside fitImageMatrix.
            fitImageMatrix(newRect, contentRect.left, contentRect.top);
            float extraSpace = (float) (imageRect.height() / 4.0f);
            // The band starts as the middle half of the image; for example, an image 800 px tall
            // with its top at 100 gives lines at 300 and 700.
            upperLine = imageRect.top + extraSpace;
            lowerLine = imageRect.bottom - extraSpace;

            topLine = upperLine;
            bottomLine = this.lowerLine;

            float textWidth = StaticLayout.getDesiredWidth(tipsText, tipsPaint);
            // The layout wraps at the image width and ellipsizes at the end; tipsTextWidth then
            // becomes the widest laid-out line, so the text can be centered by its real width
            // rather than by the wrap width.
            tipsLayout = new StaticLayout(tipsText, 0, tipsText.length(), tipsPaint, (int) imageRect.width(), Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false, TextUtils.TruncateAt.END, (int) (textWidth + 1.0f));
            int lineNum = tipsLayout.getLineCount();
            tipsTextWidth = tipsLayout.getLineWidth(0);
            for (int i = 1; i < lineNum; i++) {
                float length = tipsLayout.getLineWidth(i);
                if (length > tipsTextWidth) {
                    tipsTextWidth = length;
                }
            }
            initialized = true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (initialized) {
            // The three slices are cut from upperLine and lowerLine, the band in the unstretched
            // image.
            RectF selectRect = getSelectedRect(false);
            RectF upperRect = getUpperRect(imageRect, selectRect);
            RectF lowerRect = getLowerRect(imageRect, selectRect);
            if (showOriginal) {
                drawOriginal(canvas);
                return;
            }
            drawImageSegments(canvas, bitmapRect, imageRect, upperRect, selectRect, lowerRect, workingBitmap, offset, scale);
            Drawable topDrawable;
            Drawable bottomDrawable;
            int iw;
            int ih;
            int top;
            int left;
            // topLine greater than bottomLine means the top line sits lower on screen; the
            // half-thickness offsets of lines and icons are mirrored in this case so each icon
            // stays beside its own line.
            if (topLine > bottomLine) {
                canvas.drawLine(viewRect.left, topLine, viewRect.right, topLine + lineThickness, linePaint);
                canvas.drawLine(viewRect.left, bottomLine - lineThickness, viewRect.right, bottomLine, linePaint);
                topDrawable = activeHandle == 1 ? activeIcon : normalIcon;
                bottomDrawable = activeHandle == 2 ? activeIcon : normalIcon;
                iw = topDrawable.getIntrinsicWidth();
                ih = topDrawable.getIntrinsicHeight();
                // Icons are right-aligned iconMargin from the view's right edge and centered
                // vertically on their line.
                left = Math.round(viewRect.right - iconMargin - iw);
                top = Math.round(topLine + (lineThickness / 2.0f) - (ih / 2));
                topDrawable.setBounds(left, top, left + topDrawable.getIntrinsicWidth(), top + topDrawable.getIntrinsicHeight());
                topDrawable.draw(canvas);

                iw = bottomDrawable.getIntrinsicWidth();
                ih = bottomDrawable.getIntrinsicHeight();
                left = Math.round(viewRect.right - iconMargin - iw);
                top = Math.round(bottomLine - (lineThickness / 2.0f) - (ih / 2));
                bottomDrawable.setBounds(left, top, left + bottomDrawable.getIntrinsicWidth(), top + bottomDrawable.getIntrinsicHeight());
                bottomDrawable.draw(canvas);
            } else {
                canvas.drawLine(viewRect.left, topLine - lineThickness, viewRect.right, topLine, linePaint);
                canvas.drawLine(viewRect.left, bottomLine, viewRect.right, bottomLine + lineThickness, linePaint);
                topDrawable = activeHandle == 1 ? activeIcon : normalIcon;
                bottomDrawable = activeHandle == 2 ? activeIcon : normalIcon;
                iw = topDrawable.getIntrinsicWidth();
                ih = topDrawable.getIntrinsicHeight();
                left = Math.round(viewRect.right - iconMargin - iw);
                top = Math.round(topLine - (lineThickness / 2.0f) - (ih / 2));
                topDrawable.setBounds(left, top, left + topDrawable.getIntrinsicWidth(), top + topDrawable.getIntrinsicHeight());
                topDrawable.draw(canvas);

                iw = bottomDrawable.getIntrinsicWidth();
                ih = bottomDrawable.getIntrinsicHeight();
                left = Math.round(viewRect.right - iconMargin - iw);
                top = Math.round(bottomLine + (lineThickness / 2.0f) - (ih / 2));
                bottomDrawable.setBounds(left, top, left + bottomDrawable.getIntrinsicWidth(), top + bottomDrawable.getIntrinsicHeight());
                bottomDrawable.draw(canvas);
            }
            if (isShowTips()) {
                float translateX;
                float translateY;
                // getSelectedRect returns the shared selectedRect, so this call also turns
                // selectRect into the displayed band between topLine and bottomLine; the mask and
                // the centered tips both use that band.
                canvas.drawRect(getSelectedRect(true), maskPaint);
                float width = tipsTextWidth;
                float height = (float) tipsLayout.getHeight();
                translateX = (selectRect.width() - width) / 2.0f;
                translateY = (selectRect.height() - height) / 2.0f;
                int saved = canvas.save();
                canvas.translate(selectRect.left + translateX, selectRect.top + translateY);
                tipsLayout.draw(canvas);
                canvas.restoreToCount(saved);
            }
        }
    }

    /*
     * Draws the bitmap in three slices: the middle slice is stretched by "move",
     * the upper and lower slices are shifted by half of it.
     */
    private void drawImageSegments(Canvas canvas, Rect wholeRect, RectF drawRectF, RectF upperRectF, RectF selectRectF, RectF lowerRectF, Bitmap bitmap, float move, float ratio) {
        boolean upperEmpty = upperRectF.height() == 0.0f;
        boolean middleEmpty = selectRectF.height() == 0.0f;
        boolean lowerEmpty = lowerRectF.height() == 0.0f;
        int fullWidth = wholeRect.width();
        int intMiddleTop;
        int intMiddleBottom;
        float endOfUpperSection;
        float startOfLowerSection;

        if (!middleEmpty) {
            // Band edges are turned into whole bitmap rows and back, so every slice edge falls on
            // a row boundary and the slices meet without gaps; for example, with ratio 0.5 an edge
            // 100.3 px below the image top becomes row 201 and is drawn at 100.5 px.
            intMiddleTop = Math.round((selectRectF.top - drawRectF.top) / ratio);
            intMiddleBottom = Math.round((selectRectF.bottom - drawRectF.top) / ratio);
            this.srcRect.set(0, intMiddleTop, fullWidth, intMiddleBottom);
            float halfMove = move / 2.0f;
            // The middle slice grows by move, half above and half below.
            this.dstRect.set(selectRectF.left,
                    drawRectF.top + intMiddleTop * ratio - halfMove,
                    selectRectF.right,
                    drawRectF.top + intMiddleBottom * ratio + halfMove);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            endOfUpperSection = this.dstRect.top;
            startOfLowerSection = this.dstRect.bottom;
        } else {
            // With an empty band, the upper and lower slices meet at a single row that both use as
            // their seam.
            intMiddleTop = Math.round((selectRectF.top - drawRectF.top) / ratio);
            endOfUpperSection = drawRectF.top + intMiddleTop * ratio;
            startOfLowerSection = endOfUpperSection;
            intMiddleBottom = intMiddleTop;
        }

        if (!upperEmpty) {
            this.srcRect.set(0, 0, fullWidth, intMiddleTop);
            // The upper slice keeps its height and is shifted up by move/2 to make room.
            this.dstRect.set(upperRectF.left, drawRectF.top - move / 2.0f, upperRectF.right, endOfUpperSection);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }

        if (!lowerEmpty) {
            this.srcRect.set(0, intMiddleBottom, fullWidth, wholeRect.bottom);
            // The lower slice keeps its height and is shifted down by move/2.
            this.dstRect.set(lowerRectF.left, startOfLowerSection, lowerRectF.right, drawRectF.bottom + move / 2.0f);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
        }
    }

    /**
     * Fits originalBitmap inside contentRect, keeping its aspect ratio and centering it along the
     * spare axis; for example, a 2000×1000 bitmap in a 1000×1500 area is the wider shape, so it is
     * drawn 1000×500 and moved down by 500.
     */
    private void drawOriginal(Canvas canvas) {
        srcRect.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        float boundWidth = contentRect.width();
        float boundHeight = contentRect.height();
        float srcWidth = srcRect.width();
        float srcHeight = srcRect.height();
        float bitmapRatio = srcWidth / srcHeight;
        float boundRatio = boundWidth / boundHeight;
        float translateX;
        if (bitmapRatio > boundRatio) {
            float dstHeight = (boundWidth / srcWidth) * srcHeight;
            dstRect.set(0.0f, 0.0f, boundWidth, dstHeight);
            translateX = contentRect.left;
            dstRect.offset(translateX, contentRect.top + ((boundHeight - dstHeight) / 2.0f));
        } else {
            float dstWidth = (boundHeight / srcHeight) * srcWidth;
            dstRect.set(0.0f, 0.0f, dstWidth, boundHeight);
            translateX = contentRect.left + ((boundWidth - dstWidth) / 2.0f);
            float translateY = contentRect.top;
            dstRect.offset(translateX, translateY);
        }
        canvas.drawBitmap(originalBitmap, srcRect, dstRect, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Until the layout and bitmap are ready, touches get the default handling.
        if (!this.initialized) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // The top line is tested first, so it wins when both lines lie within touchSlop of the
            // touch; returning true keeps the following move and up events coming here.
            if (isNearLine(event.getY(), this.topLine)) {
                this.activeHandle = 1;
                setShowTips(true);
                return true;
            } else if (isNearLine(event.getY(), this.bottomLine)) {
                this.activeHandle = 2;
                setShowTips(true);
                return true;
            } else {
                this.activeHandle = 0;
                setShowTips(false);
            }
        } else if (action == MotionEvent.ACTION_MOVE) {
            if (this.activeHandle == 1) {
                // The held line follows the finger but stays inside dragBounds.
                this.topLine = clamp(event.getY(), this.dragBounds.top, this.dragBounds.bottom);
                // syncLines moves the band edges with the line only while no stretch is pending;
                // otherwise only the drawn line moves until commit.
                syncLines();
                invalidate();
            } else if (this.activeHandle == 2) {
                this.bottomLine = clamp(event.getY(), this.dragBounds.top, this.dragBounds.bottom);
                syncLines();
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            if (this.activeHandle == 1 || this.activeHandle == 2) {
                // Lifting a held line renders any pending stretch and resets progress.
                commit();
            }
            this.activeHandle = 0;
            setShowTips(false);
        } else {
            this.activeHandle = 0;
            setShowTips(false);
        }
        return super.onTouchEvent(event);
    }

    /**
     * True only when y is strictly within touchSlop above or below lineY.
     */
    private boolean isNearLine(float y, float lineY) {
        int i = this.touchSlop;
        return lineY - ((float) i) < y && lineY + ((float) i) > y;
    }

    /**
     * true reads the drawn lines and false the band edges; either way the smaller value becomes
     * the top, so the rectangle is valid even when the lines are crossed. The same selectedRect
     * object is overwritten and returned on every call.
     */
    private RectF getSelectedRect(boolean upperOrLower) {
        float top;
        float bottom;
        if (upperOrLower) {
            top = Math.max(this.topLine, this.bottomLine);
            bottom = Math.min(this.topLine, this.bottomLine);
            this.selectedRect.set(this.imageRect.left, bottom, this.imageRect.right, top);
        } else {
            top = Math.max(this.upperLine, this.lowerLine);
            bottom = Math.min(this.upperLine, this.lowerLine);
            this.selectedRect.set(this.imageRect.left, bottom, this.imageRect.right, top);
        }
        return this.selectedRect;
    }

    /**
     * Part of the image above the band, written into the shared upperRect.
     */
    private RectF getUpperRect(RectF imageRect, RectF selectedRect) {
        this.upperRect.set(imageRect.left, imageRect.top, imageRect.right, selectedRect.top);
        return this.upperRect;
    }

    /**
     * Part of the image below the band, written into the shared lowerRect.
     */
    private RectF getLowerRect(RectF imageRect, RectF selectedRect) {
        this.lowerRect.set(imageRect.left, selectedRect.bottom, imageRect.right, imageRect.bottom);
        return this.lowerRect;
    }

    /**
     * A null bitmap is ignored; the layout is computed here only if onLayout has already run, and
     * otherwise onLayout does it.
     */
    public void setImageBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        originalBitmap = bitmap;
        workingBitmap = originalBitmap;
        if (laidOut && !initialized && originalBitmap != null && !originalBitmap.isRecycled()) {
            updateLayout(AllUtils.RenderUtils.getRectInWindow(this));
        }
        bitmapRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
        invalidate();
    }

    /**
     * Maps progress to offset, limits it so the image height plus offset lies between minHeight
     * and the view height and the band keeps at least minGap, then returns the progress matching
     * the final offset. For example, with progressRange 75 px, image height 960 and view height
     * 1000, progress 100 asks for 75, is cut to 40, and returns (40/75)*50+50+0.5 = 77.
     */
    public int setProgress(int progress) {
        float factor = ((float) (progress - 50)) / 50.0f;
        offset = ((float) progressRange) * factor;
        invalidate();
        // An offset that would make the image taller than the view is cut to the remaining space.
        if (imageRect.height() + offset >= viewRect.height()) {
            offset = viewRect.height() - imageRect.height();
            clampLines();
            // dragBounds follows the final offset so the lines can reach the stretched image
            // edges.
            dragBounds.set(imageRect.left, imageRect.top - (offset / 2.0f), imageRect.right, imageRect.bottom + (offset / 2.0f));
            return (int) (((offset / ((float) progressRange)) * 50.0f) + 50.0f + 0.5f);
        } else if (imageRect.height() + offset > minHeight) {
            clampLines();
            dragBounds.set(imageRect.left, imageRect.top - (offset / 2.0f), imageRect.right, imageRect.bottom + (offset / 2.0f));
            // clampLines may have limited the offset, so the progress is taken from it.
            return (int) (((offset / ((float) progressRange)) * 50.0f) + 50.0f + 0.5f);
        } else {
            // An image that would be too short is raised to exactly minHeight.
            offset = minHeight - imageRect.height();
            clampLines();
            dragBounds.set(imageRect.left, imageRect.top - (offset / 2.0f), imageRect.right, imageRect.bottom + (offset / 2.0f));
            return (int) (((offset / ((float) progressRange)) * 50.0f) + 50.0f + 0.5f);
        }
    }

    /**
     * Places the drawn lines from the band edges and offset, after limiting a negative offset; a
     * band that spans no whole bitmap row, or lines at the same position, forces offset to 0.
     */
    private void clampLines() {
        if (isLinesCollapsed()) {
            offset = 0.0f;
            topLine = upperLine;
            bottomLine = lowerLine;
        } else if (topLine > bottomLine) {
            if (offset < 0.0f) {
                // Shrinking may remove at most the band height minus minGap; for example, a 100 px
                // band with minGap 6 turns an offset of -120 into -94.
                offset = Math.max(Math.min(-((upperLine - lowerLine) - ((float) minGap)), 0.0f), offset);
            }
            // With crossed lines the signs flip, so a positive offset still moves the two lines
            // apart.
            topLine = upperLine + (offset / 2.0f);
            bottomLine = lowerLine - (offset / 2.0f);
        } else if (topLine < bottomLine) {
            if (offset < 0.0f) {
                offset = Math.max(Math.min(-((lowerLine - upperLine) - ((float) minGap)), 0.0f), offset);
            }
            topLine = upperLine - (offset / 2.0f);
            bottomLine = lowerLine + (offset / 2.0f);
        } else {
            offset = 0.0f;
            topLine = upperLine;
            bottomLine = lowerLine;
        }
    }

    /**
     * Converts the band edges to rounded bitmap rows; equal rows mean the band holds no whole row.
     */
    private boolean isLinesCollapsed() {
        RectF rect1 = getSelectedRect(false);
        float intTop = (float) Math.round((rect1.top - this.imageRect.top) / this.scale);
        float intBottom = (float) Math.round((rect1.bottom - this.imageRect.top) / this.scale);
        return intTop == intBottom;
    }

    /**
     * ScaleToFit.CENTER keeps the aspect ratio and centers the bitmap, so the x scale read from
     * the matrix is also the y scale; dragBounds is reset to the new image rectangle.
     */
    private void fitImageMatrix(RectF imageRect, float left, float top) {
        this.imageMatrix.reset();
        float sourceWidth = (float) this.originalBitmap.getWidth();
        float sourceHeight = (float) this.originalBitmap.getHeight();
        RectF source = new RectF(0.0f, 0.0f, sourceWidth, sourceHeight);
        this.imageMatrix.setRectToRect(source, imageRect, Matrix.ScaleToFit.CENTER);
        this.imageMatrix.postTranslate(left, top);
        this.imageMatrix.mapRect(this.imageRect, new RectF(0.0f, 0.0f, sourceWidth, sourceHeight));
        this.dragBounds.set(this.imageRect);
        float[] point = new float[9];
        this.imageMatrix.getValues(point);
        this.scale = point[0];
    }

    /**
     * Band edges follow the lines only while offset is 0, when both describe the same unstretched
     * image.
     */
    private void syncLines() {
        if (offset == 0.0f) {
            upperLine = topLine;
            lowerLine = bottomLine;
        }
    }

    private float clamp(float value, float min, float max) {
        if (value < min) {
            return min;
        }
        return value > max ? max : value;
    }

    private void commit() {
        applyCrop(false);
    }

    // Renders the stretched result into a new working bitmap and resets the progress unless direct is set.
    private void applyCrop(boolean direct) {
        // dragBounds differs from imageRect only when offset is not 0, so an unchanged image is
        // not copied.
        if (!dragBounds.equals(imageRect)) {
            // The new height is the stretched screen height in bitmap rows; for example, scale
            // 0.5, a 500 px image and offset 40 give 540/0.5 = 1080 rows.
            int height = Math.round(dragBounds.height() / scale);
            Bitmap newBitmap = Bitmap.createBitmap(workingBitmap.getWidth(), height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            RectF selectedRect = getSelectedRect(false);
            RectF upperRect = getUpperRect(imageRect, selectedRect);
            RectF lowerRect = getLowerRect(imageRect, selectedRect);
            boolean isUpperEmpty = upperRect.height() == 0.0f;
            boolean isCenterEmpty = selectedRect.height() == 0.0f;
            boolean isLowerEmpty = lowerRect.height() == 0.0f;
            int width = bitmapRect.width();
            int intMiddleTop;
            int intMiddleBottom;
            float endOfUpperSection;
            float startOfLowerSection;
            // Same three-slice cut as drawImageSegments, but in bitmap rows: the upper slice is
            // copied as is, the middle grows by offset/scale, and the lower slice is pushed to the
            // new bottom. In the example above, a band on rows 250–750 becomes 250–830, and rows
            // 750–1000 become 830–1080.
            if (!isCenterEmpty) {
                intMiddleTop = Math.round((selectedRect.top - imageRect.top) / scale);
                intMiddleBottom = Math.round((selectedRect.bottom - imageRect.top) / scale);
                float finalOffsetRatio = (offset / 2.0f) / scale;
                srcRect.set(0, intMiddleTop, width, intMiddleBottom);
                dstRect.set(0.0f, (float) intMiddleTop, (float) width, intMiddleBottom + finalOffsetRatio * 2.0f);
                canvas.drawBitmap(workingBitmap, srcRect, dstRect, null);
                endOfUpperSection = dstRect.top;
                startOfLowerSection = dstRect.bottom;
            } else {
                intMiddleTop = Math.round((selectedRect.top - imageRect.top) / scale);
                endOfUpperSection = intMiddleTop;
                startOfLowerSection = endOfUpperSection;
                intMiddleBottom = intMiddleTop;
            }
            if (!isUpperEmpty) {
                srcRect.set(0, 0, width, intMiddleTop);
                dstRect.set(0.0f, 0.0f, (float) width, endOfUpperSection);
                canvas.drawBitmap(workingBitmap, srcRect, dstRect, null);
            }
            if (!isLowerEmpty) {
                srcRect.set(0, intMiddleBottom, width, bitmapRect.bottom);
                dstRect.set(0.0f, startOfLowerSection, (float) width, (float) height);
                canvas.drawBitmap(workingBitmap, srcRect, dstRect, null);
            }
            workingBitmap = newBitmap;
            bitmapRect.set(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
            // The taller image is moved up by half its growth so it stays where the stretched
            // preview was, and imageRect and dragBounds are rebuilt from the new bitmap size.
            float finalCommitTranslateY = (float) (-((dragBounds.height() - imageRect.height()) / 2.0f));
            imageMatrix.postTranslate(0.0f, finalCommitTranslateY);
            imageMatrix.mapRect(imageRect, new RectF(0.0f, 0.0f, (float) workingBitmap.getWidth(), (float) workingBitmap.getHeight()));
            dragBounds.set(imageRect);
            // The band edges take the drawn line positions, which now match the committed image.
            upperLine = topLine;
            lowerLine = bottomLine;
        }
        // direct keeps the current progress and offset and skips the listener.
        if (!direct) {
            setProgress(50);
            if (progressListener != null) {
                progressListener.onProgressChanged(50);
            }
        }
    }

    /**
     * Renders any pending stretch before returning the working bitmap.
     */
    public Bitmap getCurBitmap(boolean direct) {
        applyCrop(direct);
        return workingBitmap;
    }

    /**
     * Restores the original bitmap, refits it, puts the lines a quarter of the image height in
     * from each end, resets progress to 50, notifies the listener and shows the tips; contentRect
     * must already have been set by updateLayout.
     */
    public void reset() {
        workingBitmap = originalBitmap;
        bitmapRect.set(0, 0, workingBitmap.getWidth(), workingBitmap.getHeight());
        RectF newRect = new RectF(contentRect);
        newRect.offset(-contentRect.left, -contentRect.top);
        fitImageMatrix(newRect, contentRect.left, contentRect.top);
        float extraSpace = (float) (imageRect.height() / 4.0f);
        upperLine = imageRect.top + extraSpace;
        lowerLine = imageRect.bottom - extraSpace;
        topLine = upperLine;
        bottomLine = lowerLine;
        setProgress(50);
        if (progressListener != null) {
            progressListener.onProgressChanged(50);
        }
        setShowTips(true);
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public boolean isShowTips() {
        return showTips;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
        invalidate();
    }

    /**
     * Returns the matrix that maps bitmap pixels to view coordinates instead of the view's own
     * transformation.
     */
    @Override
    public Matrix getMatrix() {
        return imageMatrix;
    }

    /**
     * True while a stretch is pending or after a commit has replaced the original bitmap.
     */
    public boolean isChanged() {
        return offset != 0.0f || workingBitmap != originalBitmap;
    }
}
