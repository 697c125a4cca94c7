/*
 * Applies pinch gestures to a ZoomImageView. Each step multiplies the view's shared scale by the
 * gesture's factor, clamps it, and sets the result as the inner image's X and Y scale. Example: at
 * 3.0, a factor of 1.5 gives 4.5, stored as 3.5.
 */
package com.evrarel.shareplus.sections.common.view;

import android.support.v4.view.ViewCompat;
import android.view.ScaleGestureDetector;

class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final ZoomImageView zoomView;

    ScaleListener(ZoomImageView view) {
        this.zoomView = view;
    }

    @Override
    public boolean onScale(ScaleGestureDetector scaleGestureDetector) {
        this.zoomView.scale *= scaleGestureDetector.getScaleFactor();
        // keep the zoom between 0.25x and 3.5x
        this.zoomView.scale = Math.max(0.25f, Math.min(this.zoomView.scale, 3.5f));
        ViewCompat.setScaleX(this.zoomView.imageView, this.zoomView.scale);
        ViewCompat.setScaleY(this.zoomView.imageView, this.zoomView.scale);
        return true;
    }
}
