/*
 * Callbacks for XfeMessage changes: added, removed, updated and changed notifications, each given
 * the affected message.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.database.table.XfeMessage;

public interface XfeListener {
    public void onMessageAdded(XfeMessage xfeMessage);
    public void onMessageRemoved(XfeMessage xfeMessage);
    public void onMessageUpdated(XfeMessage xfeMessage);
    public void onMessageChanged(XfeMessage xfeMessage);
}
