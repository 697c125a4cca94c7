/*
 * Hotspot listener for the receiver screen, reacting to access point events. A create timeout only
 * shows a failure toast and leaves the screen open. Once the hotspot is up, the title changes, the
 * hotspot name is shown, a code is offered and the mobile data dialog may appear. If the hotspot
 * goes down, wifi is restored in the background and the screen finishes.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import android.view.View;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.wifi.EmptyWifiListener;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.sections.common.view.MobileDataDialog;

final class ReceiverWifiCallback extends EmptyWifiListener {
    final ReceiverActivity activity;

    ReceiverWifiCallback(ReceiverActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onApCreateTimeout() {
        activity.showDefToast(R.string.receiver_initializing_failed_tips);
    }

    @Override
    public void onApEnabled() {
        activity.hotspotTitleView.setText(R.string.receiver_network_title);
        activity.hotspotNameView.setVisibility(View.VISIBLE);
        activity.offerCode();
        MobileDataDialog.showIfNeeded(activity.getActivity());
    }

    @Override
    public void onApDisabled() {
        activity.showDefToast(R.string.receiver_wifiap_disable_tips);
        WifiController.getInstance().restoreWifiAsync();
        activity.finish();
    }
}
