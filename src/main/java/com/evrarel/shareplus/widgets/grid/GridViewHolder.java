package com.evrarel.shareplus.widgets.grid;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that remembers its section and item index, set by GridSectionAdapter on every bind.
 */
public class GridViewHolder extends RecyclerView.ViewHolder {
    protected int sectionPosition;
    protected int itemPosition;

    public GridViewHolder(View itemView) {
        super(itemView);
    }

    protected void bindClickListener(ItemClickListener listener) {
        // A plain click is always reported as a header click, even for item holders.
        itemView.setOnClickListener(v -> listener.onHeaderClick(itemView, sectionPosition));
    }

    protected void bindLongClickListener(ItemLongClickListener listener) {
        itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(itemView, sectionPosition, itemPosition);
            return true;
        });
    }
}
