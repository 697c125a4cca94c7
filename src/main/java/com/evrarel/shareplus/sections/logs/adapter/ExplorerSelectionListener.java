/*
 * Callback that receives the new number of selected entries each time a file list's selection
 * changes.
 */
package com.evrarel.shareplus.sections.logs.adapter;

public interface ExplorerSelectionListener {
	void onSelectionCountChanged(int count);
}
