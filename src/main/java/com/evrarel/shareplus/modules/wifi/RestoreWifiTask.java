/*
 * Background task that runs the controller's restoreWifiNetwork off the main thread. It skips the
 * call when cancelled before running and logs when a cancellation is delivered.
 */
package com.evrarel.shareplus.modules.wifi;

import android.os.AsyncTask;

import com.evrarel.shareplus.utils.Logger;

final class RestoreWifiTask extends AsyncTask<Void, Void, Void> {
    final WifiController controller;

    RestoreWifiTask(WifiController controller) {
        this.controller = controller;
    }


    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled()) return null;

        controller.restoreWifiNetwork();

        return null;
    }

    @Override
    protected void onCancelled() {
        Logger.log(WifiController.LOG_TAG, "**********取消恢复WIFI**********");
    }
}
