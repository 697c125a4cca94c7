/*
 * Routes an item view's click and long click to the shared listener interfaces. The lambdas read
 * the position field when the event fires, so a holder rebound to another row reports the new
 * value without registering again.
 */
package com.evrarel.shareplus.widgets.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that remembers its position in a flat list, set by ClickableAdapter on every bind.
 */
public class ListItemViewHolder extends RecyclerView.ViewHolder {
    protected int position;

    public ListItemViewHolder(View itemView) {
        super(itemView);
    }

    public int getItemPosition() {
        return position;
    }

    public int getItemIndex() {
        return position;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemView.setOnClickListener(v -> listener.onItemClick(itemView, position));
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(itemView, position);
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
    }
}
