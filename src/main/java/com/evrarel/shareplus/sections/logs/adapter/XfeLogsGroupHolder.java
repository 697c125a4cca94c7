/*
 * Holds an XfeLogsAdapter section header and sends more-button taps, with the header's section
 * index, to the adapter's listener.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class XfeLogsGroupHolder extends GridViewHolder implements View.OnClickListener {

    public ImageView markView;
    public TextView titleView;
    public TextView timeView;
    public AppImageButton moreButton;

    final XfeLogsAdapter adapter;
    public XfeLogsGroupHolder(XfeLogsAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The header view comes from an inflate with no parent, so its width and height params are
        // set here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        markView = (ImageView)itemView.findViewById(R.id.imvMark);
        titleView = (TextView)itemView.findViewById(R.id.txvTitle);
        timeView = (TextView)itemView.findViewById(R.id.txvTime);
        moreButton = (AppImageButton)itemView.findViewById(R.id.btnMore);
        moreButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps are dropped while no listener has been set through setListener.
        if(adapter.listener == null) return;
        // sectionPosition is the header's index into the adapter's groups, as getGroup and
        // removeGroup expect.
        adapter.listener.onMoreClick(sectionPosition);
    }
}
