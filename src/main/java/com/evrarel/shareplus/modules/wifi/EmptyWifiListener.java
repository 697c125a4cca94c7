/*
 * WifiListener whose eight callbacks all do nothing. A caller can extend it and override only the
 * events it needs.
 */
package com.evrarel.shareplus.modules.wifi;

import java.util.ArrayList;

public class EmptyWifiListener implements WifiListener {
    @Override
    public void onApEnabled() {

    }

    @Override
    public void onApDisabled() {

    }

    @Override
    public void onApCreateTimeout() {

    }


    @Override
    public void onConnected(String ssid) {

    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onScanResults(ArrayList doList, ArrayList dxList) {

    }

    @Override
    public void onWifiStateChanged(int state) {

    }

    @Override
    public void onConnectTimeout(String ssid) {

    }
}
