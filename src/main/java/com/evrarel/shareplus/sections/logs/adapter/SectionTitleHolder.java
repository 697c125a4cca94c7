/*
 * Holds the text view of a date section header and gives it full-width, content-height layout
 * params; BrowserAdapter writes the header text into it when binding.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class SectionTitleHolder  extends GridViewHolder {
	final BrowserAdapter owner;
	public TextView timeView;

	public SectionTitleHolder(BrowserAdapter owner, View v) {
		super(v);
		this.owner = owner;
		v.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		timeView = (TextView)v.findViewById(R.id.txvTime);
	}

}
