/*
 * Shows a dialog from the dialog_location_opts layout with cancel and confirm buttons, and passes
 * each press on to an OptionsListener. Back and outside taps do not close it. Callers create it
 * through showOptions and then set the listener on the returned instance. A press never closes the
 * dialog by itself, so the listener decides what happens next.
 */
package com.evrarel.shareplus.sections.xfe.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

public class LocationOptionsDialog extends BaseDialogFragment implements View.OnClickListener {

    private OptionsListener optionsListener;

    public LocationOptionsDialog() {
    }

    /**
     * Adds the dialog with an empty tag through commitAllowingStateLoss, so the call still goes
     * through after the host has saved its state. The instance is returned so a listener can be
     * attached to it.
     */
    public static LocationOptionsDialog showOptions(FragmentManager fragmentManager) {
        LocationOptionsDialog dialog = new LocationOptionsDialog();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(dialog, "");
        transaction.commitAllowingStateLoss();
        return dialog;
    }

    @Override
    public void dismissWithResult() {
    }

    public void setOptionsListener(OptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public void onClick(View v) {
        // While no listener is set, presses are ignored and the dialog stays on screen.
        if (optionsListener == null) {
            return;
        }
        if (v.getId() == R.id.btnCancel) {
            optionsListener.onCancel();
        } else if (v.getId() == R.id.btnConfirm) {
            optionsListener.onConfirm();
        }

    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_location_opts, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        findView(R.id.btnCancel).setOnClickListener(this);
        findView(R.id.btnConfirm).setOnClickListener(this);
    }
}
