/*
 * Dialog callback for the receiver screen's settings prompt: confirming asks the activity to check
 * the settings permission again, and cancelling finishes the activity.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import com.evrarel.shareplus.sections.common.view.DialogCallback;

final class ReceiverSettingsDialogCallback implements DialogCallback {
    final ReceiverActivity activity;

    ReceiverSettingsDialogCallback(ReceiverActivity activity) {
        this.activity = activity;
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
