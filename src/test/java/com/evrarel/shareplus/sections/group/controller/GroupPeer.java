/*
 * Runs as a single JUnit test in a second JVM that GroupScreensTest starts, acting as the other
 * phone. Without the group.peer property it returns at once, so an ordinary test run passes it
 * unchanged. It starts its own web service, and a daemon thread copies stdin lines into the shared
 * commands queue. Wi-Fi, hotspot and NFC events are played through Robolectric shadows and
 * broadcasts. A receiver loops over receiver screens with no exit of its own, while a qr or nfc
 * member joins, watches its group profile and acts on LEAVE until that screen finishes.
 */
package com.evrarel.shareplus.sections.group.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfe.group.NfcMessageReader;
import com.evrarel.shareplus.modules.xfe.group.QRCodeParser;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.sections.main.controller.NfcHandlerActivity;
import com.evrarel.shareplus.sections.main.controller.QRCodeResultActivity;
import com.evrarel.shareplus.sections.xfe.controller.ReceiverActivity;
import com.evrarel.shareplus.sections.xfe.controller.TransferActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * The second phone for GroupScreensTest, in its own JVM (-Dgroup.peer=qr|nfc|receiver,
 * -Dgroup.text=the code): its server on 127.0.0.11, the hotspot at 127.0.0.12. A member joins by the
 * code's text (by NFC, the message's bytes in Base64) and tells what its group screen shows as
 * "PEER ..." lines; "LEAVE" on stdin leaves. A receiver opens its screen, tells the code it offers
 * and when each one-to-one session starts and ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupScreensTest.RealSleep.class)
public class GroupPeer {
    /**
     * Written by the stdin reader thread and polled by the member loop on the test thread, so it
     * is a lock-free concurrent queue. Polling removes each line, and any line other than LEAVE is
     * dropped with no effect.
     */
    static final ConcurrentLinkedQueue<String> commands = new ConcurrentLinkedQueue<>();

    /**
     * The PEER prefix lets the owner's reader find the report even when JUnit output shares the
     * line. Flushing makes the line reach the owner while this JVM keeps running.
     */
    static void say(String line) {
        System.out.println("PEER " + line);
        System.out.flush();
    }

    /**
     * Idles the main looper each round so posted UI work and broadcasts run, and sleeps 20 ms so
     * server threads can progress. Unlike the owner's version, it has no deadline.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        while (!done.getAsBoolean()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Plays the device joining the hotspot the code names, once the app has asked for it. */
    static void joinWifi(Context app, String ssid) throws Exception {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // The shadow records the network the app asks to enable, so a non-null value means the app
        // has requested the join and will now expect a connection.
        waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null);
        // The connection info the app reads back: the code's SSID and this peer's own loopback
        // address.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.11"));
        shadowOf(wifi).setConnectionInfo(info);
        // Announces a connected Wi-Fi network as the system would after joining, with the state in
        // the networkInfo extra.
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra("networkInfo",
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                        ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
    }

    @Test
    public void run() throws Exception {
        String role = System.getProperty("group.peer");
        // In an ordinary run the property is unset, so the test passes without doing anything.
        if (role == null) return;
        String text = System.getProperty("group.text");
        Context app = RuntimeEnvironment.getApplication();
        // The hotspot is always the owner's HOST. A receiver owns the hotspot, so it also serves
        // on HOST, while a member serves on 127.0.0.11.
        NetworkAddressHelper.hotspotAddress = GroupScreensTest.HOST;
        NetworkAddressHelper.serverAddress = role.equals("receiver") ? GroupScreensTest.HOST : "127.0.0.11";
        Robolectric.buildService(WebService.class).create();
        // readLine blocks, so stdin is read on its own thread. Making it a daemon keeps it from
        // holding the JVM open.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) commands.add(line);
            } catch (Exception ignored) {
            }
        });
        reader.setDaemon(true);
        reader.start();

        // This loop never returns, so the receiver process runs until the owner destroys it.
        if (role.equals("receiver")) {
            // Each round: Receive; the device reports the hotspot up; the QR code is shown and
            // shared, and the NFC message set; then the session runs until the sender ends it.
            UserInfoHelper.setUserName(app, "Bob");
            // NFC is reported present so the receiver screen can set the push message read below.
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
            WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
            while (true) {
                // Wi-Fi is switched on each round so the next wait can see the app turn it off.
                wifi.setWifiEnabled(true);
                ActivityController<ReceiverActivity> receiver = Robolectric.buildActivity(ReceiverActivity.class).setup();
                waitFor(() -> !wifi.isWifiEnabled());
                // Reports the hotspot up (state 13), as the system broadcast would, so the screen
                // can go on.
                app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
                View button = receiver.get().findViewById(R.id.btnReceiverQRCode);
                // The QR button only shows once the hotspot is reported up.
                waitFor(button::isShown);
                button.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                String qr = GroupScreensTest.qrText(receiver.get());
                List<Fragment> dialogs = receiver.get().getSupportFragmentManager().getFragments();
                // The share button starts a chooser, and the shared text travels in the chooser's
                // wrapped EXTRA_INTENT.
                dialogs.get(dialogs.size() - 1).getView().findViewById(R.id.btnQRCodeShare).performClick();
                Intent shared = shadowOf(receiver.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
                NdefMessage message = shadowOf(NfcAdapter.getDefaultAdapter(app)).getNdefPushMessage();
                // The owner splits this line on spaces and reads fields 1 to 3. None of the three
                // values may contain a space, or the fields would shift.
                say("READY " + qr + " " + shared.getStringExtra(Intent.EXTRA_TEXT) + " " + Base64.getEncoder().encodeToString(message.toByteArray()));
                // peek leaves the started intent queued, so getNextStartedActivity below can still
                // take it.
                waitFor(() -> shadowOf(receiver.get()).peekNextStartedActivity() != null);
                ActivityController<TransferActivity> transfer = Robolectric.buildActivity(TransferActivity.class,
                        shadowOf(receiver.get()).getNextStartedActivity()).setup();
                // The receiver screen is destroyed once the transfer screen holds the session, so
                // each round builds a fresh one.
                receiver.pause().stop().destroy();
                say("STARTED");
                waitFor(transfer.get()::isFinishing);
                // Reports how many batches the list shows after the sender ends the session.
                say("CLOSED " + ((RecyclerView) transfer.get().findViewById(R.id.rcvFileList)).getAdapter().getItemCount());
                transfer.pause().stop().destroy();
            }
        }

        Activity profile;
        if (role.equals("qr")) {
            // The decoded content is the SSID that joinWifi reports as joined.
            String ssid = QRCodeParser.decodeCode(text).content;
            Intent scan = new Intent(app, QRCodeResultActivity.class).putExtra("EXTRA_TEXT", text);
            Activity result = Robolectric.buildActivity(QRCodeResultActivity.class, scan).setup().get();
            joinWifi(app, ssid);
            // The result screen finishes once joined, and its result intent names the next
            // screen's class.
            waitFor(result::isFinishing);
            // As the main screen does with the result: open the class it names.
            Intent data = shadowOf(result).getResultIntent();
            Class<? extends Activity> next = Class.forName(data.getStringExtra("EXTRA_CLASS_NAME")).asSubclass(Activity.class);
            profile = Robolectric.buildActivity(next).setup().get();
        } else {
            // The message the owner's screen offers, as the tap delivers it.
            NdefMessage message = new NdefMessage(Base64.getDecoder().decode(text));
            Intent tap = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message});
            Activity nfc = Robolectric.buildActivity(NfcHandlerActivity.class, tap).setup().get();
            // The SSID is read back out of the tap intent through the payload reader and the code
            // parser.
            joinWifi(app, QRCodeParser.decodeCode(NfcMessageReader.readPayload(tap)).content);
            waitFor(nfc::isFinishing);
            // The NFC screen starts the group profile itself, and that started intent is replayed
            // here.
            profile = Robolectric.buildActivity(GroupProfileActivity.class, shadowOf(nfc).getNextStartedActivity()).setup().get();
        }
        // Both join paths must end on the group profile, or this cast throws.
        GroupProfileActivity screen = (GroupProfileActivity) profile;
        // Starting at -1 makes the first pass always report the count.
        int shownMembers = -1;
        // Names already reported, so each file is said once.
        Set<String> shownFiles = new HashSet<>();
        while (!screen.isFinishing()) {
            if (screen.membersAdapter.getItemCount() != shownMembers) {
                shownMembers = screen.membersAdapter.getItemCount();
                say("MEMBERS " + shownMembers);
            }
            for (int i = 0; i < screen.xfeAdapter.getSectionCount(); i++) {
                // Empty sections are skipped before reflection reads their backing message.
                if (screen.xfeAdapter.getSectionItemCount(i) == 0) continue;
                for (Object item : GroupScreensTest.sectionOf(screen.xfeAdapter, i).fileList) {
                    FileInfo file = (FileInfo) item;
                    // Only files with xfeStatus 1 are reported, each name once. The hash of the
                    // bytes on disk lets the owner compare against Arrays.hashCode of the data it
                    // sent.
                    if (file.xfeStatus == 1 && shownFiles.add(file.name)) {
                        say("FILE " + file.name + " " + Arrays.hashCode(Files.readAllBytes(new File(file.path).toPath())));
                    }
                }
            }
            // One command is taken per pass, and LEAVE clicks leave and then confirm.
            if ("LEAVE".equals(commands.poll())) {
                screen.findViewById(R.id.btnGroupLeave).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The first fragment is taken as the confirm dialog just opened.
                screen.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.btnConfirm).performClick();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Printed however the profile finished, whether by LEAVE or by the owner closing the
        // group.
        say("FINISHED");
    }
}
