/*
 * Singleton that drives Wi-Fi client and hotspot work and reports the results to registered
 * WifiListeners. Every public *Async method except disconnectAsync calls stopAll first and then
 * queues a background task, and these tasks call back into the protected helpers here.
 * WifiStateReceiver feeds system broadcasts into the on* handlers, which share targetSsid,
 * connected, scanning, waiting and savedNetworkId with those tasks. init must run before any other
 * call, because it sets the WifiManager and registers the receiver. Timeouts and rescans are
 * callbacks on a main-looper Handler, and stopAll removes every pending one.
 */
package com.evrarel.shareplus.modules.wifi;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.utils.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class WifiController {
    static final String LOG_TAG = WifiController.class.getSimpleName();

    private static WifiController instance;

    private Context context;
    /**
     * SSID the controller is trying to join. Empty means no connection is pending, and the Wi-Fi
     * and network broadcast handlers branch on that.
     */
    protected String targetSsid = "";
    /**
     * Set when a CONNECTED broadcast matches targetSsid, so repeated CONNECTED broadcasts start
     * WifiConnectTask only once. connectToHotspot clears it for each new attempt.
     */
    protected boolean connected = false;
    /**
     * Network id in use before the app switched networks, captured by createHotspot and
     * connectToHotspot. restoreWifiNetwork re-enables it, and null means nothing to restore.
     */
    protected Integer savedNetworkId;

    WifiManager wifiManager;
    /**
     * True from startScan until resetState. While it is true, each scan result triggers another
     * scan, which keeps the scan loop going.
     */
    protected boolean scanning = false;
    /**
     * True while a connect or hotspot timeout is armed. While it is true, onApStateChanged does
     * not report a disabled AP, such as the one createHotspot switches off before starting its
     * own.
     */
    protected boolean waiting = false;
    /**
     * Bound to the main looper, so timeout and rescan callbacks run on the main thread whatever
     * thread posts them.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());
    /**
     * WifiConnectTask started by startConnect. It is kept outside taskQueue and cancelled only
     * through cancelConnectTask.
     */
    protected AsyncTask connectTask;
    /**
     * Tasks started by the *Async methods and connectDelayed. cancelLastTask removes and cancels
     * only the newest entry; older entries stay in the list.
     */
    protected LinkedList taskQueue = new LinkedList();
    /**
     * Wall-clock time of the last rescan, used to space rescans at least 2000 ms apart. It starts
     * at 0, so the first rescan happens at once.
     */
    private long lastScanTime;
    private WifiStateReceiver receiver;
    /**
     * Registered WifiListener objects held in a raw list. addListener keeps it free of duplicates.
     */
    private ArrayList listeners = new ArrayList();

    private WifiController() {

    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized WifiController getInstance() {
        if (instance == null) {
            instance = new WifiController();
        }

        return instance;
    }

    /**
     * Passes the SSID through stripQuotes so it can be compared with targetSsid.
     */
    protected String getCurrentSsid() {
        String ssid = wifiManager.getConnectionInfo().getSSID();
        ssid = WifiSsidUtil.stripQuotes(ssid);

        return ssid;
    }

    /**
     * Stores the context that registerReceiver uses, so it must be called before any method that
     * reaches wifiManager.
     */
    public void init(Context context) {
        this.context = context;
        wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        registerReceiver();
    }

    /**
     * Posts a 30000 ms callback that clears state and reports onConnectTimeout(ssid). A successful
     * match in onNetworkStateChanged calls startConnect, and its stopAll removes this callback
     * before it fires.
     */
    protected void startConnectTimeout(final String ssid) {
        waiting = true;
        handler.postDelayed(() -> {
            Logger.log(LOG_TAG, "******* Connect Wifi Timeout *******");
            resetState();
            notifyConnectTimeout(ssid);
        }, 30000);
    }

    /**
     * Same 30000 ms pattern for hotspot creation. The AP-enabled broadcast calls stopAll, which
     * removes this callback.
     */
    protected void startApCreateTimeout() {
        waiting = true;
        handler.postDelayed(() -> {
            Logger.log(LOG_TAG, "******* Create WifiAp Timeout *******");
            resetState();
            notifyApCreateTimeout();
        }, 30000);
    }

    protected void onApStateChanged(Intent intent) {
        int wifiApState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        // The extra is reduced modulo 10 before comparing with WIFI_STATE_ENABLED (3). For
        // example, 13 % 10 = 3 counts as enabled, while 11 % 10 = 1 does not. A missing extra
        // reads as 0 and so as not enabled.
        boolean enabled = (wifiApState % 10) == WifiManager.WIFI_STATE_ENABLED;

        Logger.log(LOG_TAG, "****** WifiAp Enable :" + enabled);
        if (enabled) {
            // stopAll cancels the pending create timeout and the newest queued task before
            // listeners hear about the hotspot.
            stopAll();
            notifyApEnabled();
        } else {
            if (waiting) return;

            Logger.log(LOG_TAG, "****** WifiAp Disabled ******");
            notifyApDisabled();
        }
    }

    protected void onNetworkStateChanged(Intent intent) {
        // Reads the extra stored under "networkInfo" (WifiManager.EXTRA_NETWORK_INFO). A broadcast
        // without it is ignored.
        NetworkInfo networkInfo = intent.getParcelableExtra("networkInfo");
        if (networkInfo == null) return;

        String currentSsid = getCurrentSsid();
        NetworkInfo.State state = networkInfo.getState();
        if (state == NetworkInfo.State.CONNECTED) {
            Logger.log(LOG_TAG, "Connected SSID:" + currentSsid);
            Logger.log(LOG_TAG, "DoConnect SSID:" + targetSsid);

            // A connection with no pending target is only logged, and nothing is started.
            if (TextUtils.isEmpty(targetSsid)) {
                Logger.log(LOG_TAG, "******** 无效连接 ********");

            } else {
                // Only the first CONNECTED broadcast for the target starts WifiConnectTask. A
                // connection to any other SSID, or a repeat for the target, is only logged.
                if (targetSsid.equals(currentSsid) && !connected) {
                    Logger.log(LOG_TAG, "******** 连接成功 SSID:" + targetSsid);
                    connected = true;
                    startConnect(currentSsid);

                } else {
                    Logger.log(LOG_TAG, "********* 重新连接 SSID:" + targetSsid);
                }
            }
        } else if (state == NetworkInfo.State.CONNECTING) {
            Logger.log(LOG_TAG, "CONNECTING---->" + currentSsid);

        } else if (state == NetworkInfo.State.DISCONNECTED) {
            Logger.log(LOG_TAG, "DISCONNECTED---->" + currentSsid);
            // Listeners hear of every DISCONNECTED broadcast, whatever network was in use and
            // whether or not a target is pending.
            notifyDisconnected();

        } else if (state == NetworkInfo.State.DISCONNECTING) {
            Logger.log(LOG_TAG, "DISCONNECTING---->" + currentSsid);
        }
    }

    /**
     * Reports results only when the list is non-null, but always asks scheduleRescan, which
     * continues only while scanning is true.
     */
    protected void onScanResults() {
        List wifiList = wifiManager.getScanResults();
        if (wifiList != null) {
            Logger.log(LOG_TAG, "WifiList->" + wifiList.size());
            dispatchScanResults(wifiList);
        }

        scheduleRescan();
    }

    protected void onWifiStateChanged(Intent intent) {
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        Logger.log(LOG_TAG, "WIFI状态->" + wifiState);

        // When Wi-Fi becomes enabled with a target pending, listeners are not told. A
        // DelayedConnectTask joins the target three seconds later instead. Every other state is
        // passed to listeners.
        if (wifiState == WifiManager.WIFI_STATE_ENABLED) {
            if (TextUtils.isEmpty(targetSsid)) {
                notifyWifiState(wifiState);

            } else {
                Logger.log(LOG_TAG, "WIFI已经打开 延迟连接热点->" + targetSsid);
                connectDelayed(targetSsid);
            }

        } else {
            notifyWifiState(wifiState);
        }
    }

    // Hidden WifiManager API, reached through reflection
    protected boolean isApEnabled() {
        // Any failure to find or invoke the method leaves this false, so callers treat a failed
        // check as AP off.
        boolean value = false;
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            method.setAccessible(true);
            value = (Boolean) method.invoke(wifiManager);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * stopAll clears targetSsid, timeouts and the newest queued task. WifiConnectTask then runs on
     * the thread pool rather than waiting behind the serial executor.
     */
    protected void startConnect(String ssid) {
        stopAll();
        connectTask = new WifiConnectTask(this, ssid).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sorts scan results by SSID after stripQuotes. Names passing isDoName are added through
     * parseSsid, names passing isDxName are added as they are, and others are dropped. A name
     * passing isDoName is never checked with isDxName, and listeners get both lists even when they
     * are empty.
     */
    protected void dispatchScanResults(List wifiResults) {
        ArrayList doSsids = new ArrayList();
        ArrayList dxSsids = new ArrayList();

        for (int index = 0; index < wifiResults.size(); index++) {
            ScanResult result = (ScanResult) wifiResults.get(index);
            String ssid = WifiSsidUtil.stripQuotes(result.SSID);

            if (WifiSsidUtil.isDoName(ssid)) {
                doSsids.add(WifiSsidUtil.parseSsid(ssid));

            } else if (WifiSsidUtil.isDxName(ssid)) {
                dxSsids.add(ssid);
            }
        }

        notifyScanResults(doSsids, dxSsids);
    }

    protected void ensureWifiEnabled() {
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Only the newest queued task is cancelled. stopAll is not called, so the connect timeout
     * armed by ConnectTask stays in place.
     */
    protected void connectDelayed(final String ssid) {
        cancelLastTask();

        AsyncTask task = new DelayedConnectTask(this, ssid).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        taskQueue.addLast(task);
    }

    protected void registerReceiver() {
        if (receiver == null) {
            receiver = new WifiStateReceiver(this);
        }

        // Reuses the same receiver object for four actions. The AP action is given as a literal
        // string.
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        context.registerReceiver(receiver, filter);
    }

    /**
     * Leaves connected, savedNetworkId, pending handler callbacks and queued tasks untouched.
     */
    public void resetState() {
        scanning = false;
        waiting = false;
        targetSsid = "";
    }

    /**
     * Switches off a running AP. Otherwise, it forgets and drops the current network only when its
     * SSID passes isDoOrDxName. Wi-Fi is then turned on and the saved network, if any, is
     * re-enabled with disableOthers true. savedNetworkId is not cleared, so a later restore
     * re-enables the same id.
     */
    protected void restoreWifiNetwork() {
        if (isApEnabled()) {
            disableApIfEnabled();

        } else {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String ssid = wifiInfo.getSSID();
            ssid = WifiSsidUtil.stripQuotes(ssid);
            Logger.log(LOG_TAG, "Current SSID:" + ssid);
            if (WifiSsidUtil.isDoOrDxName(ssid)) {
                int networkId = wifiInfo.getNetworkId();
                wifiManager.removeNetwork(networkId);
                wifiManager.disconnect();
                Logger.log(LOG_TAG, "Disconnect networkId:" + networkId);
            }
        }

        ensureWifiEnabled();

        Logger.log(LOG_TAG, "ResumeWifi networkId:" + savedNetworkId);
        if (savedNetworkId == null) return;
        wifiManager.enableNetwork(savedNetworkId, true);
    }

    protected void startScan() {
        // Set before the scan starts so that its results feed scheduleRescan.
        scanning = true;
        wifiManager.startScan();
    }

    protected void scanForHotspots() {
        Logger.log(LOG_TAG, "扫描Wifi热点");
        if (isApEnabled()) {
            disableApIfEnabled();
        }

        ensureWifiEnabled();

        startScan();
    }

    /**
     * Records the current network id only while Wi-Fi is on, turns Wi-Fi off, and switches off an
     * existing AP, then waits 3000 ms. It then starts the AP and returns what enableApConfig
     * reports.
     */
    protected boolean createHotspot(String ssid) {
        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            savedNetworkId = wifiInfo.getNetworkId();
        }

        wifiManager.setWifiEnabled(false);

        if (isApEnabled()) {
            disableApIfEnabled();
            SystemClock.sleep(3000);
        }

        return enableApConfig(ssid);
    }

    public void restoreWifiAsync() {
        stopAll();

        AsyncTask task = new RestoreWifiTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        taskQueue.addLast(task);
    }

    /**
     * Duplicates are judged by equals, so a listener added twice still gets each event once.
     */
    public void addListener(WifiListener listener) {
        if (listeners.contains(listener)) return;

        listeners.add(listener);
    }

    public void createHotspotAsync(String ssid) {
        stopAll();

        AsyncTask task = new CreateHotspotTask(this, ssid).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        taskQueue.addLast(task);
    }

    public void removeListener(WifiListener listener) {
        if (!listeners.contains(listener)) return;

        listeners.remove(listener);
    }

    public void connectAsync(String ssid) {
        stopAll();

        AsyncTask task = new ConnectTask(this, ssid).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        taskQueue.addLast(task);
    }

    /**
     * Unlike the other *Async methods, it neither calls stopAll nor records the task, so stopAll
     * and cancelLastTask cannot cancel it.
     */
    public void disconnectAsync() {
        new DisconnectWifiTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public void scanAsync() {
        stopAll();

        AsyncTask task = new ScanHotspotsTask(this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        taskQueue.addLast(task);
    }

    /**
     * Clears flags first, then cancels the connect task, drops every pending handler callback
     * (timeouts and delayed rescans) and cancels the newest queued task. With scanning false,
     * later scan results no longer trigger rescans.
     */
    public void stopAll() {
        resetState();

        cancelConnectTask();

        handler.removeCallbacksAndMessages(null);
        cancelLastTask();
    }

    /**
     * Rescans at most once per 2000 ms. For example, 500 ms after the last rescan, delta is 500
     * and the scan is posted 1500 ms later; at 2300 ms it scans at once.
     */
    protected void scheduleRescan() {
        if (!scanning) return;

        Logger.log(LOG_TAG, "****** Again Scan ******");
        long delta = System.currentTimeMillis() - lastScanTime;
        if (delta >= 2000) {
            lastScanTime = System.currentTimeMillis();
            wifiManager.startScan();
            return;
        }

        handler.postDelayed(() -> {
            lastScanTime = System.currentTimeMillis();
            wifiManager.startScan();
        }, 2000 - delta);
    }

    public void cancelLastTask() {
        // pollLast returns null on an empty queue. cancel(true) also interrupts the task if it is
        // running.
        AsyncTask task = (AsyncTask) taskQueue.pollLast();
        if (task == null) return;
        task.cancel(true);
    }

    protected void cancelConnectTask() {
        if (connectTask == null) return;
        connectTask.cancel(true);
    }

    /**
     * Passes the AP configuration read through getWifiApConfiguration to setWifiApEnabled with
     * false. It returns true only when that call reports success, so false covers both no AP
     * running and a failed reflective call.
     */
    protected boolean disableApIfEnabled() {
        boolean disabled = false;

        if (isApEnabled()) {
            Logger.log(LOG_TAG, "关闭Wifi热点");
            try {
                Method getConfigMethod = wifiManager.getClass().getMethod("getWifiApConfiguration");
                getConfigMethod.setAccessible(true);
                WifiConfiguration apConfig = (WifiConfiguration) getConfigMethod.invoke(wifiManager);
                Method setConfigEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled",
                        new Class[]{WifiConfiguration.class, boolean.class});
                disabled = ((Boolean) setConfigEnabledMethod.invoke(wifiManager, apConfig, false)).booleanValue();

            } catch (NoSuchMethodException e) {
                e.printStackTrace();

            } catch (IllegalArgumentException e) {
                e.printStackTrace();

            } catch (IllegalAccessException e) {
                e.printStackTrace();

            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }

        return disabled;
    }

    /**
     * Drops saved entries for ssid, then adds a fresh open configuration with a quoted SSID. If
     * addNetwork returns a negative id, it retries with the unquoted newApConfig form. The result
     * is enableNetwork's return value, not whether the link came up; the CONNECTED broadcast
     * confirms that.
     */
    protected boolean connectToNetwork(String ssid) {
        Logger.log(LOG_TAG, "into enableNetwork(WifiConfiguration wifiConfig)");

        removeSavedNetworks(ssid);
        WifiConfiguration config = WifiConfigs.newWifiConfig(ssid);
        int networkId = wifiManager.addNetwork(config);
        Logger.log(LOG_TAG, "into enableNetwork(WifiConfiguration wifiConfig) wcID = " + networkId);
        if (networkId < 0) {
            WifiConfiguration wifiConfig = WifiConfigs.newApConfig(ssid);
            networkId = wifiManager.addNetwork(wifiConfig);
        }
        boolean success = this.wifiManager.enableNetwork(networkId, true);
        this.wifiManager.saveConfiguration();
        this.wifiManager.reconnect();
        Logger.log(LOG_TAG, "out enableNetwork(WifiConfiguration wifiConfig)");

        return success;
    }

    /**
     * connected is reset and targetSsid set before any check, so the next matching CONNECTED
     * broadcast is accepted. An empty ssid returns false with the target left empty.
     */
    protected boolean connectToHotspot(String ssid) {
        Logger.log(LOG_TAG, "连接Wifi热点->" + ssid);
        connected = false;
        targetSsid = ssid;
        if (TextUtils.isEmpty(ssid)) return false;

        if (wifiManager.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            String currSsid = WifiSsidUtil.stripQuotes(wifiInfo.getSSID());
            Logger.log(LOG_TAG, "Wifi热点 Cur SSID->" + currSsid);
            if (currSsid.equals(ssid)) {
                // Already on the target, so it skips joining. startConnect's stopAll then clears
                // targetSsid.
                startConnect(ssid);
                return true;
            }

            // Reached only when Wi-Fi is on and joined to a different network; that network's id
            // is kept for restoreWifiNetwork.
            savedNetworkId = wifiInfo.getNetworkId();

        } else {
            wifiManager.setWifiEnabled(true);
        }

        return connectToNetwork(ssid);
    }

    /**
     * Calls setWifiApEnabled through reflection with newApConfig(ssid) and true. Any reflective
     * failure is printed and leaves the result false.
     */
    protected boolean enableApConfig(String ssid) {
        Logger.log(LOG_TAG, "创建Wifi热点:" + ssid);
        boolean enabled = false;
        try {
            Method setConfigEnabledMethod = wifiManager.getClass().getMethod("setWifiApEnabled",
                    new Class[]{WifiConfiguration.class, boolean.class});
            WifiConfiguration wifiConfig = WifiConfigs.newApConfig(ssid);
            enabled = ((Boolean) setConfigEnabledMethod.invoke(wifiManager, wifiConfig, true)).booleanValue();

        } catch (IllegalArgumentException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();

        } catch (InvocationTargetException e) {
            e.printStackTrace();

        } catch (SecurityException e) {
            e.printStackTrace();

        } catch (NoSuchMethodException e) {
            e.printStackTrace();

        }
        return enabled;
    }

    /**
     * Saved SSIDs pass through stripQuotes and are compared exactly with ssid. Each match is
     * disabled, then removed, and the configuration is saved once at the end even when nothing
     * matched. A null list returns before saving.
     */
    protected void removeSavedNetworks(String ssid) {
        List savedNetworks = wifiManager.getConfiguredNetworks();
        if (savedNetworks == null) return;

        for (int i = 0; i < savedNetworks.size(); i++) {
            WifiConfiguration config = (WifiConfiguration) savedNetworks.get(i);
            String savedSsid = WifiSsidUtil.stripQuotes(config.SSID);
            if (ssid.equals(savedSsid)) {
                this.wifiManager.disableNetwork(config.networkId);
                this.wifiManager.removeNetwork(config.networkId);
            }
        }

        this.wifiManager.saveConfiguration();
    }

    protected void notifyApCreateTimeout() {
        for (Object l : listeners) {
            ((WifiListener) l).onApCreateTimeout();
        }
    }

    protected void notifyApDisabled() {
        for (Object l : listeners) {
            ((WifiListener) l).onApDisabled();
        }
    }

    protected void notifyApEnabled() {
        for (Object l : listeners) {
            ((WifiListener) l).onApEnabled();
        }
    }

    protected void notifyConnectTimeout(String ssid) {
        // Iterates over a copy, so a listener may add or remove listeners during this callback.
        // notifyConnected does the same, while the other notify methods walk the live list.
        for (Object l : new ArrayList(listeners)) {
            ((WifiListener) l).onConnectTimeout(ssid);
        }
    }

    protected void notifyConnected(String ssid) {
        for (Object l : new ArrayList(listeners)) {
            ((WifiListener) l).onConnected(ssid);
        }
    }

    protected void notifyDisconnected() {
        for (Object l : listeners) {
            ((WifiListener) l).onDisconnected();
        }
    }

    protected void notifyScanResults(ArrayList doSsids, ArrayList dxSsids) {
        for (Object l : listeners) {
            ((WifiListener) l).onScanResults(doSsids, dxSsids);
        }
    }

    protected void notifyWifiState(int wifiState) {
        for (Object l : listeners) {
            ((WifiListener) l).onWifiStateChanged(wifiState);
        }
    }

}
