/*
 * Background task that leaves the app's network. If an access point is running, it switches it off
 * and turns Wi-Fi back on. Otherwise it forgets and drops the current Wi-Fi network when its SSID
 * passes isDoOrDxName.
 */
package com.evrarel.shareplus.modules.wifi;

import android.net.wifi.WifiInfo;
import android.os.AsyncTask;

import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;

final class DisconnectWifiTask extends AsyncTask<Void, Void, Void> {
    final WifiController controller;

    DisconnectWifiTask(WifiController controller) {
        this.controller = controller;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // disableApIfEnabled returns true only when the reflective call reported the AP off, so
        // Wi-Fi is re-enabled only in that case.
        if (controller.disableApIfEnabled()) {
            controller.ensureWifiEnabled();
        } else if(controller.wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = controller.wifiManager.getConnectionInfo();
            String ssid = WifiSsidUtil.stripQuotes(wifiInfo.getSSID());
            if (WifiSsidUtil.isDoOrDxName(ssid)) {
                int id = wifiInfo.getNetworkId();
                controller.wifiManager.removeNetwork(id);
                controller.wifiManager.disconnect();
            }
        }

        return null;
    }
}
