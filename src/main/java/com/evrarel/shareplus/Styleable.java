package com.evrarel.shareplus;

/**
 * Attribute arrays of the custom widgets, in the index order the widgets read them.
 */
public final class Styleable {
    public static final int[] AlertImageView = R.styleable.AlertImageView;
    public static final int[] AppImageButton = R.styleable.AppImageButton;
    public static final int[] AppImageTextButton = R.styleable.AppImageTextButton;
}
