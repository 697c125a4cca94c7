/*
 * Implements TransferListener2 with every callback left empty, so an instance ignores all transfer
 * events and a subclass overrides only those it handles.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.store.model.FileInfo;

public class ConnectStateListener implements TransferListener2 {
    @Override
    public void onProgress(int position) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void onFileStart(FileInfo fileInfo) {

    }

    @Override
    public void onFileFinish(FileInfo fileInfo) {

    }
}
