/*
 * Sends an in-process broadcast with a fixed action through LocalBroadcastManager, so only
 * receivers registered with that manager in this app's process get it; the intent carries no
 * extras.
 */
package com.evrarel.shareplus.helper;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class NfcLaunchBroadcaster {

    public static void sendNfcLaunchBroadcast(Context c) {
        Intent data = new Intent();
        data.setAction("com.dosharephoto.action.NFC_LAUNCH");
        LocalBroadcastManager.getInstance(c).sendBroadcast(data);
    }

}
