package com.evrarel.shareplus.modules.xfe;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.modules.xfe.listener.ConnectStateListener;
import com.evrarel.shareplus.modules.xfe.listener.XfeListener;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * The second app instance for EngineTest, run in its own JVM (-Dengine.peer=p2p|group): its
 * server on 127.0.0.1, the hotspot at 127.0.0.2. It tells what it hears as "PEER ..." lines.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShortSleepClock.class)
public class EnginePeer {
    static void say(String line) {
        // The prefix lets the host's reader pick these lines out of JUnit's own output.
        System.out.println("PEER " + line);
        // Flushes each line so the host's reader sees it as the event happens, rather than when
        // the buffer fills.
        System.out.flush();
    }

    /** a.txt (600 KiB, other), b.jpg (image) and the folder docs (x.txt, empty sub). */
    static ArrayList<FileInfo> makeFiles(File root) throws Exception {
        // Creates docs and its empty sub folder in one call. EngineTest checks that sub arrives as
        // a directory.
        new File(root, "docs/sub").mkdirs();
        // Uses the same byte pattern as EngineTest.bytes, so the host can compare what it
        // downloads with bytes(600 * 1024).
        write(new File(root, "a.txt"), EngineTest.bytes(600 * 1024));
        write(new File(root, "b.jpg"), EngineTest.bytes(2000));
        write(new File(root, "docs/x.txt"), "hello".getBytes("UTF-8"));
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(new FileInfo(FileInfo.TYPE_FILE, root + "/a.txt", "a.txt", 600 * 1024));
        files.add(new FileInfo(FileInfo.TYPE_IMAGE, root + "/b.jpg", "b.jpg", 2000));
        // The folder is offered with size 0. Its contents are found on disk under root/docs.
        files.add(new FileInfo(FileInfo.TYPE_DIR, root + "/docs", "docs", 0));
        return files;
    }

    static void write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }

    @Test
    public void run() throws Exception {
        String role = System.getProperty("engine.peer");
        // In a normal test run the property is absent, so the test returns at once and passes.
        if (role == null) return;
        NetworkAddressHelper.hotspotAddress = "127.0.0.2";
        NetworkAddressHelper.serverAddress = "127.0.0.1";
        Context app = RuntimeEnvironment.getApplication();
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        // Code that reads the connection info sees this JVM's loopback address.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // Creating the service brings up this side's server. The host downloads the peer's files
        // through it.
        Robolectric.buildService(WebService.class).create();
        ArrayList<FileInfo> files = makeFiles(app.getCacheDir());
        // Polls the host's ping URL every 100 ms. Nothing below runs until the host answers.
        while (!HttpTransferClient.getInstance().checkOnline(NetworkAddressHelper.getPingUrl("127.0.0.2"))) {
            Thread.sleep(100);
        }
        if (role.equals("p2p")) {
            SessionManager session = SessionManager.getInstance();
            session.addListener(new ConnectStateListener() {
                @Override
                public void onTransferReady() {
                    say("READY");
                    // The batch is sent from the ready callback, so it goes out only after the
                    // handshake. The host waits for both READY and a received record.
                    session.sendFiles(files);
                }

                @Override
                public void onCancelTransfer(FileInfo file) {
                    say("CANCEL " + file.name);
                }

                @Override
                public void onResumeTransfer(FileInfo file) {
                    say("RESUME " + file.name);
                }
            });
            session.startClientMode();
            session.joinSession();
        } else {
            GroupManager group = GroupManager.getInstance();
            group.setListener(new XfeListener() {
                public void onRecordReceived(XfeMessage record) {
                    say("RECORD " + record.fileList.size());
                    // Leaving right after the first record is what lets the owner see the member
                    // count drop. The callback's result is printed as LEFT true or LEFT false.
                    group.leaveGroup(left -> say("LEFT " + left));
                }
                public void onRecordSending(XfeMessage record) {}
                public void onRecordSent(XfeMessage record) {}
                public void onRecordFailed(XfeMessage record) {}
            });
            // The host waits for "JOINED true".
            group.checkGroup(joined -> say("JOINED " + joined));
        }
        // This loop never ends. The process runs until EngineTest's @After destroys it, and idling
        // every 20 ms lets callbacks posted to the main looper run.
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
