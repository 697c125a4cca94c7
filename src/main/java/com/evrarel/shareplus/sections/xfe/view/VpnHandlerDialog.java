/*
 * Keeps a non-cancelable dialog up while NetworkUtils.isVpnConnected() reports a VPN, offering to
 * open VPN settings or to give up. The VPN is checked again each time the fragment resumes,
 * including right after it is first shown and on return from settings. Once no VPN is reported,
 * the dialog dismisses itself and calls the VpnResultListener.
 */
package com.evrarel.shareplus.sections.xfe.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.utils.NetworkUtils;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

public class VpnHandlerDialog extends BaseDialogFragment implements View.OnClickListener {

    protected VpnResultListener resultListener;

    public static VpnHandlerDialog showVpnHandler(FragmentManager fragmentManager) {
        VpnHandlerDialog dialog = new VpnHandlerDialog();
        dialog.show(fragmentManager, "");
        return dialog;
    }

    public void setListener(VpnResultListener vpnResultListener) {
        this.resultListener = vpnResultListener;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnConfirm) {
            // The dialog stays open here, and the outcome is checked in onResume when the fragment
            // next resumes.
            ActivityLauncher.openVpnSettings(getContext());
        } else if (v.getId() == R.id.btnCancel) {
            // Set before dismissing so the base class sees it when the dismissal is handled.
            // Cancel never calls the result listener.
            finishOnDismiss = true;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(false);
        // Back presses and outside taps do not close the dialog, which leaves the two buttons and
        // the check in onResume as the ways out.
        setDismissible(false);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        return layoutInflater.inflate(R.layout.dialog_vpn_handler, viewGroup, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Stay open while the VPN is still active
        if (NetworkUtils.isVpnConnected()) {
            return;
        }
        dismissAllowingStateLoss();
        if (resultListener != null) {
            resultListener.onResult();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        findView(R.id.btnCancel).setOnClickListener(this);
        findView(R.id.btnConfirm).setOnClickListener(this);
    }
}
