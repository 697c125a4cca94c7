/*
 * Checks in the background whether the hotspot answers after a Wi-Fi join, then reports the result
 * to its WifiController. It polls a ping URL built from NetworkAddressHelper.hotspotAddress until
 * one check succeeds, the task is cancelled, or maxRetries attempts are used. onPostExecute then
 * passes the outcome to notifyConnected or notifyConnectTimeout.
 */
package com.evrarel.shareplus.modules.wifi;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.evrarel.shareplus.utils.Logger;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;

final class WifiConnectTask extends AsyncTask<Void, Void, Boolean> {

    final WifiController owner;
    final String ssid;
    final int maxRetries;

    WifiConnectTask(WifiController owner, String ssid) {
        this.owner = owner;
        this.ssid = ssid;
        // With a 500 ms pause after each failed try, 20 attempts wait about 10 seconds plus the
        // time the checks take.
        maxRetries = 20;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean isReachable = false;
        for (int i = 0; i < maxRetries && !isCancelled(); i++) {
            try {
                String addr = NetworkAddressHelper.getPingUrl(NetworkAddressHelper.hotspotAddress);
                isReachable = HttpTransferClient.getInstance().checkReachable(addr);
                Logger.log(WifiController.LOG_TAG, "isReachable:" + isReachable);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (isReachable) break;
            SystemClock.sleep(500);
        }
        return isReachable;
    }

    protected void onConnectResult(Boolean isReachable) {
        Logger.log(WifiController.LOG_TAG, "Wifi Connect Result : " + isReachable);
        if (isReachable)
            owner.notifyConnected(ssid);
        else
            owner.notifyConnectTimeout(ssid);
    }

    @Override
    protected void onPostExecute(Boolean isReachable) {
        onConnectResult(isReachable);
    }
}
