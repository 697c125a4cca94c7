package com.evrarel.shareplus.modules.xfe;

import android.os.Looper;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.query.QueryParam;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Two instances of the app over loopback: this one hosts (server on 127.0.0.2, the hotspot
 * address), EnginePeer runs in a second JVM as the client/member (server on 127.0.0.1).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortSleepClock.class)
public class EngineTest {
    /**
     * Set as both the hotspot and the server address here. It matches the hotspot address that
     * EnginePeer sets in its own JVM.
     */
    static final String HOST = "127.0.0.2";
    /**
     * Synchronized because the reader thread appends to it while the test thread calls contains()
     * inside waitFor.
     */
    final List<String> peerLines = Collections.synchronizedList(new ArrayList<>());
    ServiceController<WebService> web;
    final String hotspot = NetworkAddressHelper.hotspotAddress, server = NetworkAddressHelper.serverAddress;
    Process peer;

    /**
     * Gives a repeatable pattern: each byte is i * 7 cut to 8 bits, so index 40 gives 280, stored
     * as 24. Both JVMs build the same content, so downloads can be compared byte for byte.
     */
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
        // Forcible because the peer's run loop never returns by itself.
        if (peer != null) peer.destroyForcibly();
        web.destroy();
        // Both managers are singletons, so their background work is stopped before the next test
        // reuses them.
        SessionManager.getInstance().cancelSyncTask();
        GroupManager.getInstance().stopListening();
        NetworkAddressHelper.hotspotAddress = hotspot;
        NetworkAddressHelper.serverAddress = server;
    }

    void startPeer(String role) throws Exception {
        // Uses surefire's test class path when that property is set and falls back to
        // java.class.path otherwise, so the child sees the same test classes.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // The child runs EnginePeer through JUnitCore with the role in engine.peer. Its stderr is
        // merged into stdout so one reader sees everything.
        peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Drobolectric.usePreinstrumentedJars=false", "-Dengine.peer=" + role,
                "org.junit.runner.JUnitCore", EnginePeer.class.getName()).redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    System.out.println("[peer] " + line);
                    // JUnit's progress dot can come first on the line.
                    int at = line.indexOf("PEER ");
                    // Skips the five characters of "PEER ", so ".PEER READY" is stored as "READY".
                    if (at >= 0) peerLines.add(line.substring(at + 5));
                }
            } catch (Exception ignored) {
            }
        });
        // A daemon thread, so a reader still blocked on a dead pipe does not keep the test JVM
        // alive.
        reader.setDaemon(true);
        reader.start();
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 240000;
        while (!done.getAsBoolean()) {
            // Fails the test once the 240-second deadline has passed and the condition still does
            // not hold.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs the callbacks posted to the main looper, and those callbacks are
            // what set the flags and lists being polled.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Keeps every received record in order and ignores the sending-side callbacks.
     */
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
        // A one-element array, so the anonymous listener can change the flag.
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
        // The address learned in the handshake is the peer's loopback address.
        assertEquals("127.0.0.1", session.getPeerAddress());
        ArrayList<FileInfo> files = records.received.get(0).fileList;
        assertEquals(3, files.size());

        List<Integer> updates = new ArrayList<>();
        List<XfeProgress> done = new ArrayList<>();
        // Downloads the peer's batch from its server. Update percents and final progress objects
        // are collected, and completions are expected in batch order: a.txt, b.jpg, docs.
        FileLoader.downloadFiles(session.getPeerAddress(), files, (status, progress) -> {
            if (status == XfeProgress.STATUS_UPDATE) updates.add(progress.getPercent());
            if (status == XfeProgress.STATUS_COMPLETE) done.add(progress);
        });
        waitFor(() -> done.size() == 3);
        assertTrue(updates.size() > 0);
        for (XfeProgress p : done) assertEquals(100, p.getPercent());
        // progress.name holds the local path where the file was saved, which must be the TYPE_FILE
        // category path for a.txt.
        File a = new File(done.get(0).name);
        assertEquals(StorePathUtils.getCategoryPath(FileInfo.TYPE_FILE, "a.txt"), a.getPath());
        assertArrayEquals(bytes(600 * 1024), Files.readAllBytes(a.toPath()));
        File b = new File(done.get(1).name);
        assertEquals(StorePathUtils.getCategoryPath(FileInfo.TYPE_IMAGE, "b.jpg"), b.getPath());
        assertArrayEquals(bytes(2000), Files.readAllBytes(b.toPath()));
        // The folder arrives with x.txt inside it and its empty sub folder.
        File docs = new File(done.get(2).name);
        assertEquals("hello", new String(Files.readAllBytes(new File(docs, "x.txt").toPath()), "UTF-8"));
        assertTrue(new File(docs, "sub").isDirectory());

        // 102 stops one file on the peer's side, 101 resumes it.
        session.cancelFile(files.get(0));
        waitFor(() -> peerLines.contains("CANCEL a.txt"));
        // Sent only after the peer has confirmed the cancel, so the peer sees a cancel followed by
        // a resume.
        session.resumeFile(files.get(0));
        waitFor(() -> peerLines.contains("RESUME a.txt"));
    }

    @Test
    public void groupCreateJoinShareLeave() throws Exception {
        GroupManager group = GroupManager.getInstance();
        List<String> heard = new ArrayList<>();
        group.addListener(new XfeMemberListener() {
            // The member count includes the owner: "joined 2" is owner plus peer, and "left 1" is
            // the owner alone.
            public void onMemberJoined(UserInfo user, ArrayList members) { heard.add("joined " + members.size()); }
            public void onMemberLeft(UserInfo user, ArrayList members) { heard.add("left " + members.size()); }
            public void onGroupStatusChanged(int status) {}
        });
        group.createGroup();
        assertTrue(group.isGroupOwner());
        // The owner's host address is this JVM's 127.0.0.2.
        assertEquals(HOST, group.getHostAddress());
        startPeer("group");

        waitFor(() -> peerLines.contains("JOINED true") && heard.contains("joined 2"));
        ArrayList<FileInfo> files = new ArrayList<>();
        // The path need not exist, because the member only reports the size of the list and never
        // downloads.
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

        // The share page must contain an onDownload('...') link. assertTrue prints the whole page
        // if the link is missing.
        String page = new String(read(NetworkAddressHelper.shareUrl(HOST)), "UTF-8");
        Matcher link = Pattern.compile("onDownload\\('([^']+)'\\)").matcher(page);
        assertTrue(page, link.find());
        // The link is resolved against the share URL and must return the file's 3000 bytes.
        assertArrayEquals(bytes(3000), read(new URL(new URL(NetworkAddressHelper.shareUrl(HOST)), link.group(1)).toString()));
    }

    @Test
    public void serverSendsOnlyWhatIsOffered() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shared");
        dir.mkdirs();
        EnginePeer.write(new File(dir, "in.bin"), bytes(10));
        // Sits next to the offered folder, not inside it.
        File secret = new File(dir.getParentFile(), "secret.bin");
        EnginePeer.write(secret, bytes(10));
        ArrayList<FileInfo> files = new ArrayList<>();
        // Only the folder is offered, so its contents are served and nothing beside it is.
        files.add(new FileInfo(FileInfo.TYPE_DIR, dir.getPath(), "shared", 10));
        ShareManager.getInstance().setFiles(files);

        // Each download endpoint sends what lies in the offered folder, and nothing else.
        for (String url : new String[]{NetworkAddressHelper.getDownloadFileUrl(HOST),
                NetworkAddressHelper.getDownloadAppUrl(HOST), "http://" + HOST + ":1227/download"}) {
            // For each endpoint, a file inside the folder gives 200. A file outside it gives 404,
            // whether named by its absolute path or reached by climbing out with "..".
            assertEquals(200, status(QueryParam.toQueryString(url, QueryParam.ofName(dir.getPath() + "/in.bin"))));
            assertEquals(404, status(QueryParam.toQueryString(url, QueryParam.ofName(secret.getPath()))));
            assertEquals(404, status(QueryParam.toQueryString(url, QueryParam.ofName(dir.getPath() + "/../secret.bin"))));
        }
        assertEquals(404, status("http://" + HOST + ":1227/nothing"));
        // Clears the offer so later tests do not inherit it.
        ShareManager.getInstance().clear();
    }

    @Test
    public void serverRefusesBadUploadsAndBodies() throws Exception {
        // The TYPE_FILE receive folder. A name that climbs out would land in its parent, which is
        // checked below.
        File received = new File(StorePathUtils.getCategoryPath(FileInfo.TYPE_FILE, ""));
        // A name that climbs out of the receive folder is refused, and nothing lands outside it.
        assertTrue(post("/upload?name=..%2Fout.txt&uuid=u&type=10", "Content-Length: 3\r\n", "abc").startsWith("HTTP/1.1 500"));
        assertFalse(new File(received.getParentFile(), "out.txt").exists());
        assertTrue(post("/upload/dir?name=..%2Fout&uuid=u&length=0&offset=0&type=20&size=1&index=0", "Content-Length: 0\r\n", "").startsWith("HTTP/1.1 500"));
        assertFalse(new File(received.getParentFile(), "out").exists());
        // A body that ends before its length fails, and no part of it is kept.
        assertTrue(post("/upload?name=short.txt&uuid=u&type=10", "Content-Length: 10\r\n", "abc").startsWith("HTTP/1.1 500"));
        assertFalse(new File(received, "short.txt").exists());
        // A message with no length, or a negative one, is an empty message: 301.
        for (String length : new String[]{"", "Content-Length: -1\r\n"}) {
            // The empty string means no Content-Length header at all.
            assertTrue(post("/p2p", length, "").contains("\"type\":301"));
        }
    }

    static int status(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // getResponseCode returns 404 as a value rather than throwing, so the tests can
            // compare it directly.
            return conn.getResponseCode();
        } finally {
            conn.disconnect();
        }
    }

    // A request written by hand, so that its length header can say what the body does not.
    static String post(String path, String headers, String body) throws Exception {
        // 1227 is the server port used throughout these tests.
        try (Socket socket = new Socket(HOST, 1227)) {
            OutputStream out = socket.getOutputStream();
            out.write(("POST " + path + " HTTP/1.1\r\nHost: " + HOST + "\r\n" + headers + "\r\n" + body).getBytes("UTF-8"));
            // Half-closes the socket so the server sees the end of the body, while the reply can
            // still be read.
            socket.shutdownOutput();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            InputStream in = socket.getInputStream();
            // Reads until the server closes the connection and returns the whole reply, status
            // line included, which is why callers check startsWith("HTTP/1.1 500").
            for (int b; (b = in.read()) != -1; ) answer.write(b);
            return answer.toString("UTF-8");
        }
    }

    static byte[] read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies the stream in 8 KiB chunks until it ends.
            for (int n; (n = in.read(buffer)) != -1; ) out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    @Test
    public void errorPaths() throws Exception {
        // A missing file: the server answers its 404 text and the download fails (3).
        List<Integer> statuses = new ArrayList<>();
        // The path does not exist on the server. Every reported status is collected, and the test
        // waits until the failed status appears.
        FileLoader.downloadFile(HOST, new FileInfo(FileInfo.TYPE_FILE, "/no/such.txt", "such.txt", 5),
                (status, progress) -> statuses.add(status));
        waitFor(() -> statuses.contains(XfeProgress.STATUS_FAILED));

        // An unknown message type gets 301.
        String reply = HttpTransferClient.getInstance().postBody(NetworkAddressHelper.getSessionRequestUrl(HOST),
                "{\"ownerUid\":\"u\",\"type\":999,\"time\":1,\"content\":\"\",\"attach\":\"\",\"uuid\":\"\"}");
        // Named in full because the imported XfeMessage is the database table class, while the
        // reply is parsed with the model class.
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
        session.joinSession();
        // The test expects the listener to receive -1.
        waitFor(() -> error[0] == -1);
    }
}
