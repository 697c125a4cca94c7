/*
 * Shows the update history layout as a dialog fragment whose only interaction is a confirm button
 * that closes it. Callers open it through the static show helper, which creates, shows and returns
 * a new instance.
 */
package com.evrarel.shareplus.sections.settings.updatehistory;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

public class UpdateHistoryDialog extends BaseDialogFragment {

    public static UpdateHistoryDialog show(FragmentManager fm) {
        UpdateHistoryDialog dialog = new UpdateHistoryDialog();
        dialog.show(fm, "");
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_update_history, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses dismissAllowingStateLoss so that tapping confirm closes the dialog even after the
        // host has saved its state, where a plain dismiss would throw.
        findView(R.id.btnConfirm).setOnClickListener(v -> dismissAllowingStateLoss());
    }

}
