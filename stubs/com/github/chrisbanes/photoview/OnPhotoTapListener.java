// Stand-in for the PhotoView library's tap listener: the library is not served here, so this
// package is rewritten from the calls SexyView makes.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

/**
 * Hears a single tap that lands inside the displayed image.
 */
public interface OnPhotoTapListener {
    /**
     * @param view the tapped view
     * @param x    the tap's position as a fraction (0..1) of the displayed image's width
     * @param y    the tap's position as a fraction (0..1) of the displayed image's height
     */
    void onPhotoTap(ImageView view, float x, float y);
}
