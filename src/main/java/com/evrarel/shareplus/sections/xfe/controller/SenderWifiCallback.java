/*
 * Wifi listener for the sender screen that feeds scan results to the pager and drives joining a
 * host. Every scan refreshes the shown list; if the filtered list holds the activity's
 * autoConnectSsid, a connection to it starts. A successful connection joins the session, and a
 * connect timeout reports failure to the activity.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import com.evrarel.shareplus.utils.Logger;
import com.evrarel.shareplus.modules.wifi.EmptyWifiListener;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;

import java.util.ArrayList;

final class SenderWifiCallback extends EmptyWifiListener {
    final SenderActivity activity;

    SenderWifiCallback(SenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScanResults(ArrayList currentList, ArrayList filterList) {
        Logger.log(SenderActivity.logTag, "onWifiScanResult:" + currentList.size());
        activity.pagerAdapter.setWifiList(currentList);
        // The match is checked on every scan, so connectToHost runs again on each scan that still
        // lists that SSID.
        if (filterList.contains(activity.autoConnectSsid)) {
            activity.connectToHost(activity.autoConnectSsid);
        }
    }

    @Override
    public void onConnected(String ssidName) {
        Logger.log(SenderActivity.logTag, "onWifiConnectSucceed:" + ssidName);
        // Once the Wi-Fi link is up, the session is joined so the transfer handshake can
        // go ahead.
        SessionManager.getInstance().joinSession();
    }

    @Override
    public void onConnectTimeout(String ssidName) {
        Logger.log(SenderActivity.logTag, "onWifiConnectFailed:" + ssidName);
        activity.onConnectFailed();
    }
}
