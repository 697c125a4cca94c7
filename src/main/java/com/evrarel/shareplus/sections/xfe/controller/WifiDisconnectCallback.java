/*
 * Wifi listener for the transfer screen: losing the wifi link ends the session the same way a
 * closed channel does, by stopping the hotspot, showing the disconnect toast and finishing the
 * activity.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.utils.Logger;
import com.evrarel.shareplus.modules.wifi.EmptyWifiListener;

final class WifiDisconnectCallback extends EmptyWifiListener {
    final TransferActivity activity;

    WifiDisconnectCallback(TransferActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDisconnected() {
        Logger.log(TransferActivity.logTag, "onWifiDisconnected");
        activity.stopHotspot();
        activity.showDefToast(R.string.transfer_disconnect_tips);
        activity.finish();
    }
}
