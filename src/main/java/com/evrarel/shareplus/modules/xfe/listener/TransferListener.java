/*
 * Single callback delivering an XfeProgress update for an item position.
 */
package com.evrarel.shareplus.modules.xfe.listener;

import com.evrarel.shareplus.modules.xfe.model.XfeProgress;

public interface TransferListener {
    public void onProgressChanged(int position, XfeProgress xfeProgress);
}
