/*
 * Receives header clicks with a section index, and item clicks with both section and item indices.
 */
package com.evrarel.shareplus.widgets.grid;

import android.view.View;

public interface ItemClickListener {
    void onHeaderClick(View headerView, int sectionIndex);
    void onItemClick(View itemView, int sectionIndex, int itemIndex);
}
