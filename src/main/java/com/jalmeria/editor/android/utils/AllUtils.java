/*
 * Gathers static helpers for a photo editing app: preference flags, screen size and dp conversion,
 * RenderScript warps, bitmap decoding sized to the screen and heap, MediaStore saving and queries,
 * date grouping, gallery list adapters and decorations, a guide dialog and a thread-pool task
 * runner. MediaStore queries build photo and album beans, DateGroupUtils groups them, and the
 * sectioned adapter and view holders show them. loadBitmap chains the sampling calculator, the
 * size clamp and rotateAndFit, which read the ScreenSize fields. ScreenSize, DimenUtils and the
 * preference helpers reach the application through MyApplication in static code, so it must exist
 * before these classes load.
 */
package com.jalmeria.editor.android.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.media.ExifInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.Type;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmeria.editor.android.GalleryActivity;
import com.jalmeria.editor.android.MyApplication;
import com.jalmeria.editor.android.R;
import com.jalmeria.editor.android.function.slim.SlimView;
import com.jalmeria.editor.android.photo.bean.AllBean;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.slim.render.script.ScaleWarpScript;
import com.slim.render.script.ShiftWarpScript;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

import pl.droidsonroids.gif.GifImageView;

/**
 * Acts as a namespace: every member is static or a nested type.
 */
public class AllUtils {


    /**
     * Each call fetches the default shared preferences of the application context, so flags are
     * shared by every screen of the process.
     */
    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getApplication());
    }

    /**
     * A key that was never written reads as false.
     */
    public static boolean getPreferenceFlag(String key) {
        SharedPreferences preferences = getPreferences();
        return preferences.getBoolean(key, false);
    }

    public static void setPreferenceFlag(String key,boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // following getPreferenceFlag sees the new value before the write finishes.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static class EmptyGroup {
        public static class EmptyItem {
        }
    }

    // 进度视窗
    public static class DialogUtils {
        /**
         * cancelable sets whether a back press cancels, and canceledOnTouchOutside sets whether an
         * outside touch does. The style is always a spinner.
         */
        public static ProgressDialog createProgressDialog(Context context, boolean cancelable, boolean canceledOnTouchOutside) {
            // Inflating with a null parent drops any layout params on the XML root; the params
            // built below are passed to setContentView instead.
            View view = LayoutInflater.from(context).inflate(R.layout.progress_bar, null, false);
            ProgressDialog progressDialog = new ProgressDialog(context, ProgressDialog.THEME_TRADITIONAL);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(cancelable);
            progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            WindowManager.LayoutParams layoutParams;
            layoutParams = new WindowManager.LayoutParams();
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;
            // show runs before setContentView so the dialog builds its own layout first, which the
            // inflated spinner view then replaces; the dialog is already visible when it is
            // returned.
            progressDialog.show();
            progressDialog.setContentView(view, layoutParams);
            return progressDialog;
        }
    }

    public static class RenderUtils {
        /**
         * left and top come from getLocationInWindow, and right and bottom add the view's current
         * width and height, so a view not yet laid out gives a zero-size rectangle at its
         * location.
         */
        public static RectF getRectInWindow(View view) {
            int[] location = new int[2];
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            RectF rect = new RectF(left, top, left + view.getWidth(), top + view.getHeight());
            return rect;
        }

        /**
         * Static synchronized, so this and applyShiftWarp run one at a time across all threads. A
         * fresh RenderScript context is created and destroyed on each call. The warped pixels are
         * copied back into the passed bitmap, which is also the return value; if anything throws,
         * the bitmap comes back with whatever content it held at that point.
         */
        public static synchronized Bitmap applyScaleWarp(Context context, Bitmap bitmap, SlimView.WarpParams params, double scale) {
            try {
                RenderScript renderScript = RenderScript.create(context);
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
                Type type = input.getType();
                // The output allocation shares the input's type, so it has the bitmap's size and
                // element layout, which copyTo below relies on.
                Allocation output = Allocation.createTyped(renderScript, type);
                ScaleWarpScript script = new ScaleWarpScript(renderScript);
                script.setInput(input);
                script.setCenterX(params.centerX);
                script.setCenterY(params.centerY);
                script.setRadius(params.radius);
                script.setStrength(params.strength);
                script.setScale(scale);
                script.setWidth(bitmap.getWidth());
                script.setHeight(bitmap.getHeight());
                // Input and output are separate allocations, so the script reads unwarped pixels
                // while it writes; the result is copied over the bitmap only after run completes.
                script.run(input, output);
                output.copyTo(bitmap);
                script.destroy();
                type.destroy();
                renderScript.destroy();
                input.destroy();
                output.destroy();
            } catch (Throwable e) {
                e.getStackTrace();
            }
            return bitmap;
        }

        /**
         * Same locking, per-call context and in-place copy as applyScaleWarp, but a failure is
         * dropped without any output and the bitmap is returned as it stands.
         */
        public static synchronized Bitmap applyShiftWarp(Context context, Bitmap bitmap, SlimView.WarpParams params) {
            try {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                RenderScript renderScript = RenderScript.create(context);
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap);
                Type type = input.getType();
                Allocation output = Allocation.createTyped(renderScript, type);
                ShiftWarpScript script = new ShiftWarpScript(renderScript);
                script.setInput(input);
                script.setCenterX(params.centerX);
                script.setCenterY(params.centerY);
                script.setStrength(params.strength);
                script.setDeltaX(params.deltaX);
                script.setDeltaY(params.deltaY);
                script.setWidth(width);
                script.setHeight(height);
                // 只处理以中心点为圆心、半径范围内的矩形区域
                script.setLeft((int) (params.centerX - params.radius + 1.0));
                script.setRight((int) (params.centerX + params.radius - 1.0));
                script.setTop((int) (params.centerY - params.radius + 1.0));
                script.setBottom((int) (params.centerY + params.radius - 1.0));
                // With centerX 100, centerY 80 and radius 50, the bounds set above are left 51,
                // right 149, top 31 and bottom 129; the int casts truncate toward zero.
                script.run(input, output);
                output.copyTo(bitmap);
                script.destroy();
                type.destroy();
                renderScript.destroy();
                input.destroy();
                output.destroy();
            } catch (Throwable e) {
            }
            return bitmap;
        }
    }

    /**
     * Display size in pixels, filled once when the class loads and never updated, so a later
     * rotation or display change is not reflected.
     */
    public static class ScreenSize {
        /**
         * screenWidth and screenHeight come from getMetrics, which leaves out system decorations
         * such as the navigation bar; the real pair comes from getRealMetrics and includes them.
         */
        public static int screenHeight;
        public static int screenWidth;
        public static int realScreenHeight;
        public static int realScreenWidth;

        static {
            Display defaultDisplay;
            DisplayMetrics displayMetrics;
            // The orientation at load time decides whether width and height are exchanged. In
            // landscape they are swapped, so the stored values describe the portrait layout: a
            // 1920 × 1080 landscape reading stores screenWidth 1080 and screenHeight 1920.
            boolean isLandscape = MyApplication.getApplication().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
            WindowManager windowManager = (WindowManager) MyApplication.getApplication().getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                DisplayMetrics dm = new DisplayMetrics();
                defaultDisplay = windowManager.getDefaultDisplay();
                defaultDisplay.getMetrics(dm);
                if (isLandscape) {
                    screenWidth = dm.heightPixels;
                    screenHeight = dm.widthPixels;
                    // dm is reused, and getRealMetrics overwrites it, which is why the app-area
                    // fields are copied out first.
                    defaultDisplay.getRealMetrics(dm);
                    realScreenWidth = dm.heightPixels;
                    realScreenHeight = dm.widthPixels;
                } else {
                    screenWidth = dm.widthPixels;
                    screenHeight = dm.heightPixels;
                    defaultDisplay.getRealMetrics(dm);
                    realScreenWidth = dm.widthPixels;
                    realScreenHeight = dm.heightPixels;
                }

            } else {
                // Without a window service the resource metrics are the only source, and the real
                // size falls back to the same values.
                displayMetrics = MyApplication.getApplication().getResources().getDisplayMetrics();
                if (isLandscape) {
                    screenWidth = displayMetrics.heightPixels;
                    screenHeight = displayMetrics.widthPixels;
                } else {
                    screenWidth = displayMetrics.widthPixels;
                    screenHeight = displayMetrics.heightPixels;
                }
                realScreenWidth = screenWidth;
                realScreenHeight = screenHeight;
            }
        }

    }

    public static class DimenUtils {
        /**
         * Computed once at class load from the application's density; at density 3.0 it is (int)(3
         * × 3 + 0.5) = 9.
         */
        public static final int threeDpPx = dpToPx(MyApplication.getApplication(), 3);

        /**
         * A null context falls back to a fixed density of 1.5, so 10 dp becomes 15 px on any
         * device.
         */
        public static int dpToPx(Context context, float dp) {
            if (context == null) {
                return scaleToPx(1.5f, dp);
            } else {
                return scaleToPx(context.getResources().getDisplayMetrics().density, dp);
            }
        }

        /**
         * scaledDensity follows the user's font size setting, so the same number of sp can give
         * more pixels than the same number of dp.
         */
        public static int spToPx(Context context, float sp) {
            if (context == null) {
                return scaleToPxScaled(1.5f, sp);
            } else {
                return scaleToPxScaled(context.getResources().getDisplayMetrics().scaledDensity, sp);
            }
        }

        public static int scaleToPx(float density, float value) {
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 6 dp at
            // density 2.75 is 16.5 + 0.5 = 17.
            return (int) ((value * density) + 0.5f);
        }

        public static int scaleToPxScaled(float scaledDensity, float value) {
            return (int) ((value * scaledDensity) + 0.5f);
        }
    }

    public static class DateGroupUtils {
        /**
         * currentTime and todayStart are computed once when the class loads. todayStart truncates
         * the local time (the UTC time plus the zone's offset, daylight saving included) to a whole
         * day and subtracts the offset again. With +8 h (28,800,000 ms), it is 8 hours before the
         * UTC midnight of the local date.
         */
        private static long currentTime = System.currentTimeMillis();
        // 今天零点（本地时区）的时间戳
        private static long todayStart = (currentTime + TimeZone.getDefault().getOffset(currentTime)) / DateUtils.DAY_IN_MILLIS * DateUtils.DAY_IN_MILLIS - TimeZone.getDefault().getOffset(currentTime);

        /**
         * Tests run in a fixed order: today, then the current week, then the current month, then a
         * yyyy-MM key. A photo from today therefore lands only under the today label, though it
         * also falls in this week. Labels come from string resources. The LinkedHashMap keeps
         * groups in order of first appearance, and Collections.sort then applies PhotoGroup's own
         * ordering.
         */
        public static ArrayList<AllBean.PhotoGroup> groupByDate(Context context, List<AllBean.GalleryPhotoBean> photos) {
            Calendar calendar = Calendar.getInstance();
            Date currentDate = new Date();
            SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM", Locale.US);
            String today = context.getResources().getString(R.string.today);
            String thisWeek = context.getResources().getString(R.string.this_week);
            String thisMonth = context.getResources().getString(R.string.this_month);
            LinkedHashMap<String, List<AllBean.GalleryPhotoBean>> groups = new LinkedHashMap<>();
            for (AllBean.GalleryPhotoBean photo : photos) {
                String key;
                if (isToday(photo.getDate())) {
                    key = today;
                } else if (isSameWeek(photo.getDate(), calendar, currentDate)) {
                    key = thisWeek;
                } else if (isSameMonth(photo.getDate(), monthFormat)) {
                    key = thisMonth;
                } else {
                    key = formatMonth(photo.getDate(), monthFormat);
                }
                // Groups are created on first use, and photos keep their input order inside each
                // group.
                List<AllBean.GalleryPhotoBean> group = groups.get(key);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(key, group);
                }
                group.add(photo);
            }
            ArrayList<AllBean.PhotoGroup> result = new ArrayList<>();
            for (String key : groups.keySet()) {
                AllBean.PhotoGroup photoGroup = new AllBean.PhotoGroup();
                photoGroup.setName(key);
                photoGroup.setPhotos(groups.get(key));
                List<AllBean.GalleryPhotoBean> group = groups.get(key);
                if (group != null && group.size() > 0) {
                    // A group's date is that of its first photo in input order, so the caller's
                    // ordering of photos decides which date the group is sorted by.
                    photoGroup.setDate(group.get(0).getDate());
                }
                result.add(photoGroup);
            }
            Collections.sort(result);
            return result;
        }

        /**
         * Compares WEEK_OF_YEAR and YEAR; the first day of the week and the week numbering follow
         * the calendar's default locale. The shared calendar is overwritten on each call, first
         * with date and then with time, and it is left holding the photo's time.
         */
        public static boolean isSameWeek(long time, Calendar calendar, Date date) {
            calendar.setTime(date);
            int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
            int currentYear = calendar.get(Calendar.YEAR);
            calendar.setTime(new Date(time));
            int week = calendar.get(Calendar.WEEK_OF_YEAR);
            if (week == currentWeek && calendar.get(Calendar.YEAR) == currentYear) {
                return true;
            }
            return false;
        }

        public static boolean isToday(long time) {
            // The comparison is strict: a time exactly at todayStart is not today, and any later
            // time counts.
            return time > todayStart;
        }

        public static boolean isSameMonth(long time, SimpleDateFormat format) {
            // Matching yyyy-MM strings means the same month of the same year, so the same month of
            // another year does not match.
            return isSameFormatted(time, format);
        }

        public static String formatMonth(long time, SimpleDateFormat format) {
            return format.format(new Date(time));
        }

        /**
         * Formats both times with the same pattern and compares the strings; the current time is
         * read again on each call.
         */
        private static boolean isSameFormatted(long time, SimpleDateFormat format) {
            Date date = new Date(time);
            if (format.format(date).equals(format.format(new Date()))) {
                return true;
            }
            return false;
        }
    }

    public static class BitmapLoader {
        /**
         * Caps the pixel-count ratio factor so neither side exceeds an eighth of the canvas's
         * maximum bitmap side. With a maximum of 16384 the cap is 2048. For an 8000 × 6000 image
         * with factor = 4, 8000²/4 = 16,000,000 ≥ 2048², so factor becomes (8000/2048)² ≈ 15.26,
         * bringing the long side to 2048. Otherwise factor is returned unchanged.
         */
        public static float clampToMaxBitmapSize(int width, int height, float factor) {
            Canvas canvas = new Canvas();
            int maxWidth = canvas.getMaximumBitmapWidth() / 8;
            int maxHeight = canvas.getMaximumBitmapHeight() / 8;
            int min = Math.min(maxWidth, maxHeight);
            // maxArea is the square of the smaller cap. Each side squared divided by factor is the
            // squared side length the image would have once its area is shrunk by factor, and that
            // is what the test below compares with maxArea.
            float maxArea = min * min;
            if (width * width / factor >= maxArea || height * height / factor > maxArea) {
                float max = Math.max(width * 1.0f / min, height * 1.0f / min);
                factor = max * max;
            }
            return factor;
        }

        /**
         * Decodes a gallery photo in three steps: a bounds-only pass to read its size, a choice of
         * power-of-two sampling plus density scaling that cuts the decoded area by roughly factor,
         * then rotateAndFit to apply the stored degree. Returns null for a null photo, and can
         * also return null when decoding or rotation fails. The retry path below runs on any
         * Throwable, including OutOfMemoryError.
         */
        public static Bitmap loadBitmap(AllBean.GalleryPhotoBean photo) {
            if (photo == null) {
                return null;
            }

            ContentResolver cr = MyApplication.getApplication().getContentResolver();
            Resources resources = MyApplication.getApplication().getResources();
            BitmapFactory.Options options = new BitmapFactory.Options();
            InputStream is = null;
            InputStream finalIs = null;
            InputStream retryIs = null;
            Bitmap bitmap = null;
            double inSampleSize = 1;

            try {
                options.inJustDecodeBounds = true;
                // Each pass opens its own stream from the content resolver because a consumed
                // stream cannot be rewound; the finally block closes all three.
                finalIs = cr.openInputStream(photo.getUri());
                BitmapFactory.decodeStream(finalIs, null, options);

                int finalWidth = options.outWidth;
                int finalHeight = options.outHeight;
                int imageOrientation = photo.getDegree();
                // For 90 and 270 degrees the size is swapped, so scaling is judged on the image as
                // it will be shown; other degrees keep the stored order.
                switch (imageOrientation) {
                    case 90:
                    case 270:
                        finalWidth = options.outHeight;
                        finalHeight = options.outWidth;
                        break;
                }

                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inDither = false;

                // 缩放
                float factor = clampToMaxBitmapSize(finalWidth, finalHeight, BitmapSampling.createCalculator(BitmapSampling.ScaleStrategy.HIGH).calculateScale(finalWidth, finalHeight));


                // factor is a ratio of pixel areas, not of side lengths: 4000 × 3000 on a large
                // screen with a large heap gives about 3.86, which the clamp keeps when the canvas
                // limit is 16384. Because sampling by n divides the area by n², the loop doubles
                // the sample size until its square reaches factor. With factor 3.86 it stops at 2,
                // and with factor 10 at 4.
                while ((factor / Math.pow(inSampleSize, 2)) > 1) {
                    inSampleSize *= 2;
                }

                // Stepping back one power of two makes sampling shrink less than needed and leaves
                // the rest to density scaling: 2 becomes 1 and 4 becomes 2.
                if (inSampleSize != 1) {
                    inSampleSize /= 2;
                }


                // With factor exactly 1, no density scaling is set, and sampling stays at 1
                // because the loop never ran.
                if (factor != 1) {
                    int densityDPI = resources.getDisplayMetrics().densityDpi;
                    options.inScaled = true;
                    // The ratio inDensity / inTargetDensity gives the leftover linear shrink,
                    // sqrt(factor / inSampleSize²), and the added 1 rounds it up. For factor 10,
                    // inSampleSize 2 and 480 dpi: 480 × sqrt(2.5) + 1 ≈ 759.9, which casts to 759,
                    // and 480 / 759 ≈ 0.632. The total linear scale is 0.5 × 0.632 ≈ 0.316, which
                    // matches 1 / sqrt(10).
                    options.inDensity = (int) (densityDPI * Math.sqrt(factor / Math.pow(inSampleSize, 2)) + 1.0);
                    options.inTargetDensity = densityDPI;
                }
                options.inSampleSize = (int) inSampleSize;

                is = cr.openInputStream(photo.getUri());
                bitmap = BitmapFactory.decodeStream(is, null, options);
                // rotateAndFit recycles the decoded bitmap when it makes a new one, and returns
                // null instead of throwing if it fails.
                return rotateAndFit(bitmap, photo.getDegree());
            } catch (Throwable e) {
                System.gc();
                e.printStackTrace();
                // 解码失败时以两倍采样率重试
                options.inSampleSize = (int) (inSampleSize * 2);
                try {
                    retryIs = cr.openInputStream(photo.getUri());
                    bitmap = BitmapFactory.decodeStream(retryIs, null, options);
                    if (photo.getDegree() % 360 != 0) {
                        bitmap = rotateBitmap(bitmap, photo.getDegree());
                    }
                } catch (Throwable retryError) {
                    System.gc();
                    retryError.printStackTrace();
                }
                return bitmap;
            } finally {
                try {
                    if (finalIs != null) {
                        finalIs.close();
                    }
                    if (is != null) {
                        is.close();
                    }
                    if (retryIs != null) {
                        retryIs.close();
                    }
                } catch (Throwable ignored) {
                }
            }
        }

        /**
         * Rotates by degree into a new filtered bitmap and recycles the input when a new bitmap
         * was made, so callers must use only the returned one. Returns null on any failure,
         * including a null bitmap.
         */
        public static Bitmap rotateBitmap(Bitmap bitmap, float degree) {
            Bitmap resultBitmap = null;
            try {
                int w = bitmap.getWidth();
                int h = bitmap.getHeight();
                Matrix mtx = new Matrix();

                mtx.postRotate(degree, 0.5f, 0.5f);

                resultBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);
                if (resultBitmap != bitmap) {
                    bitmap.recycle();
                }
            } catch (Throwable e) {
                System.gc();
                e.printStackTrace();
                return null;
            }
            return resultBitmap;
        }


        /**
         * Applies the rotation and, only when the rotated image is smaller than the screen in both
         * directions, scales it up to the screen width, or to the screen height when fitting the
         * width would make it too tall. Larger images are not scaled down here. Recycles the input
         * when a new bitmap comes back, and returns null on failure.
         */
        public static Bitmap rotateAndFit(Bitmap bitmapData, float degree) {
            Bitmap resultBitmap = null;
            try {

                int w = bitmapData.getWidth();
                int h = bitmapData.getHeight();
                Matrix mtx = new Matrix();
                if (degree % 360 != 0) {
                    mtx.postRotate(degree, 0.5f, 0.5f);
                }
                // inW and inH are the size after rotation, so the fit below compares the displayed
                // orientation with the portrait screen size.
                int inW = degree == 90 || degree == 270 ? h : w;
                int inH;
                inH = degree == 90 || degree == 270 ? w : h;
                if (inW < ScreenSize.screenWidth && inH < ScreenSize.screenHeight) {

                    float widthD = ScreenSize.screenWidth;
                    // A 500 × 400 result on a 1080 × 1920 screen gives widthD 1080 and heightD
                    // 864, a uniform scale of 2.16. A 300 × 900 result would need height 3240, so
                    // height is capped at 1920 and width becomes 640.
                    float heightD = inH / (float) inW * widthD;
                    if (heightD > ScreenSize.screenHeight) {
                        heightD = ScreenSize.screenHeight;
                        widthD = inW / (float) inH * heightD;
                    }
                    // postScale follows postRotate, so it scales the already rotated image and
                    // uses the rotated sizes.
                    mtx.postScale(widthD / (float) inW, heightD / (float) inH);
                }

                resultBitmap = Bitmap.createBitmap(bitmapData, 0, 0, w, h, mtx, true);
                if (resultBitmap != bitmapData) {
                    bitmapData.recycle();
                }
            } catch (Throwable e) {
                System.gc();
                e.printStackTrace();
                return null;
            }
            return resultBitmap;
        }
    }


    /**
     * Maps upper-case file extensions to a numeric code and a MIME type, filled once in the static
     * block.
     */
    public static class MediaTypes {
        private static HashMap<String, MediaType> typesByExtension = new HashMap<>();
        private static HashMap<String, Integer> typesByMime = new HashMap<>();
        /**
         * Comma-separated list of every registered extension in HashMap iteration order, so the
         * order is unspecified.
         */
        public static String extensions;

        public static class MediaType {
            public int code;
            public String mimeType;

            MediaType(int code, String mimeType) {
                this.code = code;
                this.mimeType = mimeType;
            }
        }

        /**
         * Codes come from the static table: GIF is 32, PNG is 33, and JPG and JPEG share 31, so
         * both .jpg and .jpeg count as JPEG.
         */
        public static boolean isGif(String path) {
            MediaType mediaType = getMediaType(path);
            if (mediaType != null) {
                return mediaType.code == 32;
            }
            return false;
        }

        public static boolean isJpeg(String path) {
            MediaType mediaType = getMediaType(path);
            if (mediaType != null) {
                return mediaType.code == 31;
            }
            return false;
        }

        public static boolean isPng(String path) {
            MediaType mediaType = getMediaType(path);
            if (mediaType != null) {
                return mediaType.code == 33;
            }
            return false;
        }

        /**
         * Takes the text after the last dot and upper-cases it, so photo.Jpg and photo.JPG both
         * match JPG. A path without a dot, or with an unregistered extension, gives null.
         */
        public static MediaType getMediaType(String path) {
            int indexOf = path.lastIndexOf(".");
            if (indexOf < 0) {
                return null;
            }
            return typesByExtension.get(path.substring(indexOf + 1).toUpperCase());
        }

        static {
            // Several extensions share one code and MIME type: MID, XMF and RTTTL are all 11.
            register("MP3", 1, "audio/mpeg");
            register("M4A", 2, "audio/mp4");
            register("WAV", 3, "audio/x-wav");
            register("AMR", 4, "audio/amr");
            register("AWB", 5, "audio/amr-wb");
            register("WMA", 6, "audio/x-ms-wma");
            register("OGG", 7, "application/ogg");
            register("MID", 11, "audio/midi");
            register("XMF", 11, "audio/midi");
            register("RTTTL", 11, "audio/midi");
            register("SMF", 12, "audio/sp-midi");

            register("IMY", 13, "audio/imelody");
            register("MP4", 21, "video/mp4");
            register("M4V", 22, "video/mp4");
            register("3GP", 23, "video/3gpp");
            register("3GPP", 23, "video/3gpp");
            register("3G2", 24, "video/3gpp2");
            register("3GPP2", 24, "video/3gpp2");
            register("WMV", 25, "video/x-ms-wmv");
            register("JPG", 31, "image/jpeg");
            register("JPEG", 31, "image/jpeg");
            register("GIF", 32, "image/gif");
            register("PNG", 33, "image/png");
            register("BMP", 34, "image/x-ms-bmp");
            register("WBMP", 35, "image/vnd.wap.wbmp");
            register("WEBP", 36, "image/webp");

            register("M3U", 41, "audio/x-mpegurl");
            register("PLS", 42, "audio/x-scpls");
            register("WPL", 43, "application/vnd.ms-wpl");
            StringBuilder builder = new StringBuilder();
            Iterator<String> it;
            it = typesByExtension.keySet().iterator();
            while (it.hasNext()) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(it.next());
            }
            extensions = builder.toString();

        }

        /**
         * typesByExtension gets one entry per extension. typesByMime is keyed by MIME type, so
         * extensions that share a type leave a single entry whose code comes from the last
         * register call.
         */
        static void register(String extension, int code, String mime) {
            typesByExtension.put(extension, new MediaType(code, mime));
            typesByMime.put(mime, new Integer(code));
        }

    }


    public interface SaveCallback {
        void onSaved(boolean success, Uri uri);
    }

    public interface DualFlagListener {
        void onImageChanged(boolean flag);

        void onCircleMoved(boolean flag);
    }

    public static class MediaStoreUtils {
        /**
         * Writes the bitmap as a quality-100 JPEG under the camera directory, adds basic EXIF
         * tags, then inserts the file into MediaStore on a new thread. The return value says only
         * whether the file and EXIF were written. The MediaStore result reaches callback on that
         * background thread, not the main thread. The thread reads the bitmap again for its size,
         * so it must not be recycled right after this returns.
         */
        public static boolean saveBitmapToGallery(final Activity activity, final Bitmap bitmap, final SaveCallback callback) {
            boolean success = false;
            try {
                String path = StoragePaths.cameraDirectory;
                // Names differ only by the second, and prepareFile deletes an existing file, so
                // two saves within one second leave only the later image.
                final String name = "PerfectMe" + formatFileName(System.currentTimeMillis()) + ".jpg";
                final byte[] data = compressToJpeg(bitmap, 100);
                final String fileName = path + File.separator + name;
                prepareFile(fileName, false);
                OutputStream stream = new FileOutputStream(fileName);
                try {
                    stream.write(data);
                    stream.flush();
                } finally {
                    stream.close();
                }
                // EXIF is written after the JPEG is on disk: orientation 1 marks the pixels as
                // already upright, and the size tags match the bitmap.
                ExifInterface exif = new ExifInterface(fileName);
                exif.setAttribute(ExifInterface.TAG_IMAGE_WIDTH, "" + bitmap.getWidth());
                exif.setAttribute(ExifInterface.TAG_IMAGE_LENGTH, "" + bitmap.getHeight());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "1");
                exif.setAttribute(ExifInterface.TAG_DATETIME, new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).format(new Date(System.currentTimeMillis())));
                exif.setAttribute(ExifInterface.TAG_MAKE, "artfilterpro");

                exif.saveAttributes();
                success = true;

                final File finalFile = new File(fileName);
                new Thread() {
                    @Override
                    public void run() {
                        super.run();
                        // insertImage gets orientation 0 and the file length cast to int; a failed
                        // insert yields a null Uri, which is reported as success false.
                        Uri insertImage = insertImage(activity, name, "image/jpeg", System.currentTimeMillis(), null, 0, (int) finalFile.length(), finalFile.getAbsolutePath(), bitmap.getWidth(), bitmap.getHeight());
                        if (callback != null) {
                            callback.onSaved(insertImage != null, insertImage);
                        }
                    }
                }.start();

            } catch (Throwable e) {
                e.printStackTrace();
            }
            return success;
        }


        /**
         * With overwrite false, an existing file is deleted and an empty one created; with
         * overwrite true, an existing file is kept as is. Missing parent directories are made
         * first, failures are only printed, and the File is returned either way.
         */
        public static File prepareFile(String filePath, boolean overwrite) {
            File file = new File(filePath);
            if (!overwrite) {
                if (file.exists()) {
                    file.delete();
                }
            }
            if (!file.exists()) {
                try {
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    file.createNewFile();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return file;
        }

        /**
         * Builds MediaStore column values by their raw names and inserts them into the external
         * images table. The title is the name without its last extension, but a name whose only
         * dot is its first character stays whole. Latitude and longitude are added only when a
         * location is given. Any failure, including a null context, returns null.
         */
        public static Uri insertImage(Context context, String name, String mimeType, long dateAdded, Location location, int orientation, int size, String path, int width, int height) {
            ContentValues values;
            Uri uri = null;
            String title = name;
            if (title != null) {
                int indexOf = title.lastIndexOf(".");
                if (indexOf > 0) {
                    title = title.substring(0, indexOf);
                }
            }
            // Nine is only the initial capacity; with width, height and location the map holds
            // eleven values.
            values = new ContentValues(9);

            values.put("title", title);
            values.put("_display_name", name);
            values.put("datetaken", Long.valueOf(dateAdded));
            values.put("mime_type", mimeType);
            values.put("orientation", Integer.valueOf(orientation));
            values.put("_data", path);
            values.put("_size", Integer.valueOf(size));
            putSizeValues(values, width, height);
            if (location != null) {
                values.put("latitude", Double.valueOf(location.getLatitude()));
                values.put("longitude", Double.valueOf(location.getLongitude()));
            }
            try {
                uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            } catch (Throwable unused) {
            }
            return uri;
        }


        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private static void putSizeValues(ContentValues contentValues, int width, int height) {
            // Width and height are written only on Jelly Bean and later; older releases get the
            // row without them.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentValues.put("width", Integer.valueOf(width));
                contentValues.put("height", Integer.valueOf(height));
            }
        }

        /**
         * quality runs from 0 to 100. Closing a ByteArrayOutputStream has no effect, so the bytes
         * are complete before the close.
         */
        public static byte[] compressToJpeg(Bitmap bitmap, int quality) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return bytes;
        }

        public static String formatFileName(long time) {
            Date date = new Date(time);
            return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(date);
        }

        /**
         * Lists non-GIF images whose path starts with path plus a separator, so files in
         * subfolders match as well. Each photo's date is date_modified converted to milliseconds,
         * while datetaken only orders the query. Any failure, such as a null cursor, is printed,
         * and the photos gathered so far are returned after Collections.sort applies the bean's
         * own order.
         */
        public static ArrayList<AllBean.GalleryPhotoBean> queryPhotosInDir(Context context, String path) {
            ArrayList<AllBean.GalleryPhotoBean> photos = new ArrayList<>();
            Cursor query = null;
            try {
                ContentResolver contentResolver = context.getContentResolver();
                query = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "orientation", "datetaken", "date_modified", "width", "height", "_data"}, "_data like ? ", new String[]{path + File.separator + "%"}, "datetaken DESC, _id ASC");
                if (query.moveToFirst()) {
                    int idColm = query.getColumnIndex("_id");
                    int orientColm = query.getColumnIndex("orientation");
                    int dateColm = query.getColumnIndex("date_modified");
                    int widthColm = query.getColumnIndex("width");
                    int heightColm = query.getColumnIndex("height");
                    int pathColm = query.getColumnIndex("_data");

                    do {
                        AllBean.GalleryPhotoBean photo = new AllBean.GalleryPhotoBean();

                        // Orientation is reduced modulo 360 (450 becomes 90), so loadBitmap's 90
                        // and 270 checks see a normal angle.
                        photo.setDegree(query.getInt(orientColm) % 360);
                        long dataId = query.getInt(idColm);

                        photo.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, dataId));
                        // date_modified is stored in seconds; multiplying by 1000 gives the
                        // millisecond times that DateGroupUtils compares with
                        // System.currentTimeMillis.
                        long dataTake = query.getLong(dateColm) * 1000;
                        photo.setDate(dataTake);
                        photo.setPath(query.getString(pathColm));
                        photo.setWidth(query.getInt(widthColm));
                        photo.setHeight(query.getInt(heightColm));
                        photo.setType(AllBean.GalleryPhotoBean.MediaTypeHelper.getMediaType(photo.getPath()));
                        if (!AllBean.GalleryPhotoBean.MediaTypeHelper.isGif(photo.getType())) {
                            photos.add(photo);
                        }
                    } while (query.moveToNext());
                }
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                if (query != null) {
                    query.close();
                }
            }
            Collections.sort(photos);
            return photos;
        }

        /**
         * Same mapping, GIF filtering and sorting as queryPhotosInDir, but selects one MediaStore
         * bucket by its id.
         */
        public static ArrayList<AllBean.GalleryPhotoBean> queryPhotosInBucket(Context context, String id) {
            ArrayList<AllBean.GalleryPhotoBean> photos = new ArrayList<>();
            Cursor cursor = null;

            try {
                ContentResolver contentResolver = context.getContentResolver();
                cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "orientation", "datetaken", "date_modified", "width", "height", "_data"}, "bucket_id = ? ", new String[]{id}, "datetaken DESC, _id ASC");
                if (cursor.moveToFirst()) {
                    int idInt = cursor.getColumnIndex("_id");
                    int orientation = cursor.getColumnIndex("orientation");
                    int dateModified = cursor.getColumnIndex("date_modified");
                    int widthInt = cursor.getColumnIndex("width");
                    int height = cursor.getColumnIndex("height");
                    int picturePath = cursor.getColumnIndex("_data");
                    do {
                        AllBean.GalleryPhotoBean photo = new AllBean.GalleryPhotoBean();
                        photo.setDegree(cursor.getInt(orientation) % 360);
                        long id2 = cursor.getInt(idInt);
                        photo.setUri(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id2));
                        photo.setDate(cursor.getLong(dateModified) * 1000);
                        photo.setPath(cursor.getString(picturePath));
                        photo.setWidth(cursor.getInt(widthInt));
                        photo.setHeight(cursor.getInt(height));
                        photo.setType(AllBean.GalleryPhotoBean.MediaTypeHelper.getMediaType(photo.getPath()));
                        if (!AllBean.GalleryPhotoBean.MediaTypeHelper.isGif(photo.getType())) {
                            photos.add(photo);
                        }
                    } while (cursor.moveToNext());
                }
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            Collections.sort(photos);
            return photos;
        }

        /**
         * Returns one album per bucket of JPEG or PNG images, with count, name, bucket id in path,
         * modification date and cover path, ordered by newest datetaken. The first album whose
         * cover lies under DCIM/Camera is then moved to the front.
         */
        public static ArrayList<AllBean.AlbumInfo> queryAlbums(Context context) {
            String cameraDirectory = Environment.getExternalStorageDirectory().toString() + "/DCIM/Camera";
            ArrayList<AllBean.AlbumInfo> albums = new ArrayList<>();
            ContentResolver contentResolver = context.getContentResolver();
            Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor query = null;
            try {
                // The selection closes its own parenthesis and appends group by (bucket_id. This
                // relies on the provider wrapping the selection in parentheses, so the final SQL
                // reads WHERE (mime_type = ? OR mime_type = ?) group by (bucket_id). count(_id) is
                // read by position 0 rather than by name.
                query = contentResolver.query(uri, new String[]{"count(_id)", "date_modified", "_id", "bucket_display_name", "datetaken", "_data", "bucket_id"}, "mime_type = ? OR mime_type = ?) group by (bucket_id", new String[]{"image/jpeg", "image/png"}, "max(datetaken) DESC");
                while (query.moveToNext()) {
                    // Rows are checked again by file extension, so a row whose path does not end
                    // in a JPEG or PNG extension is skipped.
                    if (MediaTypes.isJpeg(query.getString(query.getColumnIndex("_data"))) || MediaTypes.isPng(query.getString(query.getColumnIndex("_data")))) {
                        AllBean.AlbumInfo albumInfo = new AllBean.AlbumInfo();
                        int c = query.getInt(0);
                        String name = query.getString(query.getColumnIndex("bucket_display_name"));
                        String id = query.getString(query.getColumnIndex("bucket_id"));
                        albumInfo.name = name;
                        albumInfo.path = id;
                        albumInfo.count = c;
                        albumInfo.setDate(query.getLong(query.getColumnIndex("date_modified")) * 1000);
                        albumInfo.coverPath = query.getString(query.getColumnIndex("_data"));
                        albums.add(albumInfo);
                    }

                }
                AllBean.AlbumInfo cameraInfo = null;
                for (AllBean.AlbumInfo entry : albums) {
                    // contains matches the camera path anywhere in the cover path. Only the first
                    // such album is moved, and the rest keep query order.
                    if (entry.getCoverPath().contains(cameraDirectory)) {
                        cameraInfo = entry;
                        break;
                    }
                }
                if (cameraInfo != null) {
                    albums.remove(cameraInfo);
                    albums.add(0, cameraInfo);
                }
            } catch (Throwable th) {
                th.printStackTrace();
            } finally {
                if (query != null) {
                    query.close();
                }
            }

            return albums;
        }

    }

    /**
     * Resolved once at class load. cameraDirectory and cameraDirectoryLegacy both name a Camera
     * folder under DCIM, one built from the public DCIM directory and one by string concatenation.
     */
    public static class StoragePaths {
        public static final String cameraDirectory;
        public static final String dcimDirectory;
        public static final String cameraDirectoryLegacy;

        static {
            dcimDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
            cameraDirectoryLegacy = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
            cameraDirectory = dcimDirectory + File.separator + "Camera";
        }

    }

    public static class GalleryAdapters {

        /**
         * Subclasses supply a layout id and initViews; the view is handed to initViews before it
         * is returned, and the fragment stays registered with EventBus while its view exists.
         */
        public static abstract class BaseGalleryFragment extends Fragment {
            /**
             * Set only through setGalleryActivity, so it is null until a caller sets it.
             */
            protected GalleryActivity galleryActivity;

            protected abstract int getLayoutId();

            public abstract void initViews(View view);

            protected BaseGalleryFragment() {
            }

            @Nullable
            @Override
            public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
                // attachToRoot is false because the fragment manager adds the returned view to the
                // container itself.
                View inflate = inflater.inflate(getLayoutId(), container, false);

                initViews(inflate);
                return inflate;
            }


            @Override
            public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
                super.onViewCreated(view, savedInstanceState);

                // EventBus refuses to register an object without @Subscribe methods, so every
                // subclass needs at least one. Unregistering happens in onDestroyView, so a view
                // made anew (back from the back stack) registers again.
                EventBus.getDefault().register(this);
            }

            public Activity getGalleryActivity() {
                return galleryActivity;
            }

            public void setGalleryActivity(GalleryActivity galleryActivity) {
                this.galleryActivity = galleryActivity;
            }

            @Override
            public void onDestroyView() {
                super.onDestroyView();
                EventBus.getDefault().unregister(this);
            }
        }

        /**
         * Two items are equal only when both carry equal, non-null URIs; with a null mUri an item
         * is not equal even to itself.
         */
        public static abstract class MediaItem {
            public Uri mUri;
            public String mPath;
            public int mHeight;
            public int mWidth;
            public long mDate;

            public int getHeight() {
                return mHeight;
            }

            public void setHeight(int height) {
                this.mHeight = height;
            }

            public int getWidth() {
                return mWidth;
            }

            public void setWidth(int width) {
                this.mWidth = width;
            }

            public long getDate() {
                return mDate;
            }

            @Override
            public boolean equals(Object obj) {
                if (obj == null) {
                    return false;
                }
                if (!(obj instanceof MediaItem)) {
                    return false;
                }
                MediaItem mediaItem = (MediaItem) obj;
                return this.mUri != null && this.mUri.equals(mediaItem.mUri);
            }
        }

        /**
         * Flattens sections into one list in which each section is a header row followed by its
         * items; C is the header holder type and S the item holder type. positions is rebuilt in
         * getItemCount and stores the adapter position of every header, so the other lookups
         * depend on getItemCount having run since the data last changed.
         */
        public static abstract class SectionedAdapter<C extends RecyclerView.ViewHolder, S extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            private List<Integer> positions = new ArrayList<Integer>();

            /**
             * View type for header rows; item rows use 0. AppsAddItemSpaceDec compares against
             * this value too.
             */
            private static final int SECTION_TYPE = 1;


            /**
             * Maps a header's adapter position to its section number; gives -1 for a position that
             * is not a header, and 0 while positions is empty.
             */
            private int getSectionIndex(int viewPosition) {
                if (positions.size() > 0) {
                    return positions.indexOf(new Integer(viewPosition));
                }
                return 0;
            }

            public boolean isSectionHeader(int position) {
                return positions.contains(position);

            }

            @Override
            public int getItemViewType(int position) {
                if (isSectionHeader(position)) {
                    return SECTION_TYPE;
                }

                return 0;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                if (viewType == SECTION_TYPE) {
                    C holder = createHeaderViewHolder(parent, viewType);
                    return holder;
                }
                return createItemViewHolder(parent, viewType);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

                if (isSectionHeader(position)) {
                    // The unchecked casts rely on onCreateViewHolder having made a C for header
                    // positions and an S for all others.
                    bindHeaderViewHolder((C) holder, getSectionIndex(position));
                } else {
                    int sectionIndex = findSectionForPosition(position);

                    if (positions.size() > 0) {
                        // The index within the section is the position minus the header position
                        // minus one. With headers at 0 and 4, position 5 maps to section 1, item
                        // 0, and position 2 to section 0, item 1. Nothing is bound while positions
                        // is empty.
                        bindItemViewHolder((S) holder, sectionIndex, position - positions.get(sectionIndex) - 1);
                    }
                }
            }

            @Override
            public int getItemCount() {
                // Rebuilds positions on every call. For section sizes 3 and 2, the first header is
                // recorded at 0 and itemCount becomes 3. The second step adds one for the earlier
                // header, records 4 and reaches 6. The final increment counts the first header,
                // giving 7 rows: headers at 0 and 4, items at 1 to 3 and 5 to 6. No sections gives
                // 0.
                positions.clear();
                int itemCount = 0;

                int numberOfSections = getSectionCount();

                for (int i = 0; i < numberOfSections; i++) {
                    if (i != 0) {
                        itemCount++;
                    }
                    positions.add(new Integer(itemCount));
                    itemCount += getItemCountInSection(i);
                }
                if (positions.size() != 0) itemCount++;
                return itemCount;
            }

            /**
             * Returns the last section whose header position is at or before i: the first header
             * beyond i ends the scan, and running off the end picks the last section. Empty
             * positions gives -1.
             */
            private int findSectionForPosition(int i) {
                for (int j = 0; j < positions.size(); j++) {

                    if (positions.get(j) > i) {
                        return j - 1;
                    }

                }
                int size = positions.size();
                return size - 1;
            }

            public abstract void bindHeaderViewHolder(C holder, int section);

            public abstract void bindItemViewHolder(S holder, int section, int position);

            public abstract C createHeaderViewHolder(ViewGroup parent, int viewType);

            public abstract S createItemViewHolder(ViewGroup parent, int viewType);

            public abstract int getItemCountInSection(int section);

            public abstract int getSectionCount();

            @Override
            public void onAttachedToRecyclerView(RecyclerView recyclerView) {

                // For a GridLayoutManager, headers take the full span count and items one cell, so
                // each header fills its own row. Any span lookup already on the manager is
                // replaced. The layout manager must be set before the adapter is attached, or no
                // lookup is installed.
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                if (layoutManager instanceof GridLayoutManager) {
                    GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
                    gridLayoutManager.getSpanSizeLookup();

                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            if (getItemViewType(position) == SECTION_TYPE) {

                                int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
                                return spanCount;
                            }

                            return 1;
                        }
                    });
                }
            }

            @Override
            public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
                // A StaggeredGridLayoutManager has no span lookup, so headers get full span
                // through their layout params when they attach.
                int position = holder.getLayoutPosition();

                if (isSectionHeader(position)) {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    if ((lp != null) && (lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                        StaggeredGridLayoutManager.LayoutParams sglp = (StaggeredGridLayoutManager.LayoutParams) lp;
                        sglp.setFullSpan(true);
                    }
                }
            }

        }
    }


    /**
     * Holds the cover image and name views of an album row, found once by id in the constructor.
     */
    public static class GalleryViewHolder extends RecyclerView.ViewHolder {

        //相册的图片
        private final ImageView image;
        //相册的名字
        private final TextView nameView;

        public GalleryViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.iv_gall);
            nameView = itemView.findViewById(R.id.tv_gall_name);

        }

        public void bind(Context context, AllBean.AlbumInfo albumInfo) {
            // The corner radius is 6 dp in pixels, 18 px at density 3.0. The 0.1 thumbnail loads a
            // tenth-size preview first, and the placeholder shows until either one arrives.
            int dpToPx = DimenUtils.dpToPx(MyApplication.getApplication(), 6.0f);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(dpToPx)).placeholder(R.drawable.bg_color);
            Glide.with(context).asBitmap().apply(options).thumbnail(.1f).load(albumInfo.getCoverPath()).into(image);
            // Shows the album name followed by its count in parentheses, such as Camera(42).
            nameView.setText(albumInfo.name + "(" + albumInfo.count + ")");
        }

        /**
         * 相册的头名字
         */
        public static class GroupViewHolder extends RecyclerView.ViewHolder {

            //相册的文字
            private final TextView titleView;

            public GroupViewHolder(@NonNull View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.tv_group_name);
            }

            public void bind(Context context, int position, AllBean.PhotoGroup photoGroup) {
                titleView.setText(photoGroup.getName());
            }
        }


        public static class PhotoViewHolder extends RecyclerView.ViewHolder {

            //相册里的图片
            private final ImageView imageView;

            public PhotoViewHolder(@NonNull View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.iv_gall);
            }

            public void bind(Context context, AllBean.GalleryPhotoBean photo) {
                int pxRadius = DimenUtils.dpToPx(MyApplication.getApplication(), 6.0f);
                RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(pxRadius)).placeholder(R.drawable.bg_color);
                // Loads from the file path rather than the content URI, with the same 6 dp rounded
                // corners and tenth-size preview as album covers.
                Glide.with(context).asBitmap().apply(options).load(photo.getPath()).thumbnail(.1f).into(imageView);
            }


        }
    }


    /**
     * Draws a divider drawable below and to the right of each visible child, and reserves room for
     * it through item offsets.
     */
    public static class AppsAddItemSpaceDec extends RecyclerView.ItemDecoration {

        private Drawable divider;

        public AppsAddItemSpaceDec(Context context) {
            // The drawable's intrinsic width is the vertical divider's thickness, and its
            // intrinsic height is the horizontal divider's.
            divider = context.getResources().getDrawable(R.drawable.line_drawable);
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            drawHorizontalDividers(c, parent);
            drawVerticalDividers(c, parent);
        }

        /**
         * In a grid, headers report 1 and items of view type 0 report the manager's span count. A
         * staggered grid gives its span count, and any other layout manager gives -1.
         */
        private int getSpanCount(RecyclerView parent, int position) {
            int spanCount = -1;
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {

                if (parent.getAdapter().getItemViewType(position) == GalleryAdapters.SectionedAdapter.SECTION_TYPE) {
                    return 1;
                }
                if (parent.getAdapter().getItemViewType(position) == 0) {
                    return ((GridLayoutManager) layoutManager).getSpanCount();
                }
                spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {

                spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
            }
            return spanCount;
        }

        public void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                int left = childAt.getLeft() - params.leftMargin;
                // The horizontal divider runs one divider width past the child's right edge, so it
                // also fills the corner where it meets the vertical divider.
                int right = childAt.getRight() + params.rightMargin + divider.getIntrinsicWidth();
                int top = childAt.getBottom() + params.bottomMargin;
                int bottom = top + divider.getIntrinsicHeight();

                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
        }

        public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View childAt = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) childAt.getLayoutParams();
                // Each vertical divider spans the child's height plus its margins and sits just
                // right of its right margin.
                int top = childAt.getTop() - params.topMargin;


                int bottom = childAt.getBottom() + params.bottomMargin;
                int left = childAt.getRight() + params.rightMargin;


                int right = left + divider.getIntrinsicWidth();


                divider.setBounds(left, top, right, bottom);

                divider.draw(canvas);
            }
        }

        /**
         * True for any header. In a grid or vertical staggered grid, it is true where pos + 1 is a
         * multiple of spanCount, such as 2, 5 and 8 with three columns. In a horizontal staggered
         * grid, it is true for positions past the last full group of spanCount. Positions count
         * headers too, so the multiples follow adapter positions rather than columns.
         */
        private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (parent.getAdapter().getItemViewType(pos) == GalleryAdapters.SectionedAdapter.SECTION_TYPE) {
                return true;
            }
            if (layoutManager instanceof GridLayoutManager) {
                if (((pos + 1) % spanCount) == 0) {
                    return true;
                }
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    if (((pos + 1) % spanCount) == 0) {
                        return true;
                    }
                } else {
                    childCount = childCount - childCount % spanCount;

                    if (pos >= childCount)
                        return true;
                }
            }
            return false;
        }

        /**
         * For grids and vertical staggered grids, true from the first position of a trailing
         * partial group: with 7 rows and span 3, positions 6 and up. With span 1, as for headers,
         * childCount % 1 is 0 and no position qualifies. A horizontal staggered grid uses the pos
         * + 1 multiple test instead.
         */
        private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
            RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
            if (layoutManager instanceof GridLayoutManager) {

                if ((pos >= childCount - childCount % spanCount))
                    return true;
            } else if (layoutManager instanceof StaggeredGridLayoutManager) {
                int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
                if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                    if ((pos >= childCount - childCount % spanCount))
                        return true;
                } else {
                    if (((pos + 1) % spanCount) == 0) {

                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
            // childCount here is the adapter's item count, not the number of attached children.
            // isLastColumn is tested first, so when both tests apply an item gets only a right
            // offset. With 7 item rows and span 3, position 6 gets a right offset only, position 2
            // a bottom offset only, and position 1 both.
            int spanCount = getSpanCount(parent, itemPosition);
            int childCount = parent.getAdapter().getItemCount();
            if (isLastColumn(parent, itemPosition, spanCount, childCount)) {//如果是最后一行，则不需要绘制底部
                outRect.set(0, 0, divider.getIntrinsicWidth(), 0);
            } else if (isLastRow(parent, itemPosition, spanCount, childCount)) {//如果是最后一列，则不需要绘制右边
                outRect.set(0, 0, 0, divider.getIntrinsicHeight());
            } else {
                outRect.set(0, 0, divider.getIntrinsicWidth(), divider.getIntrinsicHeight());
            }
        }
    }

    /**
     * Shows a custom layout with a GIF image view, title, text and a button that dismisses the
     * dialog.
     */
    public static class GifGuideDialog extends Dialog implements View.OnClickListener {
        private final Context context;
        public GifGuideDialog(@NonNull Context context) {
            super(context, R.style.gigGuideTheme);
            this.context = context;
            initViews();
        }

        private GifImageView gifImageView;
        private TextView guideTitle, guideContent, guideButton;

        private void initViews() {
            View view = LayoutInflater.from(context).inflate(R.layout.gif_guide_dialog, null);
            gifImageView = view.findViewById(R.id.guide_imgview);
            guideTitle = view.findViewById(R.id.guide_title);
            guideContent = view.findViewById(R.id.guide_content);
            guideButton = view.findViewById(R.id.guide_button);
            guideButton.setOnClickListener(this);
            setContentView(view);
            // Back cancels the dialog, but touches outside it do not.
            setCancelable(true);
            setCanceledOnTouchOutside(false);
        }

        /**
         * Each view is null-checked because findViewById gives null when the layout lacks that id,
         * and values for missing views are ignored. image is a drawable resource id.
         */
        public void setContent(int image, String title, String content, String button) {
            if (gifImageView != null) {
                gifImageView.setImageResource(image);
            }
            if (guideTitle != null) {
                guideTitle.setText(title);
            }
            if (guideContent != null) {
                guideContent.setText(content);
            }
            if (guideButton != null) {
                guideButton.setText(button);
            }
        }

        @Override
        public void onClick(View v) {
            int i = v.getId();
            if (i == R.id.guide_button) {
                dismiss();
            }
        }

    }

    public static class BitmapSampling {

        /**
         * Instantiates the strategy's class by reflection, which needs a public no-argument
         * constructor. If that fails, or the class is not a ScaleCalculator, the error is printed
         * and a DefaultScaleCalculator is returned.
         */
        public static ScaleCalculator createCalculator(ScaleStrategy scaleStrategy) {

            try {
                return (ScaleCalculator) scaleStrategy.getClazz().newInstance();
            } catch (Throwable e) {

                e.printStackTrace();


            }
            return new DefaultScaleCalculator();
        }

        public static class DefaultScaleCalculator implements ScaleCalculator {
            /**
             * Decided once at class load: a maximum heap of at least 536,870,912 bytes (512 MiB)
             * counts as large.
             */
            private static boolean isLargeHeap = Runtime.getRuntime().maxMemory() >= 536870912;

            // 按屏幕档次与堆大小限制单张图片解码后的内存
            @Override
            public float calculateScale(int originalWidth, int originalHeight) {
                // maxP is the decoded size in bytes at four bytes per pixel. The result is how
                // many times that exceeds a budget chosen by screen class and heap, or 1 when it
                // fits. 4000 × 3000 is 48,000,000 bytes: a large screen with a large heap allows
                // 12,441,600, giving about 3.86, and without the large heap it allows 8,294,400,
                // giving about 5.79.
                float maxP = originalWidth * originalHeight * 4;

                if (isLargeScreen()) {
                    if (isLargeHeap) {
                        if (maxP > 1920 * 1080 * 4 * 1.5f) {
                            return maxP / (1920 * 1080 * 4 * 1.5f);
                        }
                    } else {
                        if (maxP > 1920 * 1080 * 4) {
                            return maxP / (1920 * 1080 * 4);
                        }
                    }
                } else if (isMediumScreen()) {
                    if (isLargeHeap) {
                        if (maxP > 1280 * 720 * 4 * 3) {
                            return maxP / (1280 * 720 * 4 * 3);
                        }
                    } else {
                        if (maxP > 1280 * 720 * 4 * 2) {
                            return maxP / (1280 * 720 * 4 * 2);
                        }
                    }
                } else {
                    if (isLargeHeap) {
                        // Smaller screens budget against their own size: a 480 × 800 screen allows
                        // 480 × 800 × 16 = 6,144,000 bytes with a large heap and 3,072,000
                        // without.
                        if (maxP > ScreenSize.screenWidth * ScreenSize.screenHeight * 4 * 4) {
                            return maxP / (ScreenSize.screenWidth * ScreenSize.screenHeight * 4 * 4);
                        }
                    } else {
                        if (maxP > ScreenSize.screenWidth * ScreenSize.screenHeight * 4 * 2.0f) {
                            return maxP / (ScreenSize.screenWidth * ScreenSize.screenHeight * 4 * 2.0f);
                        }
                    }

                }

                return 1;
            }

            private static boolean isMediumScreen() {
                // Thresholds are 70 percent of the named pixel counts, 645,120 pixels for medium
                // and 1,451,520 for large, so 720 × 1280 is medium and 1080 × 1920 is large.
                return (ScreenSize.screenWidth * ScreenSize.screenHeight) >= (1280 * 720 * 0.7);
            }

            private static boolean isLargeScreen() {
                return (ScreenSize.screenWidth * ScreenSize.screenHeight) >= (1920 * 1080 * 0.7);
            }
        }

        public enum ScaleStrategy {
            /**
             * Each constant carries the class that createCalculator instantiates; HIGH is the only
             * one and maps to DefaultScaleCalculator.
             */
            HIGH(DefaultScaleCalculator.class);

            private Class clazz;

            ScaleStrategy(Class cls) {
                clazz = cls;
            }

            public Class getClazz() {
                return clazz;
            }
        }
    }


    /**
     * Runs doInBackground on an executor and delivers the result through a static handler. execute
     * calls onPreExecute on the calling thread, and the FutureTask runs worker on a pool thread at
     * background priority. postResult then sends the result to InternalHandler, which calls
     * onPostExecute or onCancelledWithResult and marks the task FINISHED. An instance can be
     * executed only once.
     */
    public static abstract class AsyncTask<Params, Progress, Result> {

        /**
         * 线程池管理最大核心线程数
         */
        private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CpuCount.cpuCount - 1, 4));


        /**
         * 在线程池中管理的最大的线程数
         */
        private static final int MAXIMUM_POOL_SIZE = CpuCount.cpuCount * 2 + 1;

        private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {

            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(final Runnable r) {
                // Threads are numbered from 1 across both pools, since both use this factory and
                // its shared counter.
                return new Thread(r, "AsyncTask #" + count.getAndIncrement());
            }
        };

        /**
         * 等待执行的任务队列
         */
        private static final BlockingQueue<Runnable> POOL_WORK_QUEUE = new LinkedBlockingQueue<Runnable>(10);

        /**
         * 静态的并发线程池
         */
        public static final Executor THREAD_POOL_EXECUTOR;

        static {
            // Core size is max(2, min(CPUs − 1, 4)), so 4 with eight CPUs and 2 with two; the
            // maximum is 2 × CPUs + 1, so 17 with eight. Extra threads start only once the
            // ten-slot queue is full. When the queue is full and every thread is busy,
            // CallerRunsPolicy runs the task on the submitting thread.
            ThreadPoolExecutor executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30, TimeUnit.SECONDS, POOL_WORK_QUEUE, THREAD_FACTORY, new ThreadPoolExecutor.CallerRunsPolicy());
            // Core threads also stop after 30 idle seconds, so the pool can shrink to no threads.
            executor.allowCoreThreadTimeOut(true);
            THREAD_POOL_EXECUTOR = executor;
        }

        /**
         * 固定大小线程池，作为默认执行器
         */
        public static final Executor SERIAL_EXECUTOR = Executors.newFixedThreadPool(CpuCount.cpuCount + 1, THREAD_FACTORY);

        /**
         * Starts as SERIAL_EXECUTOR, a fixed pool of CPUs + 1 threads with an unbounded queue, so
         * tasks started with execute run in parallel up to that many.
         */
        private static volatile Executor sDefaultExecutor = SERIAL_EXECUTOR;

        /**
         * Created when the class loads, so it is bound to the looper of the thread that first
         * touches AsyncTask, and results are delivered on that thread. Handler's no-argument
         * constructor throws if that thread has no looper.
         */
        private static final InternalHandler sHandler = new InternalHandler();

        /**
         * 异步线程的执行状态
         */
        private volatile Status status = Status.PENDING;

        /**
         * finishTask reads this through isCancelled to choose between the cancelled callback and
         * onPostExecute.
         */
        private final AtomicBoolean cancelled = new AtomicBoolean();

        /**
         * Set when worker starts, and read by finish so that done does not post a second result
         * after worker has posted its own.
         */
        private final AtomicBoolean taskInvoked = new AtomicBoolean();

        private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {
            @Override
            public Result call() throws Exception {
                // Flagged before doInBackground runs, so a result posted from here is not posted
                // again from done.
                taskInvoked.set(true);
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                //noinspection unchecked
                return postResult(doInBackground(params));
            }
        };

        private final FutureTask<Result> future = new FutureTask<Result>(worker) {
            @Override
            protected void done() {
                try {
                    // done runs once the future completes, whether normally or by cancellation. A
                    // cancellation before worker started leaves taskInvoked false, so finish posts
                    // a null result and finishTask still runs; if worker did start, its own post
                    // stands.
                    finish(get());
                } catch (InterruptedException e) {
                    Log.w("AsyncTask", e);
                } catch (ExecutionException e) {
                    // A failure in doInBackground is rethrown on the pool thread, and no result
                    // is posted.
                    throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
                } catch (CancellationException e) {
                    finish(null);
                }
            }
        };

        private void finish(final Result result) {
            if (!taskInvoked.get()) {
                postResult(result);
            }
        }

        private Result postResult(final Result result) {
            // Message what 1 marks a result. The value is wrapped together with the task, so the
            // static handler knows which instance to finish.
            sHandler.obtainMessage(1, new AsyncResult<Result>(this, result)).sendToTarget();
            return result;
        }

        /**
         * Is cancelled boolean.
         *
         * @return the boolean
         */
        public final boolean isCancelled() {
            return cancelled.get();
        }

        /**
         * Get result.
         *
         * @return the result
         * @throws InterruptedException the InterruptedException
         * @throws ExecutionException   the ExecutionException
         */
        public final Result get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        /**
         * Execute async task.
         *
         * @param params the Params
         * @return the async task
         */
        public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
            // Uses sDefaultExecutor, which starts as the fixed pool.
            return executeOnExecutor(sDefaultExecutor, params);
        }

        /**
         * Execute on executor async task.
         *
         * @param exec   the exec
         * @param params the Params
         * @return the async task
         */
        public final AsyncTask<Params, Progress, Result> executeOnExecutor(Executor exec, Params... params) {
            // Only PENDING passes; RUNNING and FINISHED throw. Status becomes RUNNING before
            // onPreExecute, so a second execute from inside onPreExecute also throws.
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
                default:
            }
            status = Status.RUNNING;
            onPreExecute();
            // params must be stored before exec.execute, since a pool thread may call worker at
            // once.
            worker.params = params;
            exec.execute(future);
            return this;
        }

        private void finishTask(final Result result) {
            if (isCancelled()) {
                onCancelledWithResult(result);
            } else {
                onPostExecute(result);
            }
            // FINISHED is set after the callback, so code inside onPostExecute still sees RUNNING.
            status = Status.FINISHED;
        }

        /**
         * On cancelled with result.
         *
         * @param result the result
         */
        protected void onCancelledWithResult(Result result) {
            // By default the result is dropped and only onCancelled runs.
            onCancelled();
        }

        /**
         * On cancelled.
         */
        protected void onCancelled() {
        }

        /**
         * Do in background result.
         *
         * @param params the Params
         * @return the result
         */
        protected abstract Result doInBackground(Params... params);

        /**
         * On pre execute.
         */
        protected void onPreExecute() {
        }

        /**
         * On post execute.
         *
         * @param result the result
         */
        protected void onPostExecute(Result result) {
        }

        /**
         * On progress update.
         *
         * @param values the values
         */
        protected void onProgressUpdate(final Progress... values) {
        }

        /**
         * Counts entries of /sys/devices/system/cpu named cpu followed by a single digit, cpu0 to
         * cpu9, so at most ten are counted. If the listing fails, listFiles gives null, and the
         * resulting exception falls back to availableProcessors.
         */
        public static class CpuCount {
            public static int cpuCount = 1;

            static {
                try {
                    /**
                     * 获取CPU个数
                     */
                    File dir = new File("/sys/devices/system/cpu/");
                    File[] files = dir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(final File pathname) {
                            if (Pattern.matches("cpu[0-9]", pathname.getName())) {
                                return true;
                            }
                            return false;

                        }
                    });
                    cpuCount = files.length;
                } catch (final Exception e) {
                    e.printStackTrace();
                    cpuCount = Runtime.getRuntime().availableProcessors();
                }
            }
        }


        public static enum Status {
            PENDING,
            RUNNING,
            FINISHED,
        }

        /**
         * data is varargs, so one class carries both a single result and a progress array;
         * handleMessage reads data[0] for results.
         */
        private static class AsyncResult<Data> {
            final Data[] data;
            final AsyncTask task;

            AsyncResult(final AsyncTask task, final Data... data) {
                this.task = task;
                this.data = data;
            }
        }

        private static class InternalHandler extends Handler {
            @SuppressWarnings({"unchecked", "rawtypes"})
            @Override
            public void handleMessage(Message msg) {
                final AsyncResult result = (AsyncResult) msg.obj;
                // what 1 finishes the task with data[0], what 2 passes the whole array to
                // onProgressUpdate, and other codes are ignored.
                switch (msg.what) {
                    case 1:
                        result.task.finishTask(result.data[0]);
                        break;
                    case 2:
                        result.task.onProgressUpdate(result.data);
                        break;
                    default:
                }
            }
        }

        /**
         * params is written by executeOnExecutor before the FutureTask is submitted, and read by
         * call on the pool thread.
         */
        private static abstract class WorkerCallable<Params, Result> implements Callable<Result> {
            Params[] params;
        }
    }

    /**
     * Returns an area ratio: 1 keeps the size, and a larger value means the decoded pixel count
     * should be divided by it. loadBitmap turns it into sampling and density scaling.
     */
    public interface ScaleCalculator {
        float calculateScale(int width, int height);
    }


}
