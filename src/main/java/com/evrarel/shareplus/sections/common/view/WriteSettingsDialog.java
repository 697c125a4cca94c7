/*
 * Non-cancelable prompt with Cancel and Confirm buttons that reports the choice to a
 * DialogCallback. onClick only calls the callback and never dismisses. Closing the dialog is left
 * to whoever receives the callback.
 */
package com.evrarel.shareplus.sections.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

/**
 * 功能：修改系统设置提示框
 */
public class WriteSettingsDialog extends BaseDialogFragment implements View.OnClickListener {

    private DialogCallback callback;

    public static WriteSettingsDialog newInstance(FragmentManager fm) {
        WriteSettingsDialog dialog = new WriteSettingsDialog();
        // Shown right away; setListener must be called on the returned instance, or both buttons
        // do nothing.
        dialog.show(fm, "");

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close it.
        setCancelable(false);
    }



    @Override
    public void dismissWithResult() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_write_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.btnCancel).setOnClickListener(this);
        findView(R.id.btnConfirm).setOnClickListener(this);
    }

    public void setListener(DialogCallback listener) {
        this.callback = listener;
    }

    @Override
    public void onClick(View v) {
        if (callback == null) {
            return;
        }

        // The two buttons map one-to-one to onCancel and onConfirm; any other view id is ignored.
        if (v.getId() == R.id.btnCancel) {
            callback.onCancel();
        } else if (v.getId() == R.id.btnConfirm) {
            callback.onConfirm();
        }
    }
}
