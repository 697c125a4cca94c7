/*
 * Each pass sleeps, builds a ping URL from owner.getPeerAddress(), asks the shared
 * HttpTransferClient whether that URL answers, and logs the result under SessionManager.TAG.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;
import com.evrarel.shareplus.utils.Logger;

/**
 * Checks the session's peer every 15 seconds until cancelled and ends the session once the peer
 * is unreachable.
 */
final class ServerPingTask extends AsyncTask<Void, Object, Void> {

    final SessionManager owner;

    ServerPingTask(SessionManager owner) {

        this.owner = owner;
    }

    @Override
    protected Void doInBackground(Void... params) {

        return pingServer(params);
    }

    protected Void pingServer(Void... params) {

        while (!isCancelled()) {

            // Sleeping first puts the first check 15 s after start. SystemClock.sleep ignores
            // interrupts, so a cancel takes effect only after the sleep.
            SystemClock.sleep(15 * 1000);

            String url = NetworkAddressHelper.getPingUrl(owner.getPeerAddress());
            HttpTransferClient client = HttpTransferClient.getInstance();
            boolean online = client.checkOnline(url);
            Logger.log(SessionManager.TAG, "Server Ping : " + online);
            // The loop keeps running after a failure, so unless the task is cancelled, each later
            // failed check calls resetState and notifyChannelClosed again.
            if (!online) {
                owner.resetState();
                owner.notifyChannelClosed();
            }
        }

        return null;
    }
}
