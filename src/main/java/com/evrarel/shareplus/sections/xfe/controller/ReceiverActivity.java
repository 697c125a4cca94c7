/*
 * Hosts a hotspot for a one-to-one transfer. After an optional VPN warning and the write-settings
 * check, it starts session hosting, names the hotspot from the current user's name and avatar, and
 * asks WifiController to create it. The Wi-Fi, session and NFC-launch callbacks are registered in
 * onCreate and removed in onDestroy. offerCode reads the ssid that startHosting sets, so it
 * depends on that step having run first.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.modules.xfe.group.NfcMessageReader;
import com.evrarel.shareplus.modules.xfe.group.QRCodeParser;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.common.view.WriteSettingsDialog;
import com.evrarel.shareplus.sections.xfe.view.QrCodeDialog;
import com.evrarel.shareplus.sections.xfe.view.VpnHandlerDialog;
import com.evrarel.shareplus.utils.NetworkUtils;

/**
 * Receiver screen: opens a hotspot named after the user, offers its code by QR code and NFC, and
 * waits for a sender to join, then goes on to the transfer screen in receiving mode.
 */
public class ReceiverActivity extends BaseActivity {
    TextView hotspotTitleView;
    TextView hotspotNameView;
    View qrCodeButton;
    String ssid;

    /**
     * Each callback holds this activity and reports Wi-Fi, session and NFC-launch events back to
     * it.
     */
    protected final ReceiverWifiCallback wifiCallback = new ReceiverWifiCallback(this);
    protected final ReceiverNavCallback navCallback = new ReceiverNavCallback(this);
    protected final ReceiverFinishReceiver finishReceiver = new ReceiverFinishReceiver(this);
    protected WriteSettingsDialog settingsDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receiver);
        hotspotTitleView = (TextView) findViewById(R.id.txvHotspotTitle);
        hotspotNameView = (TextView) findViewById(R.id.txvHotspotName);
        qrCodeButton = findViewById(R.id.btnReceiverQRCode);

        // Listeners are added before hosting begins, so events from the hotspot and session
        // started below reach them.
        WifiController.getInstance().addListener(wifiCallback);
        SessionManager.getInstance().addListener(navCallback);
        // A connection started by NFC on this device replaces this screen.
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver,
                new IntentFilter("com.dosharephoto.action.NFC_LAUNCH"));

        if (NetworkUtils.isVpnConnected()) {
            // While a VPN is connected, hosting waits for the VPN dialog's listener to call
            // checkHotspotSettings.
            VpnHandlerDialog.showVpnHandler(getSupportFragmentManager()).setListener(this::checkHotspotSettings);
        } else {
            checkHotspotSettings();
        }
    }

    protected void checkHotspotSettings() {
        // With the permission already held, the dialog is skipped.
        if (hasSettingsPermission()) {
            startHosting();
            return;
        }

        settingsDialog = WriteSettingsDialog.newInstance(getSupportFragmentManager());
        // Confirm rechecks the permission through checkSettingsPermission; cancel finishes the
        // screen.
        settingsDialog.setListener(new ReceiverSettingsDialogCallback(this));
    }

    @Override
    protected void onSettingsPermissionGranted() {
        if (settingsDialog != null) {
            settingsDialog.dismissAllowingStateLoss();
            // Cleared so that a later grant does not dismiss the same dialog again.
            settingsDialog = null;
        }
        startHosting();
    }

    protected void startHosting() {
        // The session starts hosting before the hotspot is created.
        SessionManager.getInstance().startHosting();
        UserInfo user = UserInfoHelper.getCurrentUserInfo();
        hotspotNameView.setText(user.name);
        // The name and avatar are encoded in the ssid; the joining side reads them back with
        // WifiSsidUtil.parseSsid to show this user in its connect dialog.
        ssid = WifiSsidUtil.encodeDoName(user.name, user.avatar);
        WifiController.getInstance().createHotspotAsync(ssid);
    }

    /**
     * Once the hotspot is up, its download code is offered as a QR code and to an NFC tap.
     */
    void offerCode() {
        // The same code goes to the QR dialog, its share text and the NFC offer.
        final String code = QRCodeParser.encodeLocalCode(ssid);
        qrCodeButton.setVisibility(View.VISIBLE);
        qrCodeButton.setOnClickListener(v ->
                QrCodeDialog.showQrCode(getSupportFragmentManager(), code).setShareListener(() ->
                        ActivityLauncher.shareText(this, getString(R.string.group_qrcode), code)));
        NfcMessageReader.offerCode(this, code);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        WifiController.getInstance().removeListener(wifiCallback);
        SessionManager.getInstance().removeListener(navCallback);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        // The transfer screen keeps the hotspot; otherwise it is closed and Wi-Fi comes back.
        if (!SessionManager.getInstance().isConnected()) {
            // Restores Wi-Fi, closing the hotspot this screen opened.
            WifiController.getInstance().restoreWifiAsync();
        }
    }
}
