package com.evrarel.shareplus.widgets.recyclerview;

import android.view.View;

/**
 * Long-click callback for an item of a flat list; the position is the adapter position.
 */
public interface OnItemLongClickListener {
    void onItemLongClick(View v, int position);
}
