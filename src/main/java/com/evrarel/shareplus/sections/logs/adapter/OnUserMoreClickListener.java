/*
 * Receives the index of the section whose more button was pressed.
 */
package com.evrarel.shareplus.sections.logs.adapter;

public interface OnUserMoreClickListener {
    void onMoreClick(int section);
}
