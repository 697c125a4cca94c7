/*
 * A vertical button that stacks an icon above a centred label, both set from XML attributes. The
 * three-argument constructor, reached from the other two, adds the image first so that it sits
 * above the text. The setters later replace the icon or the text, and getTextView hands out the
 * label for any other styling.
 */
package com.evrarel.shareplus.widgets.button;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrarel.shareplus.R;

public class AppImageTextButton extends LinearLayout {

    protected ImageView imageView;
    protected TextView textView;

    /**
     * Builds the children with no attributes: no image, no text, the default text colour.
     */
    public AppImageTextButton(Context context) {
        this(context, null);
    }

    public AppImageTextButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppImageTextButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Children run from top to bottom, and the group centres them as a block in both
        // directions.
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AppImageTextButton, defStyleAttr, 0);
        Drawable drawable = typedArray.getDrawable(R.styleable.AppImageTextButton_aitb_icon);
        // This is 0 when unset, which leaves the image at its own size.
        int size = typedArray.getDimensionPixelSize(R.styleable.AppImageTextButton_aitb_iconSize, 0);
        String text = typedArray.getString(R.styleable.AppImageTextButton_aitb_text);
        // This is null when unset, and the label then keeps the TextView's default colour.
        ColorStateList textColor = typedArray.getColorStateList(R.styleable.AppImageTextButton_aitb_textColor);
        // The value is already in pixels, so it is applied below with the pixel unit to avoid
        // scaling it by density a second time; it is 0 when unset.
        int textSize = typedArray.getDimensionPixelSize(R.styleable.AppImageTextButton_aitb_textSize, 0);
        int textTopMargin = typedArray.getDimensionPixelSize(R.styleable.AppImageTextButton_aitb_textTopMargin, 0);
        typedArray.recycle();

        imageView = new ImageView(getContext());
        if (drawable != null) {
            imageView.setImageDrawable(drawable);
        }

        // Only the image size differs between the branches; either way the image is centred
        // horizontally in the column.
        if (size == 0) {
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            addView(imageView, lp);
        } else {
            LayoutParams lp = new LayoutParams(size, size);
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            addView(imageView, lp);
        }

        textView = new TextView(getContext());
        // A missing text attribute gives null, which shows an empty label.
        textView.setText(text);
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        textView.setGravity(Gravity.CENTER);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        // The text top margin attribute sets the gap above the text, i.e. the space between image and label.
        lp.topMargin = textTopMargin;
        addView(textView, lp);
    }

    /**
     * Returns the label itself, so changes made through it alter this button directly.
     */
    public TextView getTextView() {
        return textView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is the measured width plus both horizontal paddings, so 60 px with 6 px per
        // side gives 72 px. The height stays as measured.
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
     * Takes a string resource id; the CharSequence overload takes literal text.
     */
    public void setText(int resId) {
        textView.setText(resId);
    }

    public void setText(CharSequence text) {
        textView.setText(text);
    }
}
