/*
 * Implements SessionListener with every callback left empty, so an instance ignores all transfer
 * events and a subclass overrides only those it handles.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.store.model.FileInfo;

public class ConnectStateListener implements SessionListener {
    @Override
    public void onTransferError(int code) {

    }

    @Override
    public void onTransferReady() {

    }

    @Override
    public void onChannelClosed() {

    }

    @Override
    public void onResumeTransfer(FileInfo fileInfo) {

    }

    @Override
    public void onCancelTransfer(FileInfo fileInfo) {

    }
}
