/*
 * Callbacks for a transfer's lifecycle: overall start and finish, per-file start and finish, and
 * an integer progress position.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.store.model.FileInfo;

public interface TransferListener2 {
    public void onProgress(int position);
    public void onStart();
    public void onFinish();
    public void onFileStart(FileInfo fileInfo);
    public void onFileFinish(FileInfo fileInfo);
}
