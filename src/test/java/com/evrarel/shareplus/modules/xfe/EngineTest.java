package com.evrarel.shareplus.modules.xfe;

import android.os.Looper;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.files.StorePathUtils;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.transfer.loader.FileLoader;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.modules.xfe.group.ShareManager;
import com.evrarel.shareplus.modules.xfe.listener.ConnectStateListener;
import com.evrarel.shareplus.modules.xfe.listener.XfeListener;
import com.evrarel.shareplus.modules.xfe.listener.XfeMemberListener;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two instances of the app over loopback: this one hosts (server on 127.0.0.2, the hotspot
 * address), EnginePeer runs in a second JVM as the client/member (server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortSleepClock.class)
public class EngineTest {
    static final String HOST = "127.0.0.2";
    final List<String> peerLines = Collections.synchronizedList(new ArrayList<>());
    ServiceController<WebService> web;
    final String hotspot = NetworkAddressHelper.hotspotAddress, server = NetworkAddressHelper.serverAddress;
    Process peer;

    static byte[] bytes(int n) {
        byte[] b = new byte[n];
        for (int i = 0; i < n; i++) b[i] = (byte) (i * 7);
        return b;
    }

    @Before
    public void startServer() {
        NetworkAddressHelper.hotspotAddress = HOST;
        NetworkAddressHelper.serverAddress = HOST;
        web = Robolectric.buildService(WebService.class).create();
    }

    @After
    public void stop() {
        if (peer != null) peer.destroyForcibly();
        web.destroy();
        SessionManager.getInstance().cancelSyncTask();
        GroupManager.getInstance().stopListening();
        NetworkAddressHelper.hotspotAddress = hotspot;
        NetworkAddressHelper.serverAddress = server;
    }

    void startPeer(String role) throws Exception {
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Drobolectric.usePreinstrumentedJars=false", "-Dengine.peer=" + role,
                "org.junit.runner.JUnitCore", EnginePeer.class.getName()).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[peer] " + line);
                    // JUnit's progress dot can come first on the line.
                    int at = line.indexOf("PEER ");
                    if (at >= 0) peerLines.add(line.substring(at + 5));
                }
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 240000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static class Records implements XfeListener {
        final List<XfeMessage> received = new ArrayList<>();
        public void onRecordReceived(XfeMessage record) { received.add(record); }
        public void onRecordSending(XfeMessage record) {}
        public void onRecordSent(XfeMessage record) {}
        public void onRecordFailed(XfeMessage record) {}
    }

    @Test
    public void p2pHandshakeBatchFolderStopResume() throws Exception {
        SessionManager session = SessionManager.getInstance();
        Records records = new Records();
        boolean[] ready = {false};
        session.setListener(records);
        session.addListener(new ConnectStateListener() {
            @Override
            public void onTransferReady() {
                ready[0] = true;
            }
        });
        session.startHosting();
        startPeer("p2p");

        // 110: both sides hear the session start; then the peer's batch (100) arrives here.
        waitFor(() -> ready[0] && peerLines.contains("READY") && !records.received.isEmpty());
        assertEquals("127.0.0.1", session.getHostAddress());
        ArrayList<FileInfo> files = records.received.get(0).fileList;
        assertEquals(3, files.size());

        List<Integer> updates = new ArrayList<>();
        List<XfeProgress> done = new ArrayList<>();
        FileLoader.downloadFiles(session.getHostAddress(), files, (status, progress) -> {
            if (status == XfeProgress.STATUS_UPDATE) updates.add(progress.getPercent());
            if (status == XfeProgress.STATUS_COMPLETE) done.add(progress);
        });
        waitFor(() -> done.size() == 3);
        assertTrue(updates.size() > 0);
        for (XfeProgress p : done) assertEquals(100, p.getPercent());
        File a = new File(done.get(0).name);
        assertEquals(StorePathUtils.getCategoryPath(FileInfo.TYPE_FILE, "a.txt"), a.getPath());
        assertArrayEquals(bytes(600 * 1024), Files.readAllBytes(a.toPath()));
        File b = new File(done.get(1).name);
        assertEquals(StorePathUtils.getCategoryPath(FileInfo.TYPE_IMAGE, "b.jpg"), b.getPath());
        assertArrayEquals(bytes(2000), Files.readAllBytes(b.toPath()));
        File docs = new File(done.get(2).name);
        assertEquals("hello", new String(Files.readAllBytes(new File(docs, "x.txt").toPath()), "UTF-8"));
        assertTrue(new File(docs, "sub").isDirectory());

        // 102 stops one file on the peer's side, 101 resumes it.
        session.requestFile(files.get(0));
        waitFor(() -> peerLines.contains("CANCEL a.txt"));
        session.sendFile(files.get(0));
        waitFor(() -> peerLines.contains("RESUME a.txt"));
    }

    @Test
    public void groupCreateJoinShareLeave() throws Exception {
        GroupManager group = GroupManager.getInstance();
        List<String> heard = new ArrayList<>();
        group.addListener(new XfeMemberListener() {
            public void onMemberJoined(UserInfo user, ArrayList members) { heard.add("joined " + members.size()); }
            public void onMemberLeft(UserInfo user, ArrayList members) { heard.add("left " + members.size()); }
            public void onGroupStatusChanged(int status) {}
        });
        group.createGroup();
        assertTrue(group.isGroupOwner());
        assertEquals(HOST, group.getHostAddress());
        startPeer("group");

        waitFor(() -> peerLines.contains("JOINED true") && heard.contains("joined 2"));
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(new FileInfo(FileInfo.TYPE_FILE, "/x/a.txt", "a.txt", 1));
        group.sendFiles(files);
        // The member hears the batch, then leaves (102); the owner hears it.
        waitFor(() -> peerLines.contains("RECORD 1") && peerLines.contains("LEFT true") && heard.contains("left 1"));
        group.closeGroup();
    }

    @Test
    public void browserReachesShareAndDownloads() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "s.bin");
        EnginePeer.write(file, bytes(3000));
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(new FileInfo(FileInfo.TYPE_FILE, file.getPath(), "s.bin", 3000));
        ShareManager.getInstance().setFiles(files);

        String page = new String(read(NetworkAddressHelper.shareUrl(HOST)), "UTF-8");
        Matcher link = Pattern.compile("onDownload\\('([^']+)'\\)").matcher(page);
        assertTrue(page, link.find());
        assertArrayEquals(bytes(3000), read(new URL(new URL(NetworkAddressHelper.shareUrl(HOST)), link.group(1)).toString()));
    }

    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void errorPaths() throws Exception {
        // A missing file: the server answers its 404 text and the download fails (3).
        List<Integer> statuses = new ArrayList<>();
        FileLoader.downloadFile(HOST, new FileInfo(FileInfo.TYPE_FILE, "/no/such.txt", "such.txt", 5),
                (status, progress) -> statuses.add(status));
        waitFor(() -> statuses.contains(XfeProgress.STATUS_FAILED));

        // An unknown message type gets 301.
        String reply = HttpTransferClient.getInstance().postBody(NetworkAddressHelper.getSessionRequestUrl(HOST),
                "{\"ownerUid\":\"u\",\"type\":999,\"time\":1,\"content\":\"\",\"attach\":\"\",\"uuid\":\"\"}");
        assertEquals(301, com.evrarel.shareplus.modules.xfe.model.XfeMessage.fromJson(reply).type);

        // An unreachable peer: the handshake fails and the listener hears the error.
        NetworkAddressHelper.hotspotAddress = "127.0.0.3";
        int[] error = {0};
        SessionManager session = SessionManager.getInstance();
        session.addListener(new ConnectStateListener() {
            @Override
            public void onTransferError(int code) {
                error[0] = code;
            }
        });
        session.startClientMode();
        session.refreshGroup();
        waitFor(() -> error[0] == -1);
    }
}
