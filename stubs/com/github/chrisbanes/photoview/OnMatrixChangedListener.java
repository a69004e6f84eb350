// Stand-in for the PhotoView library's matrix listener: the library is not served here, so this
// package is rewritten from the calls SexyView makes.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

/**
 * Hears every change of a PhotoView's image matrix: fit, zoom and pan.
 */
public interface OnMatrixChangedListener {
    /**
     * @param rect the drawable's bounds mapped through the new matrix, in the view's content
     *             coordinates
     */
    void onMatrixChanged(RectF rect);
}
