/*
 * Relays Wi-Fi connection results to NfcHandlerActivity, reporting false on failure. On success,
 * GroupManager's group check decides the reported result.
 */
package com.evrarel.shareplus.sections.main.controller;

import com.evrarel.shareplus.modules.wifi.EmptyWifiListener;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;

final class NfcConnectCallback extends EmptyWifiListener {

    final NfcHandlerActivity activity;

    NfcConnectCallback(NfcHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectTimeout(String ssid) {
        activity.onConnectResult(false);
    }

    @Override
    public void onConnected(String ssid) {
        // Pending messages on the activity's handler are dropped first, so nothing queued earlier
        // runs after a successful connection. Then the listener is unregistered so only one result
        // is reported.
        activity.handler.removeCallbacksAndMessages(null);
        WifiController.getInstance().removeListener(this);
        GroupManager.getInstance().checkGroup(hasGroup -> activity.onConnectResult(hasGroup));
    }
}
