/*
 * Receives the index of the tapped menu row in MainMenuView, from 0 (settings) to 5 (Google).
 */
package com.evrarel.shareplus.sections.main.view;

public interface OnNavItemSelectedListener {

    void onItemSelected(int index);
}
