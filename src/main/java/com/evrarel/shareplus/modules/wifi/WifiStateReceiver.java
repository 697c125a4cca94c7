/*
 * Routes each broadcast to the WifiController handler for its action, logging the action first.
 * These are the four actions registerReceiver subscribes to. Any other action is logged and
 * ignored.
 */
package com.evrarel.shareplus.modules.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.evrarel.shareplus.utils.Logger;

public class WifiStateReceiver extends BroadcastReceiver {
    final WifiController controller;

    public WifiStateReceiver(WifiController controller) {
        this.controller = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionString = intent.getAction();
        Logger.log(WifiController.LOG_TAG, "WIFI Action->" + actionString);
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(actionString)) {
            controller.onWifiStateChanged(intent);

        } else if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(actionString)) {
            controller.onApStateChanged(intent);

        } else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(actionString)) {
            controller.onNetworkStateChanged(intent);

        } else if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(actionString)) {
            controller.onScanResults();

        }
    }
}
