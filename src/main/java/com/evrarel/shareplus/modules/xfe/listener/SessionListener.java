/*
 * Callbacks for a transfer session's lifecycle: ready, error code, the peer stopping (102) or
 * resuming (101) one file, and the channel closed.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.store.model.FileInfo;

public interface SessionListener {
    public void onTransferError(int code);
    public void onTransferReady();
    public void onChannelClosed();
    public void onResumeTransfer(FileInfo fileInfo);
    public void onCancelTransfer(FileInfo fileInfo);
}
