/*
 * Broadcast receiver that closes the receiver screen: any broadcast it gets calls finish on the
 * ReceiverActivity given at construction.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReceiverFinishReceiver extends BroadcastReceiver {
    final ReceiverActivity activity;

    ReceiverFinishReceiver(ReceiverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
