/*
 * Holds the views of one row shown by FileBrowserAdapter and forwards taps and long presses on the
 * whole row to the adapter's onChildClick and onChildLongClick. It passes the check button so the
 * adapter can mark it, along with the section and item positions kept by GridViewHolder.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class FileItemHolder extends GridViewHolder implements View.OnLongClickListener, View.OnClickListener {
	final FileBrowserAdapter owner;
	public ImageView thumbnail;
	public AppImageButton checkButton;
	public TextView nameView;
	public TextView sizeView;

	public FileItemHolder(FileBrowserAdapter owner, View v) {
		super(v);
		this.owner = owner;
		// The row comes with no layout params when inflated with a null parent; this sets full
		// width and content height.
		v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);

		thumbnail = (ImageView)v.findViewById(R.id.imvFileThumb);
		checkButton = (AppImageButton)v.findViewById(R.id.btnChecked);
		nameView = (TextView)v.findViewById(R.id.txvFileName);
		sizeView = (TextView)v.findViewById(R.id.txvFileSize);
	}

	@Override
	public boolean onLongClick(View v) {
		owner.onChildLongClick(itemView, checkButton, sectionPosition, itemPosition);
		// Returning true marks the long press as handled, so Android sends no click for the same
		// touch.
		return true;
	}

	@Override
	public void onClick(View v) {
		owner.onChildClick(itemView, checkButton, sectionPosition, itemPosition);
	}
}
