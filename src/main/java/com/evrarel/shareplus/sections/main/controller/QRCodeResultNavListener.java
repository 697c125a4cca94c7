/*
 * Dialog callback for QRCodeResultActivity. Cancelling closes the activity, and confirming
 * continues to its settings-permission check.
 */
package com.evrarel.shareplus.sections.main.controller;

import com.evrarel.shareplus.sections.common.view.DialogCallback;

final class QRCodeResultNavListener implements DialogCallback {

    final QRCodeResultActivity activity;

    QRCodeResultNavListener(QRCodeResultActivity activity) {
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
