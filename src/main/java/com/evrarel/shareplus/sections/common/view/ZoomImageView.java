/*
 * A frame holding one centred ImageView that can be pinch-zoomed and tapped. Every touch goes to a
 * tap detector and then a scale detector. TapListener and ScaleListener read and write this view's
 * package-private imageView and scale fields directly. setImageUri loads the image through
 * ImageHelper, and setViewPager registers a page listener built around this view.
 */
package com.evrarel.shareplus.sections.common.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrarel.shareplus.helper.ImageHelper;

public class ZoomImageView extends FrameLayout {

    public ImageClickListener imageClickListener;
    /**
     * Field initialisers run after the superclass constructor and before the constructor body, so
     * imageView and both detectors exist when the body adds the image.
     */
    ImageView imageView = new ImageView(getContext());
    protected GestureDetector gestureDetector = new GestureDetector(getContext(), new TapListener(this));
    /**
     * Current zoom factor; 1.0 is unscaled, and only ScaleListener changes it.
     */
    float scale = 1.0f;
    protected ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleListener(this));

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public ZoomImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(this.imageView, layoutParams);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        this.gestureDetector.onTouchEvent(motionEvent);
        // The tap detector's result is discarded; the scale detector's result becomes this view's
        // answer on whether it handled the event.
        return this.scaleDetector.onTouchEvent(motionEvent);
    }

    public void setImageUri(String imageUri) {
        ImageHelper.displayDefaultImage(imageUri, this.imageView);
    }

    public void setOnImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new FileScrollPageListener(this));
    }
}
