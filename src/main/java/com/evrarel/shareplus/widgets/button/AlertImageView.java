/*
 * Shows an icon centred in a frame with a small round count badge pinned to its top-end corner,
 * the icon and its size coming from XML attributes. The three-argument constructor builds both
 * children; the image setters change only the icon, and setNumber changes only the badge text. The
 * reported width is the frame's measured width plus its horizontal padding.
 */
package com.evrarel.shareplus.widgets.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;

public class AlertImageView extends FrameLayout {

    protected ImageView imageView;
    protected TextView badgeView;

    public AlertImageView(Context context) {
        super(context);
    }

    public AlertImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlertImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The drawable and the size are copied out first because the array is recycled right after
        // and cannot be read again.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AlertImageView, defStyleAttr, 0);
        // The icon size is in pixels; 0 means unset and makes the image wrap its content.
        int size = typedArray.getDimensionPixelSize(R.styleable.AlertImageView_aiv_iconSize, 0);
        Drawable drawable = typedArray.getDrawable(R.styleable.AlertImageView_aiv_icon);
        typedArray.recycle();

        imageView = new ImageView(getContext());
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        // Both branches centre the image and differ only in size; for example, an icon size of
        // 24dp at density 2 gives a 48 by 48 px image.
        if (size == 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER;
            addView(imageView, lp);
        } else {
            LayoutParams lp = new LayoutParams(size, size);
            lp.gravity = Gravity.CENTER;
            addView(imageView, lp);
        }

        // The badge is added after the image, so the frame draws it on top of the icon.
        badgeView = new TextView(getContext());
        badgeView.setGravity(Gravity.CENTER);
        badgeView.setTextColor(ContextCompat.getColor(getContext(), R.color.text_white_std));
        // The size is given in dp, so it does not follow the user's font scale.
        badgeView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
        badgeView.setBackgroundResource(R.drawable.bg_alert_circle_red);
        // The same dimension sets both the width and the height, so the badge area is square.
        int badgeSize = getResources().getDimensionPixelSize(R.dimen.alert_image_text_size);

        LayoutParams lp = new LayoutParams(badgeSize, badgeSize);
        lp.gravity = Gravity.TOP | Gravity.END;
        addView(badgeView, lp);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is raised by the left and right padding after the frame has measured itself;
        // 48 px measured with 8 px of padding per side reports 64 px. The height is kept as
        // measured.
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

    public void setImageResource(@DrawableRes int resId) {
        imageView.setImageResource(resId);
    }

    /**
     * Counts above 99 become "99+" (150 shows "99+", 99 shows "99"). Other values, including 0 and
     * negatives, are shown as plain digits, and nothing here hides the badge.
     */
    public void setNumber(int notiNum) {
        if (notiNum > 99) {
            badgeView.setText("99+");
        } else {
            badgeView.setText(String.valueOf(notiNum));
        }
    }
}
