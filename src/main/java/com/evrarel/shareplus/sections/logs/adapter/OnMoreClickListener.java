/*
 * Callback that receives the index of the section whose more button was tapped.
 */
package com.evrarel.shareplus.sections.logs.adapter;

public interface OnMoreClickListener {
    void onMoreClick(int section);
}
