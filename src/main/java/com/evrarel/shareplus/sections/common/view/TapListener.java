/*
 * Forwards a single tap on a ZoomImageView to its image click listener, passing the inner
 * ImageView. With no listener set, the tap is still reported as consumed.
 */
package com.evrarel.shareplus.sections.common.view;

import android.view.GestureDetector;
import android.view.MotionEvent;

class TapListener extends GestureDetector.SimpleOnGestureListener {
    final ZoomImageView zoomView;

    TapListener(ZoomImageView view) {
        this.zoomView = view;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        if (this.zoomView.imageClickListener != null) {
            this.zoomView.imageClickListener.onImageClick(this.zoomView.imageView);
        }
        return true;
    }
}
