/*
 * Runs a full receive in this JVM against ScreensPeer started as a child process, plus
 * screen-level checks. The receive test starts the server on the hotspot address and opens the
 * receiver screen. It launches the peer with the SSID that screen shows, then coordinates through
 * the peer's PEER lines, collected in peerLines, and a line written to its stdin. A blocking task
 * on the serial executor holds back downloads, so one file can be stopped before its turn. stop
 * restores the static NetworkAddressHelper addresses and session state after each test, since
 * these outlive it.
 */
package com.evrarel.shareplus.sections.xfe.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.view.ViewGroup;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.files.StorePathUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.wifi.params.WifiParams;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.sections.main.controller.MainActivity;
import com.evrarel.shareplus.sections.main.controller.ReceiveShareActivity;
import com.evrarel.shareplus.sections.xfe.adapter.ChildViewHolder;
import com.evrarel.shareplus.sections.xfe.view.HotspotReceiveView;
import com.evrarel.shareplus.sections.xfe.view.HotspotScanView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.BaseCursor;
import com.evrarel.shareplus.modules.xfe.ShortSleepClock;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.evrarel.shareplus.sections.xfe.controller.ScreensPeer.bytes;
import static com.evrarel.shareplus.sections.xfe.controller.ScreensPeer.next;
import static com.evrarel.shareplus.sections.xfe.controller.ScreensPeer.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two phones over loopback: this one receives (its server and hotspot at 127.0.0.2), ScreensPeer
 * sends from a second JVM (server on 127.0.0.1). Wi-Fi is played by Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortSleepClock.class)
public class ScreensTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Synchronized because the reader thread adds lines while the test thread checks them.
     */
    final List<String> peerLines = Collections.synchronizedList(new ArrayList<>());
    ServiceController<WebService> web;
    Process peer;
    /**
     * The addresses as they were before any test, captured at construction so stop can restore
     * them after startServer overwrites them.
     */
    final String hotspot = NetworkAddressHelper.hotspotAddress, server = NetworkAddressHelper.serverAddress;

    @After
    public void stop() {
        ScreensPeer.closeAll();
        // Kills the peer, whose run loop never ends on its own.
        if (peer != null) peer.destroyForcibly();
        if (web != null) web.destroy();
        SessionManager.getInstance().resetState();
        NetworkAddressHelper.hotspotAddress = hotspot;
        NetworkAddressHelper.serverAddress = server;
    }

    void startPeer(String ssid) throws Exception {
        // Prefers the class path Surefire records for tests and falls back to this JVM's own, so
        // the child sees the same classes.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child runs ScreensPeer through JUnitCore, and the property turns its run test on;
        // stderr is merged into stdout so one reader drains both and the child cannot stall on a
        // full pipe.
        peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Drobolectric.usePreinstrumentedJars=false", "--add-opens", "java.base/java.io=ALL-UNNAMED",
                "-Dscreens.peer=" + ssid, "org.junit.runner.JUnitCore", ScreensPeer.class.getName())
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[peer] " + line);
                    int at = line.indexOf("PEER "); // JUnit's progress dot can come first
                    // Adding 5 skips "PEER " and keeps the rest of the line.
                    if (at >= 0) peerLines.add(line.substring(at + 5));
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the reader does not keep the JVM alive after the tests.
        reader.setDaemon(true);
        reader.start();
    }

    @Test
    public void filesPickedThereArriveHereAndOneIsStoppedAndResumed() throws Exception {
        web = ScreensPeer.startServer("127.0.0.2");
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A new user, named after the device, taps Receive.
        MainActivity main = ScreensPeer.open(MainActivity.class, new Intent());
        main.findViewById(R.id.btnReceive).performClick();
        ReceiverActivity receiver = next(main, ReceiverActivity.class);
        ScreensPeer.drainSerial();
        // Delivers the access-point state broadcast the receiver screen waits for before it shows
        // its title and name.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
        ScreensPeer.idle();
        UserInfo me = UserInfoHelper.getCurrentUserInfo();
        assertEquals(app.getString(R.string.receiver_network_title), receiver.hotspotTitleView.getText().toString());
        assertTrue(receiver.hotspotNameView.isShown());
        assertEquals(me.name, receiver.hotspotNameView.getText().toString());
        // An SSID must fit in 32 bytes of UTF-8; on failure the message is the SSID itself.
        assertTrue(receiver.ssid, receiver.ssid.getBytes("UTF-8").length <= 32);

        // Downloads wait behind this until a file has been stopped.
        CountDownLatch gate = new CountDownLatch(1);
        // The executor is serial, so every task queued after this one, the downloads included,
        // waits until gate opens.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException ignored) {
            }
        });
        startPeer(receiver.ssid);
        TransferActivity transfer = next(receiver, TransferActivity.class);
        // The peer prints LISTED before it joins, so the line is already there once the transfer
        // screen has opened.
        assertTrue(peerLines.contains("LISTED " + me.name));
        // Releases the peer's readLine, so it opens its transfer screen.
        peer.getOutputStream().write("GO\n".getBytes());
        peer.getOutputStream().flush();
        // Waits until the batch is on this screen and the peer reports both files with status 0.
        waitFor(() -> !ScreensPeer.records(transfer).isEmpty() && peerLines.contains("{a.bin=0, b.txt=0}"));
        ArrayList files = ScreensPeer.records(transfer).get(0).fileList;
        // The order of files in the batch is not fixed: b is b.txt's index and a is the other
        // file.
        int b = ((FileInfo) files.get(0)).name.equals("b.txt") ? 0 : 1;
        FileInfo a = (FileInfo) files.get(1 - b);

        // Stopped here before its turn: the sender shows it stopped and it is not fetched.
        ChildViewHolder stopped = (ChildViewHolder) ((android.support.v7.widget.RecyclerView) transfer.findViewById(R.id.rcvFileList))
                .findViewHolderForAdapterPosition(transfer.transferAdapter.getAdapterPosition(0, b));
        // Tapped while downloads are still held, so b.txt has not been fetched.
        stopped.statusButton.performClick();
        waitFor(() -> peerLines.contains("{a.bin=0, b.txt=2}"));
        // Downloads are released only after the sender has shown the stop.
        gate.countDown();
        waitFor(() -> a.xfeStatus == 1 && peerLines.contains("{a.bin=1+, b.txt=2}"));
        // Lets queued and posted work run, so any fetch of b.txt would have happened before the
        // checks below.
        ScreensPeer.drainSerial();
        ScreensPeer.idle();
        assertEquals(2, ((FileInfo) files.get(b)).xfeStatus);
        assertFalse(new File(StorePathUtils.getCategoryPath(FileInfo.TYPE_FILE, "b.txt")).exists());

        // Resumed: it arrives too, and both screens show both finished.
        stopped.statusButton.performClick();
        // Both the peer's screen and this one must show both files with the finish icon.
        waitFor(() -> peerLines.contains("{a.bin=1+, b.txt=1+}") && ScreensPeer.shown(transfer).equals("{a.bin=1+, b.txt=1+}"));
        FileInfo bFile = (FileInfo) files.get(b);
        assertEquals(StorePathUtils.getCategoryPath(a.type, "a.bin"), a.path);
        assertEquals(StorePathUtils.getCategoryPath(bFile.type, "b.txt"), bFile.path);
        // Compared byte for byte with what the peer generated.
        assertArrayEquals(bytes(700 * 1024, 7), Files.readAllBytes(new File(a.path).toPath()));
        assertArrayEquals(bytes(3000, 3), Files.readAllBytes(new File(bFile.path).toPath()));

        // The sender's browser page lists the files it sent; each row's link gives their bytes.
        URL page = new URL("http://127.0.0.1:1227/share");
        String html = new String(read(page), "UTF-8");
        // Group 1 is the row's download link, group 2 the file name; the pattern has no DOTALL
        // flag, so link and name must be on one line, and the lazy .*? keeps them in the same row.
        Matcher row = Pattern.compile("onDownload\\('([^']*)'\\).*?<div class=\"text\">([^<]*)<").matcher(html);
        List<String> rows = new ArrayList<>();
        while (row.find()) {
            rows.add(row.group(2));
            // Each link is resolved against the page URL.
            assertArrayEquals(row.group(2).equals("a.bin") ? bytes(700 * 1024, 7) : bytes(3000, 3), read(new URL(page, row.group(1))));
        }
        // Sorted because the page's row order is not fixed.
        Collections.sort(rows);
        assertEquals("[a.bin, b.txt]", rows.toString());
    }

    static byte[] read(URL url) throws Exception {
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void filesSharedFromAnotherAppReachTheSenderScreen() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);
        File a = new File(app.getCacheDir(), "a.txt");
        File b = new File(app.getCacheDir(), "b.txt");
        for (File f : new File[]{a, b}) {
            try (FileOutputStream out = new FileOutputStream(f)) {
                out.write(bytes(10, 1));
            }
        }
        // A single SEND puts one file on the sender screen; SEND_MULTIPLE puts both there, in the
        // order given.
        assertEquals("[a.txt]", sentNames(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a))));
        assertEquals("[a.txt, b.txt]", sentNames(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))))));

        // A provider that, like a FileProvider, has no file path column: nothing goes on.
        Uri shared = Uri.parse("content://other.app.files/a.txt");
        // The cursor answers only for the display-name column, at index 0, and returns -1 for any
        // other; moveToFirst reports a row.
        shadowOf(app.getContentResolver()).setCursor(shared, new BaseCursor() {
            @Override
            public boolean moveToFirst() {
                return true;
            }

            @Override
            public int getColumnIndex(String column) {
                return column.equals("_display_name") ? 0 : -1;
            }

            @Override
            public void close() {
            }
        });
        ReceiveShareActivity from = ScreensPeer.open(ReceiveShareActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, shared));
        // The share screen finishes at once, and the main screen it starts opens nothing further.
        assertTrue(from.isFinishing());
        assertNull(shadowOf(next(from, MainActivity.class)).getNextStartedActivity());
    }

    static ArrayList<WifiParams> hotspots(String names) {
        ArrayList<WifiParams> list = new ArrayList<>();
        // split("") gives one string per character, e.g. "abc" gives a, b and c, each a hotspot
        // whose ssid and name are that letter.
        for (String name : names.split("")) {
            WifiParams hotspot = new WifiParams();
            hotspot.ssid = hotspot.name = name;
            list.add(hotspot);
        }
        return list;
    }

    static int places(ViewGroup items) {
        Set<String> places = new HashSet<>();
        // Items at the same spot collapse to one entry, so a count of 8 for 8 items means none
        // overlap.
        for (int i = 0; i < items.getChildCount(); i++) places.add(items.getChildAt(i).getX() + "," + items.getChildAt(i).getY());
        return places.size();
    }

    @Test
    public void scanViewKeepsItsItemsApartAndReceiveViewItsAvatarOnTop() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        HotspotScanView scan = new HotspotScanView(screen);
        screen.setContentView(scan);
        ScreensPeer.idle();
        // The last child is used as the container of the hotspot items.
        ViewGroup items = (ViewGroup) scan.getChildAt(scan.getChildCount() - 1);
        // A hotspot gone and back leaves no slot held: with eight, "more" still shows.
        scan.setWifiList(hotspots("abcdefg"));
        scan.setWifiList(hotspots("bcdefg"));
        scan.setWifiList(hotspots("abcdefgh"));
        assertNotNull(items.findViewWithTag("more"));
        // A new hotspot never lands on the "more" item kept.
        for (int round = 0; round < 12; round++) {
            // The first hotspot alternates between x and a, so each round one hotspot is new.
            scan.setWifiList(hotspots((round % 2 == 0 ? "x" : "a") + "bcdefgh"));
            assertEquals(8, places(items));
        }
        // One shown before that falls to eighth place makes way for "more".
        scan.setWifiList(hotspots("abcdefg"));
        // g falls to eighth place here, so "more" must show, still with every item on its own
        // spot.
        scan.setWifiList(hotspots("abcdefhg"));
        assertNotNull(items.findViewWithTag("more"));
        assertEquals(8, places(items));

        // The receiver's avatar draws over its ripples.
        HotspotReceiveView receive = new HotspotReceiveView(screen);
        // The last child draws last, so the avatar's parent sits above the ripples.
        assertEquals(receive.findViewById(R.id.imvUserAvatar).getParent(), receive.getChildAt(receive.getChildCount() - 1));
    }

    String sentNames(Intent share) throws Exception {
        ReceiveShareActivity from = ScreensPeer.open(ReceiveShareActivity.class, share);
        // Share screen, then main screen, then sender screen, each reached through next.
        SenderActivity sender = next(next(from, MainActivity.class), SenderActivity.class);
        List<String> names = new ArrayList<>();
        for (FileInfo file : sender.fileList) names.add(file.name);
        return names.toString();
    }
}
