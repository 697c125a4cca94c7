/*
 * View holder that remembers the section and item index from its last bind, which
 * GridSectionAdapter.onBindViewHolder sets, and reports clicks with those indices.
 */
package com.evrarel.shareplus.widgets.grid;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridViewHolder extends RecyclerView.ViewHolder {
    protected int sectionPosition;
    protected int itemPosition;

    public GridViewHolder(View itemView) {
        super(itemView);
    }

    protected void bindClickListener(ItemClickListener listener) {
        // Header holders (view type 7771) report a header click, item holders an item click.
        itemView.setOnClickListener(v -> {
            if (getItemViewType() == 7771) listener.onHeaderClick(itemView, sectionPosition);
            else listener.onItemClick(itemView, sectionPosition, itemPosition);
        });
    }

    protected void bindLongClickListener(ItemLongClickListener listener) {
        // Reports an item long click with whatever indices were last bound, and returns true so
        // the press is consumed.
        itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(itemView, sectionPosition, itemPosition);
            return true;
        });
    }
}
