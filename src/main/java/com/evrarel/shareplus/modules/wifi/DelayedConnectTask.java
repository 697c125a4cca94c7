/*
 * Background task that records the target SSID, waits three seconds, then connects to that
 * hotspot. The controller starts it when Wi-Fi reports enabled while a target is pending.
 */
package com.evrarel.shareplus.modules.wifi;

import android.os.AsyncTask;
import android.os.SystemClock;

final class DelayedConnectTask extends AsyncTask<Void, Void, Void> {
    final WifiController controller;
    final String ssid;

    DelayedConnectTask(WifiController controller, String ssid) {
        this.controller = controller;
        this.ssid = ssid;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled()) return null;

        controller.targetSsid = ssid;

        SystemClock.sleep(3000);

        controller.connectToHotspot(ssid);

        return null;
    }
}
