/*
 * Holds the views of one category cell and sizes its frame to the width its CategoryAdapter
 * computed.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.recyclerview.ListItemViewHolder;

public class CategoryHolder extends ListItemViewHolder {

    public View frameView;
    public ImageView imageView;
    public TextView titleView;
    public TextView countView;

    final CategoryAdapter adapter;
    public CategoryHolder(CategoryAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;

        // The view was inflated with no parent, so it has no RecyclerView layout params. This line
        // gives it full width and content height.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        setOnItemClickListener(adapter.self());

        frameView = itemView.findViewById(R.id.vgItemFrame);
        imageView = (ImageView)itemView.findViewById(R.id.imvImage);
        titleView = (TextView)itemView.findViewById(R.id.txvTitle);
        countView = (TextView)itemView.findViewById(R.id.txvCount);

        // The cast requires the frame's parent in the layout to be a FrameLayout. Any other parent
        // throws ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)frameView.getLayoutParams();
        params.width = adapter.itemWidth;
        frameView.setLayoutParams(params);

    }
}
