/*
 * Keeps references to the views of one audio row and sends every tap and long press to
 * AudioBrowserAdapter. The adapter decides what happens from its own select mode, using the
 * section and item positions kept by GridViewHolder.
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

public class AudioItemHolder extends GridViewHolder implements View.OnLongClickListener, View.OnClickListener {
	final AudioBrowserAdapter owner;
	public AppImageButton checkButton;
	public ImageView thumbnail;
	public TextView nameView;
	public TextView sizeView;

	public AudioItemHolder(AudioBrowserAdapter owner, View v) {
		super(v);
		this.owner = owner;
		// The row is inflated with a null parent, so without these params it would have no width
		// or height rules; they make it full width and as tall as its content.
		v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		v.setOnClickListener(this);
		v.setOnLongClickListener(this);

		checkButton = (AppImageButton)v.findViewById(R.id.btnChecked);
		thumbnail = (ImageView)v.findViewById(R.id.imvAudioThumb);
		nameView = (TextView)v.findViewById(R.id.txvAudioName);
		sizeView = (TextView)v.findViewById(R.id.txvAudioSize);
	}

	@Override
	public boolean onLongClick(View v) {
		owner.onChildLongClick(itemView, checkButton, sectionPosition, itemPosition);
		// Consuming the long press keeps Android from also firing onClick for the same gesture.
		return true;
	}

	@Override
	public void onClick(View v) {
		owner.onChildClick(itemView, checkButton, sectionPosition, itemPosition);
	}
}
