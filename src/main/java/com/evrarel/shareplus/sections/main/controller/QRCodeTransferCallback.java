/*
 * Handles the transfer-ready event for QRCodeResultActivity. It does not start the transfer screen
 * itself. It returns RESULT_OK with TransferActivity's class name in EXTRA_CLASS_NAME to the
 * caller, then closes the activity through finishWithSuccess. A failed handshake ends the activity
 * with a message.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.app.Activity;
import android.content.Intent;

import com.evrarel.shareplus.modules.xfe.listener.ConnectStateListener;
import com.evrarel.shareplus.sections.xfe.controller.TransferActivity;

final class QRCodeTransferCallback extends ConnectStateListener {

    final QRCodeResultActivity activity;

    QRCodeTransferCallback(QRCodeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransferReady() {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_CLASS_NAME", TransferActivity.class.getName());
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finishWithSuccess();
    }

    @Override
    public void onTransferError(int code) {
        activity.onConnectFailed();
    }
}
