/*
 * Runnable that checks wifi on the sender screen: if ensureWifiEnabled returns false, it reposts
 * the activity's wifiPollTask on the main handler after 500 ms; once it returns true, polling
 * stops.
 */
package com.evrarel.shareplus.sections.xfe.controller;

final class SenderPollTask implements Runnable {
    final SenderActivity activity;

    SenderPollTask(SenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.ensureWifiEnabled()) {
            return;
        }

        activity.mainHandler.postDelayed(activity.wifiPollTask, 500);
    }
}
