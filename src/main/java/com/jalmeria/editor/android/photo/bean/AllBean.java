/*
 * Holds the gallery's data types and the geometry of a round crop marker. Photo items carry a uri,
 * size, rotation, date, path and a media-type code, travel through Parcels field by field and sort
 * newest first. Album and date-group records are plain holders, and date groups also sort newest
 * first. CropBox keeps a square rect whose inscribed circle it draws, resizes it by pinch or by
 * direct scale within size limits, moves it with the image by comparing image matrices between
 * calls, and recomputes a touch rect at the circle's lower-right point after each resize.
 */
package com.jalmeria.editor.android.photo.bean;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.util.Log;

import com.jalmeria.editor.android.MyApplication;
import com.jalmeria.editor.android.utils.AllUtils;

import java.util.List;

/**
 * Gallery data beans - GalleryPhotoBean, AlbumInfo, CropBox, etc.
 */
public class AllBean {

    /**
     * Photo item in gallery.
     */
    public static class GalleryPhotoBean extends AllUtils.GalleryAdapters.MediaItem implements Parcelable, Comparable<GalleryPhotoBean> {
        /**
         * Identity of the item: equals compares only this uri, and the Parcel form stores it as a
         * string.
         */
        public Uri mUri;
        public int mWidth;
        public int mHeight;
        public int mDegree = 0;
        public long mDate;
        public String mPath;
        /**
         * 0 by default, which is also the code getMediaType returns for types it does not
         * recognise.
         */
        public int mType = 0;

        public Uri getUri() { return mUri; }
        public void setUri(Uri uri) { mUri = uri; }

        @Override
        public int getHeight() { return mHeight; }
        @Override
        public void setHeight(int height) { mHeight = height; }

        @Override
        public int getWidth() { return mWidth; }
        @Override
        public void setWidth(int width) { mWidth = width; }

        @Override
        public long getDate() { return mDate; }
        public void setDate(long date) { mDate = date; }

        public String getPath() { return mPath; }
        public void setPath(String path) { mPath = path; }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) return false;
            // True only when the other object is a MediaItem and this mUri is non-null and equal
            // to its uri; an item with a null uri equals nothing, not even itself.
            return obj instanceof AllUtils.GalleryAdapters.MediaItem && mUri != null && mUri.equals(((AllUtils.GalleryAdapters.MediaItem) obj).mUri);
        }

        public static final Creator<GalleryPhotoBean> CREATOR = new Creator<GalleryPhotoBean>() {
            @Override
            public GalleryPhotoBean createFromParcel(Parcel in) {
                return new GalleryPhotoBean(in);
            }

            @Override
            public GalleryPhotoBean[] newArray(int size) {
                return new GalleryPhotoBean[size];
            }
        };

        public GalleryPhotoBean() {
        }

        /**
         * Reads fields in exactly the order writeToParcel writes them: uri string, degree, date,
         * width, height, type, path; a change to one side must be made to the other. A null uri
         * string comes back as a null mUri.
         */
        public GalleryPhotoBean(Parcel in) {
            String picUriString = in.readString();
            this.mUri = picUriString != null ? Uri.parse(picUriString) : null;
            mDegree = in.readInt();
            mDate = in.readLong();
            mWidth = in.readInt();
            mHeight = in.readInt();
            mType = in.readInt();
            mPath = in.readString();
        }

        @Override
        public int compareTo(@NonNull GalleryPhotoBean galleryPhotoBean) {
            // Later dates sort first: a date of 200 against 100 gives -1, so the newer photo comes
            // before the older one in a sorted list.
            if (getDate() - galleryPhotoBean.getDate() < 0) return 1;
            else if (getDate() - galleryPhotoBean.getDate() == 0) return 0;
            else return -1;
        }

        public int getDegree() { return mDegree; }
        public void setDegree(int degree) { mDegree = degree; }

        public int getType() { return mType; }
        public void setType(int type) { mType = type; }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // A null uri is written as a null string, which the Parcel constructor turns back into
            // null.
            dest.writeString(mUri != null ? mUri.toString() : null);
            dest.writeInt(mDegree);
            dest.writeLong(mDate);
            dest.writeInt(mWidth);
            dest.writeInt(mHeight);
            dest.writeInt(mType);
            dest.writeString(mPath);
        }

        public static final class MediaTypeHelper {
            /**
             * Reads the code produced by getMediaType: only 1 means GIF.
             */
            public static boolean isGif(int mediaType) {
                return mediaType == 1;
            }

            /**
             * Maps a mime type to a small int code: GIF gives 1, PNG 2, JPEG 3, anything else 0.
             * GIF is tested first.
             */
            public static int getMediaType(String mimeType) {
                if (AllUtils.MediaTypes.isGif(mimeType)) {
                    return 1;
                } else if (AllUtils.MediaTypes.isJpeg(mimeType)) {
                    return 3;
                } else if (AllUtils.MediaTypes.isPng(mimeType)) {
                    return 2;
                } return 0;
            }
        }
    }

    /**
     * Crop marker kept as a square rect in view coordinates; the drawn shape is the circle
     * inscribed in it, and handleRect is a touch target around the circle's lower-right point.
     * Each size change rebuilds cropRect and then recomputes handleRect, so the two stay together.
     */
    public static class CropBox {
        /**
         * Set in the static block from DEFAULT_SIZE: a third of it and three times it, so with a
         * DEFAULT_SIZE of 252 px the width may range from 84 to 756 px.
         */
        public static final int MIN_SIZE;
        public static final int MAX_SIZE;
        public static final int HANDLE_RADIUS;
        public static final int CORNER_RADIUS;

        /**
         * Image matrix seen at the last applyTransform call; null until the first call or
         * setSavedMatrix, and that null selects the first branch of applyTransform.
         */
        private Matrix savedMatrix;
        /**
         * Degrees that draw rotates the canvas by, around the crop centre.
         */
        private float rotation = 0.f;
        private Matrix rotateMatrix = new Matrix();
        public final int cropWidth;
        public final int cropHeight;
        /**
         * Initialised in textual order before the static block that reads it;
         * MyApplication.getApplication() must already return the application when this class
         * loads.
         */
        private static final int DEFAULT_SIZE = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 84.0f);
        private RectF cropRect = new RectF();
        private RectF handleRect = new RectF();
        private boolean dragging = false;

        public RectF getCropRect() { return cropRect; }
        public float getRotation() { return rotation; }
        public RectF getHandleRect() { return handleRect; }
        public void setDragging(boolean dragStatus) { dragging = dragStatus; }
        /**
         * Rotates by the negative of rotation about the crop centre, the inverse of the canvas
         * rotation in draw, so points mapped through it land in the unrotated frame of cropRect
         * and handleRect. The same Matrix object is overwritten and returned on each call.
         */
        public Matrix getRotateMatrix() {
            rotateMatrix.setRotate(-rotation, cropRect.centerX(), cropRect.centerY());
            return rotateMatrix;
        }

        private Paint strokePaint;
        private final Paint fillPaint;

        static {
            MIN_SIZE = DEFAULT_SIZE / 3;
            MAX_SIZE = DEFAULT_SIZE * 3;
            HANDLE_RADIUS = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 2.5f);
            CORNER_RADIUS = AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 13.0f);
        }

        /**
         * Both paints are white and anti-aliased; the stroke paint outlines the circle and the
         * fill paint draws the centre dot.
         */
        public CropBox(RectF srcRect) {
            cropWidth = DEFAULT_SIZE; cropHeight = cropWidth;
            strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            strokePaint.setStyle(Paint.Style.STROKE);
            strokePaint.setStrokeWidth(AllUtils.DimenUtils.dpToPx(MyApplication.getApplication(), 3.0f));
            strokePaint.setDither(true);
            strokePaint.setColor(Color.WHITE);
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            fillPaint.setStyle(Paint.Style.FILL);
            fillPaint.setDither(true);
            fillPaint.setColor(Color.WHITE);
            initCropRect(srcRect);
        }

        /**
         * Centres a DEFAULT_SIZE square in srcRect: for srcRect 0,0,1080,1920 and a size of 252
         * the margins are 414 and 834, giving 414,834,666,1086. A srcRect smaller than the size
         * gives negative margins, and the square then reaches past its edges.
         */
        private void initCropRect(RectF srcRect) {
            float centerX = (srcRect.width() - cropWidth) / 2.0f;
            float centerY = (srcRect.height() - cropHeight) / 2.0f;
            cropRect.left = srcRect.left + centerX;
            cropRect.top = srcRect.top + centerY;
            cropRect.right = srcRect.right - centerX;
            cropRect.bottom = srcRect.bottom - centerY;
            updateHandleRect();
        }

        /**
         * Copies the values into a Matrix this object owns, so later changes to the caller's
         * matrix do not reach it; after this call applyTransform takes its delta branch.
         */
        public void setSavedMatrix(Matrix savedMatrix) { if (this.savedMatrix == null) this.savedMatrix = new Matrix(); this.savedMatrix.set(savedMatrix); }

        /**
         * Clips to drawRect and rotates about the crop centre, draws the circle whose diameter is
         * the rect width plus a HANDLE_RADIUS dot at the centre, then restoreToCount removes the
         * clip and rotation so later drawing is unaffected. handleRect is not drawn here.
         */
        public void draw(Canvas canvas, RectF imageRect, RectF drawRect) {
            int saved = canvas.save();
            canvas.clipRect(drawRect);
            RectF center = getCropRect();
            canvas.rotate(getRotation(), center.centerX(), center.centerY());
            canvas.drawCircle(center.centerX(), center.centerY(), center.width() / 2, strokePaint);
            canvas.drawCircle(center.centerX(), center.centerY(), HANDLE_RADIUS, fillPaint);
            canvas.restoreToCount(saved);
        }

        /**
         * The scale is the ratio of the second point's distance from the crop centre to the first
         * point's. For width 100, distances 50 and 75 give 1.5 and width 150; with width 600 and
         * MAX_SIZE 756 the same ratio would reach 900, so the scale becomes 1.26 and the width
         * lands on 756. A first point exactly at the centre gives an infinite ratio, which the
         * clamp turns into MAX_SIZE. Shrinking is not limited here; ensureMinSize handles the
         * lower bound.
         */
        public void scaleByPinch(float x, float y, float x1, float y1) {
            float centerX = cropRect.centerX();
            float centerY = cropRect.centerY();
            double chord = Math.sqrt((x - centerX) * (x - centerX) + (y - centerY) * (y - centerY));
            double chord1 = Math.sqrt((x1 - centerX) * (x1 - centerX) + (y1 - centerY) * (y1 - centerY));
            float scale = (float) (chord1 / chord);
            float newSize = cropRect.width() * scale;
            if (newSize >= MAX_SIZE) scale = MAX_SIZE / cropRect.width();
            zoom(scale);
        }

        /**
         * Scales about the centre, so the centre stays put; cropRect is replaced by a new RectF,
         * so a rect obtained from getCropRect before the call no longer follows the box.
         */
        public void zoom(float scale) {
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.setScale(scale, scale, cropRect.centerX(), cropRect.centerY());
            RectF result = new RectF();
            scaleMatrix.mapRect(result, cropRect);
            cropRect = result;
            updateHandleRect();
        }

        public void applyTransform(RectF originDrawRect, RectF currentRect, Matrix currentMatrix, Matrix matrix, RectF rectF) {
            // Moves and scales the crop rect along with the change of the image matrix since the last call;
            // the scale part is written into matrix and currentMatrix is remembered for the next call.
            if (savedMatrix == null) {
                // First call: the crop rect is mapped back through the inverse of the fit that
                // carries originDrawRect onto currentRect, a scale about its centre plus a shift
                // of centres, and then through currentMatrix.
                RectF dstRect = new RectF(), controlRect = new RectF(cropRect);
                RectF targetRect = new RectF(currentRect);
                float scale = targetRect.width() / originDrawRect.width();
                Matrix targetMatrix = new Matrix();
                targetMatrix.postScale(scale, scale, originDrawRect.centerX(), originDrawRect.centerY());
                targetMatrix.postTranslate(targetRect.centerX() - originDrawRect.centerX(), targetRect.centerY() - originDrawRect.centerY());
                targetMatrix.invert(targetMatrix);
                Matrix travelMatrix = new Matrix(currentMatrix);
                travelMatrix.preConcat(targetMatrix);
                travelMatrix.mapRect(dstRect, controlRect);
                // Only the width ratio and the centre shift of the mapped rect are kept, so the
                // box stays square and any rotation or uneven scale in the matrix becomes a
                // uniform scale. The matrix parameter receives that scale about the old centre.
                // Example: a mapped width of 200 from 100 gives 2, and the result is the rect
                // doubled about its centre and then moved by the centre shift.
                float scaleNow = dstRect.width() / controlRect.width();
                float transXDiff = dstRect.centerX() - controlRect.centerX();
                float transYDiff = dstRect.centerY() - controlRect.centerY();
                matrix.reset();
                matrix.setScale(scaleNow, scaleNow, controlRect.centerX(), controlRect.centerY());
                matrix.mapRect(dstRect, controlRect);
                dstRect.offset(transXDiff, transYDiff);
                cropRect = dstRect;
                updateHandleRect();
                savedMatrix = new Matrix();
                savedMatrix.set(currentMatrix);
            } else {
                RectF cropRectF = new RectF();
                RectF sourceRect = new RectF(cropRect);
                // Inverted in place, which is harmless because the end of this branch sets it to
                // currentMatrix again; currentMatrix applied after this inverse gives only the
                // change since the last call.
                savedMatrix.invert(savedMatrix);
                Matrix translateMatrix = new Matrix(currentMatrix);
                translateMatrix.preConcat(savedMatrix);
                translateMatrix.mapRect(cropRectF, sourceRect);
                float scale = cropRectF.width() / sourceRect.width();
                float translateX = cropRectF.centerX() - sourceRect.centerX();
                float translateY = cropRectF.centerY() - sourceRect.centerY();
                matrix.reset();
                matrix.setScale(scale, scale, sourceRect.centerX(), sourceRect.centerY());
                matrix.mapRect(cropRectF, sourceRect);
                cropRectF.offset(translateX, translateY);
                cropRect = cropRectF;
                updateHandleRect();
                savedMatrix.set(currentMatrix);
            }
        }

        /**
         * Shifts both rects by the same amount in place; unlike zoom, the same RectF objects are
         * kept.
         */
        public void move(float xOffset, float yOffset) { cropRect.offset(xOffset, yOffset); handleRect.offset(xOffset, yOffset); }

        /**
         * Raises a width below MIN_SIZE to exactly MIN_SIZE about the centre: width 50 with
         * MIN_SIZE 84 gives a scale of 1.68.
         */
        public void ensureMinSize() {
            float width = cropRect.width();
            if (width < MIN_SIZE) {
                float scale = MIN_SIZE / cropRect.width();
                zoom(scale);
            }
        }

        /**
         * Finds the circle's point at 45 degrees towards the lower-right and puts a square of
         * half-side CORNER_RADIUS around it. For width 100 the radius is 50 and the inset from the
         * right and bottom edges is 50 − 50·sin 45° ≈ 14.64, so the square is centred at right −
         * 14.64, bottom − 14.64.
         */
        private void updateHandleRect() {
            float centerX = cropRect.width();
            centerX /= 2;
            float offsetXY = (float) (centerX - Math.sin(Math.PI / 4) * centerX);
            handleRect.left = cropRect.right - offsetXY - CORNER_RADIUS;
            handleRect.top = cropRect.bottom - offsetXY - CORNER_RADIUS;
            handleRect.right = cropRect.right - offsetXY + CORNER_RADIUS;
            handleRect.bottom = cropRect.bottom - offsetXY + CORNER_RADIUS;
            Log.i("SexyBean", "countOtherRect: RADIUS = " + CORNER_RADIUS);
        }
    }

    /**
     * Album record; path is the value AllGalleryFragment passes to the bucket query when this
     * album is chosen.
     */
    public static class AlbumInfo {
        public String name;
        public String coverPath;
        public int count;
        public long date;
        public String path;

        public String getCoverPath() { return coverPath; }
        public void setDate(long date) { this.date = date; }
    }

    /**
     * Photos of one date group; because Comparable is raw, compareTo casts its argument, and
     * comparing with anything but a PhotoGroup throws ClassCastException.
     */
    public static class PhotoGroup implements Comparable {
        private String name;
        private long date;
        private List<GalleryPhotoBean> photos;

        public List<GalleryPhotoBean> getPhotos() { return photos; }
        public void setPhotos(List<GalleryPhotoBean> photos) { this.photos = photos; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public long getDate() { return date; }
        public void setDate(long date) { this.date = date; }

        @Override
        public int compareTo(@NonNull Object o) {
            return compareByDate((PhotoGroup) o);
        }

        public int compareByDate(@NonNull PhotoGroup photoGroup) {
            // Newer groups sort first; groups of the same date are equal.
            if (getDate() > photoGroup.getDate()) return -1;
            else if (getDate() < photoGroup.getDate()) return 1;
            else return 0;
        }
    }
}
