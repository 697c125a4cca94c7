/*
 * Connects to the hotspot named by a scanned QR code (its text comes in as EXTRA_TEXT). After the
 * write-settings check it joins the hotspot; the group check then decides: a group is joined, or a
 * one-to-one session starts with the peer. Either way the caller gets RESULT_OK with the screen to
 * open in EXTRA_CLASS_NAME. A text that is no sharing code, or a failed connect, ends with a
 * message.
 */
package com.evrarel.shareplus.sections.main.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.wifi.WifiListener;
import com.evrarel.shareplus.modules.wifi.params.WifiParams;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.modules.xfe.group.QRCodeParser;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.modules.xfe.model.QRCodeInfo;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.view.WriteSettingsDialog;
import com.evrarel.shareplus.sections.group.controller.GroupProfileActivity;
import com.evrarel.shareplus.sections.main.view.WifiConnectDialog;

public class QRCodeResultActivity extends BaseActivity {

    String ssid;
    WriteSettingsDialog settingsDialog;
    WifiConnectDialog connectDialog;
    boolean success;
    final QRCodeConnectCallback connectCallback = new QRCodeConnectCallback(this);
    final QRCodeTransferCallback transferCallback = new QRCodeTransferCallback(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ssid = readSsid(getIntent().getStringExtra("EXTRA_TEXT"));
        if (ssid == null) {
            showDefToast(R.string.qrcode_invalid);
            finish();
            return;
        }
        if (hasSettingsPermission()) {
            onSettingsPermissionGranted();
        } else {
            settingsDialog = WriteSettingsDialog.newInstance(getSupportFragmentManager());
            settingsDialog.setListener(new QRCodeResultNavListener(this));
        }
    }

    /**
     * The hotspot name a sharing code carries, or null when the text is none.
     */
    static String readSsid(String text) {
        try {
            QRCodeInfo info = QRCodeParser.decodeCode(text);
            return info.type == QRCodeInfo.TYPE_NONE || TextUtils.isEmpty(info.content) ? null : info.content;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Shows the peer the hotspot name carries while the Wi-Fi joins it.
     */
    static WifiConnectDialog connect(BaseActivity activity, String ssid, WifiListener listener) {
        WifiParams peer = WifiSsidUtil.parseSsid(ssid);
        WifiConnectDialog dialog = WifiConnectDialog.newInstance(activity.getSupportFragmentManager(),
                UserInfoHelper.buildAvatarUrl(peer.avatar), activity.getString(R.string.connect_title), peer.name);
        WifiController.getInstance().addListener(listener);
        WifiController.getInstance().connectAsync(ssid);
        return dialog;
    }

    @Override
    protected void onSettingsPermissionGranted() {
        if (settingsDialog != null) settingsDialog.dismissAllowingStateLoss();
        connectDialog = connect(this, ssid, connectCallback);
    }

    /**
     * The group check's answer: true, the group is joined; false, the hotspot is a peer's (or was
     * not reached), so a one-to-one session is asked for.
     */
    void onConnectResult(boolean hasGroup) {
        if (hasGroup) {
            Intent intent = new Intent();
            intent.putExtra("EXTRA_CLASS_NAME", GroupProfileActivity.class.getName());
            setResult(Activity.RESULT_OK, intent);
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
        WifiController.getInstance().removeListener(connectCallback);
        SessionManager.getInstance().removeListener(transferCallback);
        if (connectDialog != null && !success) WifiController.getInstance().restoreWifiAsync();
        super.onDestroy();
    }
}
