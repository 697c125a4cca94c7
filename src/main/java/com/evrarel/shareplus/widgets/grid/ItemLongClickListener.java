/*
 * Receives long presses on grid rows with their section and item indices.
 */
package com.evrarel.shareplus.widgets.grid;

import android.view.View;

public interface ItemLongClickListener {
    void onItemLongClick(View itemView, int sectionIndex, int itemIndex);
}
