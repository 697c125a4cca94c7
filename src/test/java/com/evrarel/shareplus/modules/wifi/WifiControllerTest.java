package com.evrarel.shareplus.modules.wifi;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evrarel.shareplus.modules.server.HttpRequest;
import com.evrarel.shareplus.modules.server.HttpResponse;
import com.evrarel.shareplus.modules.server.HttpServer;
import com.evrarel.shareplus.modules.server.HttpStatus;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The device is played by Robolectric's Wi-Fi shadows and broadcasts; the peer by a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class WifiControllerTest {
    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = app.getSystemService(WifiManager.class);
    /**
     * The same instance serves every test, which is why tearDown removes the listener that setUp
     * adds.
     */
    final WifiController controller = WifiController.getInstance();
    /**
     * Built with the app's own encoder. The scan test expects it in the first list, and the join
     * and restore tests use it as the network name.
     */
    final String doSsid = WifiSsidUtil.encodeDoName("Ann", "5");
    /**
     * Most callbacks append one string. onScanResults appends its two lists as two separate
     * entries, so the scan test compares subList(0, 2).
     */
    final List<Object> events = new ArrayList<>();
    /**
     * Kept so that tearDown can put back the static value that setUp overwrites.
     */
    final String hotspot = NetworkAddressHelper.hotspotAddress;
    final WifiListener listener = new EmptyWifiListener() {
        public void onApEnabled() { events.add("ap enabled"); }
        public void onApCreateTimeout() { events.add("ap timeout"); }
        public void onConnected(String ssid) { events.add("connected " + ssid); }
        public void onConnectTimeout(String ssid) { events.add("timeout " + ssid); }
        public void onScanResults(ArrayList doList, ArrayList dxList) { events.add(doList); events.add(dxList); }
    };

    @Before
    public void setUp() {
        // Runs each AsyncTask on the thread that submits it, so the work behind the async calls is
        // done before idle() delivers its results.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Moves the hotspot address to loopback, where the join test's HttpServer listens.
        NetworkAddressHelper.hotspotAddress = "127.0.0.1";
        controller.addListener(listener);
    }

    @After
    public void tearDown() {
        controller.removeListener(listener);
        controller.stopAll();
        NetworkAddressHelper.hotspotAddress = hotspot;
    }

    @Test
    public void scanReportsTheAppsHotspots() {
        String dxSsid = WifiSsidUtil.encodeDxName("Team", "a");
        String bob = WifiSsidUtil.encodeDoName("Bob", "b");
        // Two names come from encodeDoName, one from encodeDxName and one is a plain name. The
        // test expects the plain name in neither list.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult(doSsid), scanResult("HomeNet"),
                scanResult(dxSsid), scanResult(bob)));
        controller.scanAsync(); // the shadow's startScan sends SCAN_RESULTS_AVAILABLE; the code rescans on it
        idle();
        // The first list holds parseSsid of each DO name in scan order. The second list holds the
        // DX name as the raw string.
        assertEquals(Arrays.asList(Arrays.asList(WifiSsidUtil.parseSsid(doSsid), WifiSsidUtil.parseSsid(bob)),
                Arrays.asList(dxSsid)), events.subList(0, 2));
    }

    @Test
    public void joiningReportsConnectedOnceThePeerAnswersPing() throws Exception {
        // Answers every request on port 1227 with "Ping Succeed", the reply the join test expects
        // to count as a live peer.
        HttpServer peer = new HttpServer("127.0.0.1", 1227) {
            public HttpResponse serve(HttpRequest request) {
                return newTextResponse(HttpStatus.OK, "text/plain", "Ping Succeed");
            }
        };
        peer.start();
        try {
            controller.connectAsync(doSsid);
            // Reports the device as already on doSsid, so the connected broadcast below matches
            // the requested network.
            join(doSsid, 1);
            // A CONNECTED Wi-Fi NetworkInfo under the "networkInfo" extra. The test expects
            // onConnected only after this broadcast and the ping both succeed.
            app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo",
                    ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
            idle();
        } finally {
            // Stopped before the asserts, so a failing assert does not leave port 1227 bound.
            peer.stop();
        }
        assertEquals(Arrays.asList("connected " + doSsid), events);

        // The peer is gone and no broadcast is sent, so the same request must end in
        // onConnectTimeout. The earlier event stays first in the list.
        controller.connectAsync(doSsid);
        idle();
        assertEquals(Arrays.asList("connected " + doSsid, "timeout " + doSsid), events);
    }

    @Test
    public void creatingAHotspotReportsEnabledOnTheBroadcastAndTimesOutWithout() {
        String dxSsid = WifiSsidUtil.encodeDxName("Ann", "5");
        controller.createHotspotAsync(dxSsid);
        // Sent right after the request. The test expects the state extra 13 to produce
        // onApEnabled.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
        idle();
        assertEquals(Arrays.asList("ap enabled"), events);

        controller.createHotspotAsync(dxSsid);
        // No broadcast this time. Advancing the paused looper by 30 seconds runs the delayed work
        // due in that window, and that work must include the hotspot timeout.
        ShadowLooper.idleMainLooper(30, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(Arrays.asList("ap enabled", "ap timeout"), events);
    }

    @Test
    public void restoreRejoinsTheNetworkInUse() {
        // The device starts on "Home" with id 3. restore is expected to bring that id back.
        join("Home", 3);
        controller.connectAsync(doSsid);
        // The network id the controller enabled for doSsid. join then reports the device as
        // connected to it.
        int hotspot = shadowOf(wifi).getLastEnabledNetwork().first;
        join(doSsid, hotspot);

        controller.restoreWifiAsync();
        idle();
        // The network enabled last is "Home" again, and the hotspot's configuration has been
        // removed.
        assertEquals(3, (int) shadowOf(wifi).getLastEnabledNetwork().first);
        assertNull(shadowOf(wifi).getWifiConfiguration(hotspot));
    }

    /**
     * Sets the connection info that the shadow WifiManager returns, which gives the current SSID
     * and network id.
     */
    void join(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifi).setConnectionInfo(info);
    }

    static android.net.wifi.ScanResult scanResult(String ssid) {
        // Only the SSID differs between results; the BSSID, capabilities, level -50 and frequency
        // are the same for all.
        return ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[ESS]", -50, 2412);
    }

    static void idle() {
        // Runs the main-looper tasks that are already due, without advancing the clock. Broadcasts
        // sent with sendBroadcast arrive here.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
