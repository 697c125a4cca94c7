/*
 * Holds the thumbnail and check button of one image cell and forwards taps and long presses to
 * ImageBrowserAdapter. The adapter uses the section and item positions from GridViewHolder to open
 * or toggle the image. The thumbnail is sized once here from the side length the adapter computed
 * at construction.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class ImageItemHolder extends GridViewHolder implements View.OnLongClickListener, View.OnClickListener {
	final ImageBrowserAdapter owner;
	AppImageButton checkButton;
	ImageView thumbnail;

	public ImageItemHolder(ImageBrowserAdapter owner, View v) {
		super(v);
		this.owner = owner;
		// The cell is inflated with a null parent, so it gets its width and height rules here.
		v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);

		thumbnail = (ImageView)v.findViewById(R.id.imvImageThumb);
		checkButton = (AppImageButton)v.findViewById(R.id.btnChecked);
		// A square of the adapter's thumbnailSize, so four cells and their margins fill the screen
		// width; FrameLayout params assume the thumbnail's parent is a FrameLayout.
		thumbnail.setLayoutParams(new FrameLayout.LayoutParams(owner.thumbnailSize, owner.thumbnailSize));
	}

	@Override
	public boolean onLongClick(View v) {
		owner.onChildLongClick(itemView, checkButton, sectionPosition, itemPosition);
		// Consuming the long press stops a click from following it.
		return true;
	}

	@Override
	public void onClick(View v) {
		owner.onChildClick(itemView, checkButton, sectionPosition, itemPosition);
	}
}
