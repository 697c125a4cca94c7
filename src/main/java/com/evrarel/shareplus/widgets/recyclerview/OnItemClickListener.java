package com.evrarel.shareplus.widgets.recyclerview;

import android.view.View;

/**
 * Click callback for an item of a flat list; the position is the adapter position.
 */
public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
