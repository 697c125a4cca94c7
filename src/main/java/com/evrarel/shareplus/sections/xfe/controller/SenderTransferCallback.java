/*
 * Connection listener for the sending side. Every transfer error goes to onConnectFailed, whatever
 * its code. When the transfer is ready, the loading dialog is dismissed, TransferActivity is
 * opened with the activity's file list, and the sender screen finishes.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import android.content.Intent;

import com.evrarel.shareplus.modules.xfe.listener.ConnectStateListener;

final class SenderTransferCallback extends ConnectStateListener {
    final SenderActivity activity;

    SenderTransferCallback(SenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransferError(int code) {
        activity.onConnectFailed();
    }

    @Override
    public void onTransferReady() {
        activity.dismissLoadingDialog();
        Intent intent = new Intent(activity.getActivity(), TransferActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_FILE_LIST", activity.fileList);
        activity.startActivity(intent);
        activity.finish();
    }
}
