/*
 * A frame that shows a single icon read from XML attributes, either centred or pinned to the
 * bottom-end corner, and passes its selected state down to the icon. The three-argument
 * constructor builds the image, and the setters replace only its picture.
 */
package com.evrarel.shareplus.widgets.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrarel.shareplus.R;

public class AppImageButton extends FrameLayout {

    protected ImageView imageView;

    public AppImageButton(Context context) {
        super(context);
    }

    public AppImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppImageButton, defStyleAttr, 0);
        // This is 0 when the size attribute is missing, which makes the image wrap its content.
        int size = typedArray.getDimensionPixelSize(R.styleable.AppImageButton_aib_iconSize, 0);
        // Only 1 selects the bottom-end corner; 0 (the default) and any other value centre the
        // image.
        int position = typedArray.getInteger(R.styleable.AppImageButton_aib_position, 0);
        Drawable drawable = typedArray.getDrawable(R.styleable.AppImageButton_aib_icon);
        typedArray.recycle();

        imageView = new ImageView(getContext());
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        // Both branches choose gravity the same way and differ only in whether the image gets a
        // fixed square size.
        if (size == 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            if (position == 1) {
                lp.gravity = Gravity.BOTTOM | Gravity.END;
            } else {
                lp.gravity = Gravity.CENTER;
            }
            addView(imageView, lp);
        } else {
            LayoutParams lp = new LayoutParams(size, size);
            if (position == 1) {
                lp.gravity = Gravity.BOTTOM | Gravity.END;
            } else {
                lp.gravity = Gravity.CENTER;
            }
            addView(imageView, lp);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Reports the measured width plus the left and right padding, so 40 px with 4 px per side
        // becomes 48 px. The height is left as measured.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth() + getPaddingLeft() + getPaddingRight();
        int height = getMeasuredHeight();
        setMeasuredDimension(width, height);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
    }

    public void setImageDrawable(Drawable drawable) {
        imageView.setImageDrawable(drawable);
    }

    public void setImageResource(int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Copies the state to the image so that a state-list drawable on it matches the button's
     * selection.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        imageView.setSelected(selected);
    }
}
