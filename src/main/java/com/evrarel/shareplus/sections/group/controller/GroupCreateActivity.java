/*
 * Creates a group: after the write-settings check it makes the group, opens the hotspot named by
 * the group code and, when the hotspot is up, activates the group, shows the foreground
 * notification and goes on to the group profile. Without the hotspot the group is closed again.
 */
package com.evrarel.shareplus.sections.group.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ServiceNotifier;
import com.evrarel.shareplus.modules.wifi.EmptyWifiListener;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.view.WriteSettingsDialog;

public class GroupCreateActivity extends BaseActivity {

    /**
     * Set only when the permission was missing in onCreate; it is dismissed once the permission is
     * granted.
     */
    WriteSettingsDialog settingsDialog;

    /**
     * Registered in onCreate before any hotspot request, so neither callback is missed; removed in
     * onDestroy.
     */
    final EmptyWifiListener hotspotListener = new EmptyWifiListener() {
        @Override
        public void onApEnabled() {
            // GroupProfileActivity reads the group from GroupManager, so the group is activated
            // before that screen starts.
            GroupManager.getInstance().activateGroup();
            ServiceNotifier.showForegroundNotification(getApplicationContext(),
                    getString(R.string.group_notification_title), getString(R.string.group_notification_text));
            dismissLoadingDialog();
            startActivity(new Intent(getActivity(), GroupProfileActivity.class));
            finish();
        }

        @Override
        public void onApCreateTimeout() {
            // The group made in onSettingsPermissionGranted is closed and the earlier Wi-Fi is
            // restored, so a failed hotspot leaves no group behind.
            GroupManager.getInstance().closeGroup();
            WifiController.getInstance().restoreWifiAsync();
            showDefToast(R.string.group_create_failed);
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiController.getInstance().addListener(hotspotListener);
        if (hasSettingsPermission()) {
            onSettingsPermissionGranted();
        } else {
            // Nothing is created on this path; creation waits for onSettingsPermissionGranted.
            settingsDialog = WriteSettingsDialog.newInstance(getSupportFragmentManager());
            settingsDialog.setListener(new GroupSettingsDialogCallback(this));
        }
    }

    @Override
    protected void onSettingsPermissionGranted() {
        // The dialog exists only on the path where the permission was asked for.
        if (settingsDialog != null) settingsDialog.dismissAllowingStateLoss();
        showLoadingDialog(getString(R.string.group_creating));
        GroupManager manager = GroupManager.getInstance();
        // createGroup has to run first, because the hotspot is named by getGroupCode of the new
        // group.
        manager.createGroup();
        WifiController.getInstance().createHotspotAsync(manager.getGroupCode());
    }

    @Override
    protected void onDestroy() {
        WifiController.getInstance().removeListener(hotspotListener);
        super.onDestroy();
    }
}
