/*
 * Routes the two buttons of the group settings dialog back to its GroupCreateActivity: confirming
 * runs the settings permission check, and cancelling closes the activity.
 */
package com.evrarel.shareplus.sections.group.controller;

import com.evrarel.shareplus.sections.common.view.DialogCallback;

final class GroupSettingsDialogCallback implements DialogCallback {
    final GroupCreateActivity activity;

    GroupSettingsDialogCallback(GroupCreateActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onConfirm() {
        activity.checkSettingsPermission();
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
