/*
 * Callback for a single tap on a ZoomImageView, passing its inner ImageView.
 */
package com.evrarel.shareplus.sections.common.view;

import android.widget.ImageView;

public interface ImageClickListener {
    void onImageClick(ImageView imageView);
}
