/*
 * Callback contract for WifiController events: hotspot state, connection results, timeouts,
 * filtered scan results and Wi-Fi state.
 */
package com.evrarel.shareplus.modules.wifi;

import java.util.ArrayList;

public interface WifiListener {

    void onApEnabled();

    void onApDisabled();

    void onApCreateTimeout();

    void onConnected(String ssid);

    void onConnectTimeout(String ssid);

    void onDisconnected();

    void onScanResults(ArrayList ssids, ArrayList dxSsids);

    void onWifiStateChanged(int state);
}
