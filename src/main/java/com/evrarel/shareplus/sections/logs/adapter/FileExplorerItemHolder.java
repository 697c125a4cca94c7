/*
 * Binds the views of one folder entry and turns taps and long presses into calls on
 * FileExplorerAdapter. It reads the adapter's selectable and selectMode flags to choose between
 * opening the entry and toggling its check mark. The entry's position comes from getItemIndex of
 * ListItemViewHolder.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class FileExplorerItemHolder extends ListItemViewHolder implements View.OnLongClickListener, View.OnClickListener {
	final FileExplorerAdapter owner;
	public ImageView thumbnail;
	public AppImageButton checkButton;
	public TextView nameView;
	public TextView sizeView;

	public FileExplorerItemHolder(FileExplorerAdapter owner, View v) {
		super(v);
		this.owner = owner;
		// Inflated with a null parent, the row has no layout params; these make it full width and
		// wrap its height.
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
		// The long press is consumed in every case, so no click follows it, even when it does
		// nothing.
		if(!owner.selectable)return true;
		if(owner.selectMode)return true;

		// Outside select mode the long-press hook runs first and the pressed entry is then
		// selected.
		owner.onItemLongClick(itemView, getItemIndex());
		owner.toggleSelection(checkButton, getItemIndex());
		return true;
	}

	@Override
	public void onClick(View v) {
		// A list that cannot select behaves like plain navigation, whatever selectMode holds.
		if(!owner.selectable) {
			owner.onItemClick(itemView, getItemIndex());
			return;
		}

		if(!owner.selectMode) {
			owner.onItemClick(itemView, getItemIndex());
		} else {
			owner.toggleSelection(checkButton, getItemIndex());
		}
	}
}
