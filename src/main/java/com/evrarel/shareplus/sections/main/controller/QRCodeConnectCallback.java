/*
 * Relays Wi-Fi connection results to QRCodeResultActivity. A failure reports false at once. After
 * a connection succeeds, it stops listening and lets GroupManager's group check decide the result
 * passed to onConnectResult.
 */
package com.evrarel.shareplus.sections.main.controller;

import com.evrarel.shareplus.modules.wifi.EmptyWifiListener;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;

final class QRCodeConnectCallback extends EmptyWifiListener {

    final QRCodeResultActivity activity;

    QRCodeConnectCallback(QRCodeResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConnectTimeout(String ssid) {
        activity.onConnectResult(false);
    }

    @Override
    public void onConnected(String ssid) {
        // The listener is removed before the group check runs, so later Wi-Fi events cannot report
        // a second result.
        WifiController.getInstance().removeListener(this);
        GroupManager.getInstance().checkGroup(hasGroup -> activity.onConnectResult(hasGroup));
    }
}
