/*
 * Callbacks for a file-batch record: received from a peer, being sent, sent, or failed to send.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.database.table.XfeMessage;

public interface XfeListener {
    public void onRecordReceived(XfeMessage xfeMessage);
    public void onRecordSending(XfeMessage xfeMessage);
    public void onRecordSent(XfeMessage xfeMessage);
    public void onRecordFailed(XfeMessage xfeMessage);
}
