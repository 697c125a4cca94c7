/*
 * Receives status button toggles from ChildViewHolder: onFileRequested when status 0 becomes 2,
 * onFileCancelled for the reverse.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;

public interface OnFileActionListener {

    void onFileRequested(XfeMessage xfeMessage, FileInfo item);
    void onFileCancelled(XfeMessage xfeMessage, FileInfo item);

}
