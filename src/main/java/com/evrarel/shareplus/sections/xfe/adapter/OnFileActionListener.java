/*
 * Receives status button toggles from ChildViewHolder: onFileStopped when status 0 becomes 2,
 * onFileResumed for the reverse.
 */
package com.evrarel.shareplus.sections.xfe.adapter;

import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;

public interface OnFileActionListener {

    void onFileStopped(XfeMessage xfeMessage, FileInfo item);
    void onFileResumed(XfeMessage xfeMessage, FileInfo item);

}
