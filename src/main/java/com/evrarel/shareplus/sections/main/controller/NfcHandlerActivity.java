/*
 * Started by an NFC tap (NDEF_DISCOVERED) whose message carries a sharing code. It tells a receiver
 * screen on this phone to close, then, after the write-settings check, joins the hotspot the code
 * names; the group check then decides: the group's profile opens, or the one-to-one transfer
 * starts. A tap without a sharing code, or a failed connect, ends with a message.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.NfcLaunchBroadcaster;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.xfe.group.NfcMessageReader;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.view.WriteSettingsDialog;
import com.evrarel.shareplus.sections.group.controller.GroupProfileActivity;
import com.evrarel.shareplus.sections.main.view.WifiConnectDialog;

public class NfcHandlerActivity extends BaseActivity {

    /**
     * Holds the connect timeout; a successful connect drops it.
     */
    final Handler handler = new Handler();
    String ssid;
    WriteSettingsDialog settingsDialog;
    WifiConnectDialog connectDialog;
    boolean success;
    final NfcConnectCallback connectCallback = new NfcConnectCallback(this);
    final NfcTransferCallback transferCallback = new NfcTransferCallback(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ssid = QRCodeResultActivity.readSsid(NfcMessageReader.readPayload(getIntent()));
        } catch (RuntimeException e) {
            ssid = null;
        }
        if (ssid == null) {
            showDefToast(R.string.nfc_message_invalid);
            finish();
            return;
        }
        NfcLaunchBroadcaster.sendNfcLaunchBroadcast(this);
        if (hasSettingsPermission()) {
            onSettingsPermissionGranted();
        } else {
            settingsDialog = WriteSettingsDialog.newInstance(getSupportFragmentManager());
            settingsDialog.setListener(new NfcNavListener(this));
        }
    }

    @Override
    protected void onSettingsPermissionGranted() {
        if (settingsDialog != null) settingsDialog.dismissAllowingStateLoss();
        connectDialog = QRCodeResultActivity.connect(this, ssid, connectCallback);
        handler.postDelayed(this::onConnectFailed, 30000);
    }

    /**
     * The group check's answer: true, the group is joined; false, a one-to-one session is asked
     * for.
     */
    void onConnectResult(boolean hasGroup) {
        if (hasGroup) {
            startActivity(new Intent(this, GroupProfileActivity.class));
            finishWithSuccess();
            return;
        }
        SessionManager session = SessionManager.getInstance();
        session.startClientMode();
        session.addListener(transferCallback);
        session.joinSession();
    }

    void onConnectFailed() {
        showDefToast(R.string.connect_failed);
        finish();
    }

    /**
     * Finishes keeping the Wi-Fi link for the screen that comes next.
     */
    void finishWithSuccess() {
        success = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        WifiController.getInstance().removeListener(connectCallback);
        SessionManager.getInstance().removeListener(transferCallback);
        if (connectDialog != null && !success) WifiController.getInstance().restoreWifiAsync();
        super.onDestroy();
    }
}
