/*
 * Holds the views of one app row and forwards clicks on the whole row to AppBrowserAdapter. The
 * adapter decides from its own select mode whether a tap opens the item or toggles its check mark.
 * The sectionPosition and itemPosition it passes come from GridViewHolder.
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

public class AppItemHolder extends GridViewHolder implements View.OnLongClickListener, View.OnClickListener {
	final AppBrowserAdapter owner;
	public AppImageButton checkButton;
	public ImageView icon;
	public TextView nameView;
	public TextView sizeView;

	public AppItemHolder(AppBrowserAdapter owner, View v) {
		super(v);
		this.owner = owner;
		// The row is inflated with a null parent, so it has no layout params of its own; this
		// makes it span the full width and wrap its height.
		v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);

		checkButton = (AppImageButton)v.findViewById(R.id.btnChecked);
		icon = (ImageView)v.findViewById(R.id.imvAppThumb);
		nameView = (TextView)v.findViewById(R.id.txvAppName);
		sizeView = (TextView)v.findViewById(R.id.txvAppSize);
	}

	@Override
	public boolean onLongClick(View v) {
		owner.onChildLongClick(itemView, checkButton, sectionPosition, itemPosition);
		// Returning true consumes the long press, so Android does not also deliver a click for the
		// same touch.
		return true;
	}

	@Override
	public void onClick(View v) {
		owner.onChildClick(itemView, checkButton, sectionPosition, itemPosition);
	}
}
