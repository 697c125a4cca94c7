/*
 * The dispatch methods go through onItemClick and onItemLongClick, which a subclass can override,
 * and those forward to the listener if one is set. onBindViewHolder records the bound position in
 * list item holders.
 */
package com.evrarel.shareplus.widgets.recyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Flat list adapter that passes item clicks and long clicks from its holders to the listeners set
 * on it.
 */
public abstract class ClickableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements OnItemClickListener, OnItemLongClickListener {
    protected OnItemClickListener clickListener;
    protected OnItemLongClickListener longClickListener;

    public ClickableAdapter() {
    }

    public ClickableAdapter self() {
        return this;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    /**
     * Goes through the overridable handler rather than straight to the listener, so a subclass
     * sees every click first.
     */
    public void dispatchItemClick(View v, int position) {
        onItemClick(v, position);
    }

    public void dispatchItemLongClick(View v, int position) {
        onItemLongClick(v, position);
    }

    @Override
    public void onItemClick(View v, int position) {
        // With no listener set, the event is dropped.
        if (clickListener == null) return;
        clickListener.onItemClick(v, position);
    }

    @Override
    public void onItemLongClick(View v, int position) {
        if (longClickListener == null) return;
        longClickListener.onItemLongClick(v, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Subclasses that override binding need to call this to keep the holder's position
        // current.
        if (holder instanceof ListItemViewHolder) {
            ((ListItemViewHolder) holder).position = position;
        }
    }
}
