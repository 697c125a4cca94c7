/*
 * Single callback delivering an XfeProgress update with its status (XfeProgress.STATUS_*).
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.xfe.model.XfeProgress;

public interface TransferListener {
    public void onProgress(int status, XfeProgress xfeProgress);
}
