/*
 * Callback for DeleteLogsDialog; deleteFile is true when the file option was chosen.
 */
package com.evrarel.shareplus.sections.logs.dialog;

public interface DeleteOptionListener {
    void onDeleteOptionSelected(boolean deleteFile);
}
