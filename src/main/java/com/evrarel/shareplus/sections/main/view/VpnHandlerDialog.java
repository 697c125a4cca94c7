/*
 * Dialog with Cancel and Confirm buttons, created and shown at once through newInstance. Confirm
 * opens the system VPN settings through ActivityLauncher. Either button dismisses the dialog
 * first.
 */
package com.evrarel.shareplus.sections.main.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

public class VpnHandlerDialog extends BaseDialogFragment
    implements View.OnClickListener
{

    public static VpnHandlerDialog newInstance(FragmentManager fm) {
        VpnHandlerDialog dlg = new VpnHandlerDialog();
        dlg.show(fm, "");
        return dlg;
    }

    @Override
    public void onClick(View view) {
        // Dismissal allows state loss, so it goes through even if the host has already saved its
        // state.
        dismissAllowingStateLoss();
        int id = view.getId();
        if (id == R.id.btnConfirm) {
            ActivityLauncher.openVpnSettings(getContext());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the buttons can close this dialog. finishOnDismiss is set to true, as in
        // WifiConnectDialog.
        setCancelable(false);
        finishOnDismiss = true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_vpn_handler, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.btnCancel).setOnClickListener(this);
        findView(R.id.btnConfirm).setOnClickListener(this);
    }
}
