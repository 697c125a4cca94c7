/*
 * When the transfer is ready, starts TransferActivity from NfcHandlerActivity's context. It then
 * closes the NFC activity with finishWithSuccess. A failed handshake ends it with a message.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.content.Intent;

import com.evrarel.shareplus.modules.xfe.listener.ConnectStateListener;
import com.evrarel.shareplus.sections.xfe.controller.TransferActivity;

final class NfcTransferCallback extends ConnectStateListener {

    final NfcHandlerActivity activity;

    NfcTransferCallback(NfcHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransferReady() {
        Intent intent = new Intent(activity.getActivity(), TransferActivity.class);
        activity.startActivity(intent);
        activity.finishWithSuccess();
    }

    @Override
    public void onTransferError(int code) {
        activity.onConnectFailed();
    }
}
