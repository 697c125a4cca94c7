/*
 * Background task running scanForHotspots, which switches off any AP, enables Wi-Fi and starts the
 * scan loop.
 */
package com.evrarel.shareplus.modules.wifi;

import android.os.AsyncTask;

final class ScanHotspotsTask extends AsyncTask<Void, Void, Void> {
    final WifiController controller;

    ScanHotspotsTask(WifiController controller) {
        this.controller = controller;
    }


    @Override
    protected Void doInBackground(Void... params) {
        if (isCancelled()) return null;

        controller.scanForHotspots();

        return null;
    }
}
