/*
 * Runs one connection attempt on a background thread, arming the controller's 30-second connect
 * timeout before anything else.
 */
package com.evrarel.shareplus.modules.wifi;

import android.os.AsyncTask;

final class ConnectTask extends AsyncTask<Void, Void, Void> {
    final WifiController controller;
    final String ssid;

    ConnectTask(WifiController controller, String ssid) {
        this.controller = controller;
        this.ssid = ssid;
    }

    @Override
    protected Void doInBackground(Void... params) {
        controller.startConnectTimeout(ssid);
        if (isCancelled()) return null;

        controller.targetSsid = ssid;

        if (controller.wifiManager.isWifiEnabled()) {
            controller.connectToHotspot(ssid);
        } else {
            if (controller.isApEnabled()) {
                controller.disableApIfEnabled();
            }

            // With Wi-Fi off, no connection is made here. The later enabled broadcast sees the
            // non-empty targetSsid and connects after a delay.
            controller.wifiManager.setWifiEnabled(true);
        }

        return null;
    }
}
