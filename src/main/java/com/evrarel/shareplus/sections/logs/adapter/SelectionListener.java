/*
 * Callback that BrowserAdapter calls with the new selection size after each toggle, select-all or
 * reload.
 */
package com.evrarel.shareplus.sections.logs.adapter;

public interface SelectionListener {
	void onSelectionCountChanged(int count);
}
