/*
 * Connection listener for the transfer screen that mirrors the peer's actions. A cancel marks the
 * file stopped in the adapter. A resume looks up the file's stored message record and passes both
 * to the activity to restart. A closed channel stops the hotspot, shows a disconnect toast and
 * finishes the screen.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.utils.Logger;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.listener.ConnectStateListener;

final class TransferCallback extends ConnectStateListener {
    final TransferActivity activity;

    TransferCallback(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelTransfer(FileInfo file) {
        Logger.log(TransferActivity.logTag, "onCancelTransfer:" + file.name);
        // The peer stopped the file, so it is marked stopped here too.
        activity.transferAdapter.stopFile(file);
    }

    @Override
    public void onResumeTransfer(FileInfo file) {
        Logger.log(TransferActivity.logTag, "onResumeTransfer:" + file.name);
        XfeMessage xfeMessage = activity.transferAdapter.findRecord(file);
        activity.resumeTransfer(xfeMessage, file);
    }

    @Override
    public void onChannelClosed() {
        Logger.log(TransferActivity.logTag, "onChannelClosed");
        // The hotspot is stopped before finishing, so it does not stay on after the screen is
        // gone.
        activity.stopHotspot();
        activity.showDefToast(R.string.transfer_disconnect_tips);
        activity.finish();
    }
}
