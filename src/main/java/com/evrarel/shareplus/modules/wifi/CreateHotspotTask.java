/*
 * Background task that arms the 30-second hotspot timeout, then asks the controller to start an
 * access point with the given SSID. It returns false only when cancelled before it starts.
 */
package com.evrarel.shareplus.modules.wifi;

import android.os.AsyncTask;

import com.evrarel.shareplus.utils.Logger;

final class CreateHotspotTask extends AsyncTask<Void, Void, Boolean> {
    final WifiController controller;
    final String ssid;

    CreateHotspotTask(WifiController controller, String ssid) {
        this.controller = controller;
        this.ssid = ssid;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        if (isCancelled()) return false;

        controller.startApCreateTimeout();

        controller.createHotspot(ssid);

        return true;
    }

    @Override
    protected void onCancelled() {
        Logger.log(WifiController.LOG_TAG, "**********取消Wifi热点创建**********");
    }
}
