/*
 * Holds one video cell and forwards its taps and long presses to VideoBrowserAdapter, along with
 * the cell's section and item positions and its check button.
 */
package com.evrarel.shareplus.sections.logs.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.button.AppImageButton;
import com.evrarel.shareplus.widgets.grid.GridViewHolder;

public class VideoHolder extends GridViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public ImageView thumbView;
    public TextView nameView;
    public TextView sizeView;
    public AppImageButton checkButton;

    final VideoBrowserAdapter adapter;
    public VideoHolder(VideoBrowserAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        // The cell was inflated with no parent, so it is given full width and content height here.
        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);

        thumbView = (ImageView)itemView.findViewById(R.id.imvVideoThumb);
        nameView = (TextView)itemView.findViewById(R.id.txvVideoName);
        sizeView = (TextView)itemView.findViewById(R.id.txvVideoSize);
        checkButton = (AppImageButton)itemView.findViewById(R.id.btnChecked);
    }

    @Override
    public void onClick(View v) {
        // Selection and opening are decided by the adapter's onChildClick. The holder only
        // supplies where the tap happened.
        adapter.onChildClick(itemView, checkButton, sectionPosition, itemPosition);
    }

    @Override
    public boolean onLongClick(View v) {
        adapter.onChildLongClick(itemView, checkButton, sectionPosition, itemPosition);
        // Returning true consumes the long press, so no ordinary click fires when the finger
        // lifts.
        return true;
    }
}
