/*
 * Callback for cancel and retry taps on a received file tile.
 */
package com.evrarel.shareplus.sections.group.members;

import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;

public interface GroupXfeActionListener {
    void onRetry(XfeMessage msg, FileInfo fi);
    void onCancel(XfeMessage msg, FileInfo fi);
}
