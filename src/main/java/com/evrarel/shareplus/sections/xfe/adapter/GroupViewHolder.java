/*
 * Holds the views of one section header: the time, the send or receive mark and the speed text.
 * FileTransferAdapter fills them in onBindHeaderViewHolder and updates the speed directly in
 * updateProgress.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class GroupViewHolder extends GridViewHolder {

    final FileTransferAdapter adapter;

    public TextView timeText;
    public ImageView markImage;
    public TextView speedText;

    public GroupViewHolder(FileTransferAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // The header is inflated without a parent, so it gets full-width layout params here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        timeText = (TextView) itemView.findViewById(R.id.txvTime);
        markImage = (ImageView) itemView.findViewById(R.id.imvMark);
        speedText = (TextView) itemView.findViewById(R.id.txvSpeed);
    }

}
