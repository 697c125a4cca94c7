/*
 * Options callback for the sender screen's location prompt: confirming opens the system location
 * settings through ActivityLauncher, and cancelling finishes the sender activity.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.sections.xfe.view.OptionsListener;

final class SenderLocationDialogCallback implements OptionsListener {
    final SenderActivity activity;

    SenderLocationDialogCallback(SenderActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onConfirm() {
        ActivityLauncher.openLocationSettings(activity.getActivity());
    }

    @Override
    public void onCancel() {
        activity.finish();
    }
}
