/*
 * Connection listener for the receiving side. When the transfer is ready, it opens
 * TransferActivity with EXTRA_TYPE set to 1 and then finishes the receiver screen, so the receiver
 * screen is removed from the back stack.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import android.content.Intent;

import com.evrarel.shareplus.modules.xfe.listener.ConnectStateListener;

final class ReceiverNavCallback extends ConnectStateListener {
    final ReceiverActivity activity;

    ReceiverNavCallback(ReceiverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTransferReady() {
        Intent intent = new Intent(activity.getActivity(), TransferActivity.class);
        intent.putExtra("EXTRA_TYPE", 1);
        activity.startActivity(intent);
        activity.finish();
    }
}
