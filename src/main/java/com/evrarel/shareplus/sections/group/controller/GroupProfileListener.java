/*
 * Closes the group profile screen as soon as the Wi-Fi connection drops, by overriding only the
 * disconnect callback of EmptyWifiListener.
 */
package com.evrarel.shareplus.sections.group.controller;

import com.evrarel.shareplus.modules.wifi.EmptyWifiListener;

final class GroupProfileListener extends EmptyWifiListener {
    final GroupProfileActivity activity;

    GroupProfileListener(GroupProfileActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onDisconnected() {
        activity.finish();
    }
}
