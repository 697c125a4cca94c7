package com.evrarel.shareplus.sections.common.view;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;

/**
 * Resets the zoom of a ZoomImageView when its pager moves to another page.
 */
class FileScrollPageListener extends ViewPager.SimpleOnPageChangeListener {
    final ZoomImageView zoomView;

    FileScrollPageListener(ZoomImageView view) {
        this.zoomView = view;
    }

    @Override
    public void onPageSelected(int position) {
        zoomView.scale = 1.0f;
        ViewCompat.setScaleX(zoomView.imageView, 1.0f);
        ViewCompat.setScaleY(zoomView.imageView, 1.0f);
    }
}
