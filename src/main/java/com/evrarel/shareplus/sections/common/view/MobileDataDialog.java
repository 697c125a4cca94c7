/*
 * Non-cancelable prompt about mobile data use. showIfNeeded opens it only when the data guard
 * setting is on, mobile data is on, and the call to switch mobile data off returns false. Either
 * button closes it. Confirm also opens the data roaming settings screen. If the remind box is
 * ticked, the guard setting is turned off, so later showIfNeeded calls return at the first check.
 */
package com.evrarel.shareplus.sections.common.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.utils.NetworkUtils;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.helper.AppConfig;
import com.evrarel.shareplus.widgets.dialog.BaseDialogFragment;

/**
 * 功能：移动数据使用提示框
 */
public class MobileDataDialog extends BaseDialogFragment implements View.OnClickListener {
    private CheckBox remindCheckBox;

    /**
     * Three early exits, checked in order; only when none applies is the dialog shown.
     */
    public static void showIfNeeded(FragmentActivity activity) {
        if (!AppConfig.isGuardDataEnabled(activity)) {
            return;
        }
        if (!NetworkUtils.isMobileDataEnabled(activity)) {
            return;
        }
        if (NetworkUtils.setMobileDataEnabled(activity, false)) {
            return;
        }

        MobileDataDialog.newInstance(activity.getSupportFragmentManager());
    }

    public static MobileDataDialog newInstance(FragmentManager fm) {
        MobileDataDialog dialog = new MobileDataDialog();
        // Shown at once with an empty tag.
        dialog.show(fm, "");

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Back and outside taps cannot close it; only the two buttons do.
        setCancelable(false);
    }



    @Override
    public void dismissWithResult() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_mobile_data, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        findView(R.id.btnCancel).setOnClickListener(this);
        findView(R.id.btnConfirm).setOnClickListener(this);

        remindCheckBox = (CheckBox) findView(R.id.chbRemind);
    }

    @Override
    public void onClick(View v) {
        dismissAllowingStateLoss();
        if (v.getId() == R.id.btnConfirm) {
            ActivityLauncher.openDataRoamingSettings(getContext());
        }

        // Read for both buttons, so Cancel with the box ticked also turns the guard off.
        if (remindCheckBox.isChecked()) {
            AppConfig.setGuardDataEnabled(getContext(), false);
        }
    }
}
