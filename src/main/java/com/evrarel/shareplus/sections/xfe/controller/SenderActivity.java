package com.evrarel.shareplus.sections.xfe.controller;

import android.content.Context;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.wifi.params.WifiParams;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.xfe.adapter.OnHotspotClickListener;
import com.evrarel.shareplus.sections.xfe.adapter.WifiPagerAdapter;
import com.evrarel.shareplus.sections.xfe.view.LocationOptionsDialog;
import com.evrarel.shareplus.sections.xfe.view.VpnHandlerDialog;
import com.evrarel.shareplus.utils.NetworkUtils;

import java.util.ArrayList;

/**
 * Sender screen: scans for receivers' hotspots and joins the one the user taps. Once the session
 * is up it goes on to the transfer screen with the files it was given in EXTRA_FILE_LIST.
 */
public class SenderActivity extends BaseActivity implements OnHotspotClickListener {
    static String logTag = SenderActivity.class.getSimpleName();

    final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Waits for Wi-Fi to be on, then starts scanning.
     */
    final Runnable wifiPollTask = new SenderPollTask(this);
    WifiPagerAdapter pagerAdapter;
    /**
     * SSID of a group hotspot to join as soon as a scan lists it; null joins nothing by itself.
     */
    String autoConnectSsid;
    ArrayList<FileInfo> fileList;

    protected final SenderWifiCallback wifiCallback = new SenderWifiCallback(this);
    protected final SenderTransferCallback transferCallback = new SenderTransferCallback(this);
    protected LocationOptionsDialog locationDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sender);
        fileList = getIntent().getParcelableArrayListExtra("EXTRA_FILE_LIST");

        ViewPager pager = (ViewPager) findViewById(R.id.vpHotspotPager);
        pagerAdapter = new WifiPagerAdapter(pager);
        pagerAdapter.setHotspotListener(this);
        pager.setAdapter(pagerAdapter);

        WifiController.getInstance().addListener(wifiCallback);
        SessionManager.getInstance().addListener(transferCallback);
        SessionManager.getInstance().startClientMode();

        if (NetworkUtils.isVpnConnected()) {
            VpnHandlerDialog.showVpnHandler(getSupportFragmentManager()).setListener(this::checkLocationPermission);
        } else {
            checkLocationPermission();
        }
    }

    @Override
    protected void onLocationPermissionGranted() {
        super.onLocationPermissionGranted();
        // From Android 6 scans list nothing while the location service is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled()) {
            locationDialog = LocationOptionsDialog.showOptions(getSupportFragmentManager());
            locationDialog.setOptionsListener(new SenderLocationDialogCallback(this));
            return;
        }
        mainHandler.post(wifiPollTask);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the location settings the dialog opened.
        if (locationDialog != null && isLocationEnabled()) {
            locationDialog.dismissAllowingStateLoss();
            locationDialog = null;
            mainHandler.post(wifiPollTask);
        }
    }

    protected boolean isLocationEnabled() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Starts the scan once Wi-Fi is on; otherwise switches it on and returns false, so the poll
     * task asks again.
     */
    boolean ensureWifiEnabled() {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
            return false;
        }

        WifiController.getInstance().scanAsync();
        return true;
    }

    @Override
    public void onHotspotSelected(WifiParams wifi) {
        connectToHost(wifi.ssid);
    }

    void connectToHost(String ssid) {
        showLoadingDialog(false);
        WifiController.getInstance().connectAsync(ssid);
    }

    void onConnectFailed() {
        dismissLoadingDialog();
        showDefToast(R.string.sender_connect_failed);
        WifiController.getInstance().scanAsync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(wifiPollTask);
        WifiController.getInstance().removeListener(wifiCallback);
        SessionManager.getInstance().removeListener(transferCallback);
        // The transfer screen keeps the link to the receiver; otherwise the old network comes back.
        if (!SessionManager.getInstance().isConnected()) {
            WifiController.getInstance().restoreWifiAsync();
        }
    }
}
