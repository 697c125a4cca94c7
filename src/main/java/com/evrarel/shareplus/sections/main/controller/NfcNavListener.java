/*
 * Dialog callback for NfcHandlerActivity. Cancel closes the activity, and confirm continues to its
 * settings-permission check.
 */
package com.evrarel.shareplus.sections.main.controller;

import com.evrarel.shareplus.sections.common.view.DialogCallback;

final class NfcNavListener implements DialogCallback {

    final NfcHandlerActivity activity;

    NfcNavListener(NfcHandlerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel() {
        this.activity.finish();
    }

    @Override
    public void onConfirm() {
        activity.checkSettingsPermission();
    }
}
