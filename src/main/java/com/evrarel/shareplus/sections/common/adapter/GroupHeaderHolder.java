/*
 * Holds a section header's title, count detail, group picture, expand arrow and divider, which
 * GroupedFileAdapter fills in onBindHeaderViewHolder. Header clicks go to the listener bound from
 * asSectionAdapter().
 */
package com.evrarel.shareplus.sections.common.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class GroupHeaderHolder extends GridViewHolder {
    final GroupedFileAdapter adapter;
    public TextView title;
    public TextView detail;
    public ImageView groupPic;
    public ImageView arrow;
    public ImageView divider;

    public GroupHeaderHolder(GroupedFileAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // The header is inflated without a parent, so full-width, content-height params are set
        // here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        bindClickListener(adapter.asSectionAdapter());

        title = (TextView) itemView.findViewById(R.id.txvTitle);
        detail = (TextView) itemView.findViewById(R.id.txvDetail);
        groupPic = (ImageView) itemView.findViewById(R.id.imvGroupPic);
        arrow = (ImageView) itemView.findViewById(R.id.imvArrow);
        divider = (ImageView) itemView.findViewById(R.id.divider);
    }
}
