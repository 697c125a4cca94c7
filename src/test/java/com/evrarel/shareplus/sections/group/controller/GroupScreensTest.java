/*
 * Drives the app's group and one-to-one sharing screens end to end in this JVM, while GroupPeer,
 * started as a child java process, plays the other phone. Each test calls serve to create a web
 * service and bind it through WebServiceConnection, and builds screens through start so tearDown
 * can destroy them. The Wi-Fi device is faked with shadow state and broadcasts. The child's stdout
 * is scanned for PEER lines into peerLines, and commands such as LEAVE go to its stdin through
 * toPeer. waitFor idles the main looper until a condition over both sides holds or two minutes
 * pass.
 */
package com.evrarel.shareplus.sections.group.controller;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.modules.xfe.group.QRCodeParser;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.modules.xfe.server.WebServiceConnection;
import com.evrarel.shareplus.sections.group.members.GroupXfeAdapter;
import com.evrarel.shareplus.sections.main.controller.MainActivity;
import com.evrarel.shareplus.sections.main.controller.MainScanTest;
import com.evrarel.shareplus.sections.main.controller.NfcHandlerActivity;
import com.evrarel.shareplus.sections.main.controller.QRCodeResultActivity;
import com.evrarel.shareplus.sections.xfe.controller.TransferActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Group screens and connecting by QR code or NFC, with two instances of the app over loopback:
 * this one owns the group (its server on 127.0.0.12, the hotspot address), GroupPeer runs in a
 * second JVM as the member. The Wi-Fi device is played by Robolectric's shadows and broadcasts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GroupScreensTest.RealSleep.class)
public class GroupScreensTest {
    /**
     * SystemClock.sleep on a task thread waits as on a device, instead of moving the main
     * looper's clock (which would fire the app's 30 s timeouts at once while the group's member
     * watch sleeps 15 s a round; so modules.xfe.ShortSleepClock does not serve here).
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        /**
         * Sleeps the calling thread for real time rather than advancing the paused looper clock.
         */
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Catching the exception cleared the interrupt flag, so it is set again for the
                // caller to see.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The owner's loopback address, also used as the hotspot address in both JVMs. The peer
     * member's address is 127.0.0.11.
     */
    static final String HOST = "127.0.0.12";
    final Application app = RuntimeEnvironment.getApplication();
    final WifiManager wifi = (WifiManager) app.getSystemService(WifiManager.class);
    /**
     * Appended by the reader thread and read by tests on the main thread. Iterating it must hold
     * its lock, as receiverReady does.
     */
    final List<String> peerLines = Collections.synchronizedList(new ArrayList<>());
    /**
     * Every screen built through start, so tearDown can destroy each one.
     */
    final List<ActivityController<?>> screens = new ArrayList<>();
    ServiceController<WebService> web;
    Process peer;
    PrintWriter toPeer;

    /**
     * The addresses are set before the service is created. The service's binder is then handed
     * straight to the connection singleton, as a completed bind would.
     */
    void serve(String address) {
        NetworkAddressHelper.hotspotAddress = HOST;
        NetworkAddressHelper.serverAddress = address;
        web = Robolectric.buildService(WebService.class).create();
        WebServiceConnection.getInstance().onServiceConnected(null, web.get().onBind(new Intent()));
    }

    @After
    public void tearDown() throws InterruptedException {
        if (peer != null) peer.destroyForcibly().waitFor(); // its server leaves the port first
        // Screens are destroyed before the Wi-Fi controller, group listener and web service are
        // stopped.
        for (ActivityController<?> screen : screens) screen.pause().stop().destroy();
        WifiController.getInstance().stopAll();
        GroupManager.getInstance().stopListening();
        if (web != null) web.destroy();
    }

    <T extends Activity> ActivityController<T> start(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen;
    }

    void startPeer(String role, String text) throws Exception {
        // Uses Surefire's test class path property when it is set, and otherwise the JVM's own
        // class path.
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        // Runs GroupPeer through JUnitCore with the role and code as system properties. stderr is
        // merged into stdout so one reader drains both pipes, and a full pipe cannot stall the
        // child.
        peer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", cp,
                "-Drobolectric.usePreinstrumentedJars=false", "-Dgroup.peer=" + role, "-Dgroup.text=" + text,
                "org.junit.runner.JUnitCore", GroupPeer.class.getName()).redirectErrorStream(true).start();
        // With autoflush on, each println reaches the peer's stdin at once.
        toPeer = new PrintWriter(peer.getOutputStream(), true);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()))) {
                for (String line; (line = in.readLine()) != null; ) {
                    // Keeps the text after the prefix, so ".PEER MEMBERS 2" is stored as "MEMBERS
                    // 2".
                    int at = line.indexOf("PEER "); // JUnit's progress dot may come first
                    if (at >= 0) peerLines.add(line.substring(at + 5));
                }
            } catch (Exception ignored) {
            }
        });
        // As a daemon, the reader cannot keep the test JVM alive.
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Fails with "timed out" once 120 s pass. Each round idles the main looper and sleeps 20 ms.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 120000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Reads the adapter's private groups field by reflection and returns entry index as an
     * XfeMessage. Renaming that field breaks this at run time.
     */
    static XfeMessage sectionOf(GroupXfeAdapter adapter, int index) throws Exception {
        Field groups = GroupXfeAdapter.class.getDeclaredField("groups");
        groups.setAccessible(true);
        return (XfeMessage) ((List) groups.get(adapter)).get(index);
    }

    /** What the QR code of the screen's last dialog reads. */
    static String qrText(FragmentActivity screen) throws Exception {
        // The last fragment is taken to be the newest dialog.
        List<Fragment> dialogs = screen.getSupportFragmentManager().getFragments();
        ImageView image = (ImageView) dialogs.get(dialogs.size() - 1).getView().findViewById(R.id.imvQRCodeImage);
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The ARGB pixels go to ZXing as luminance, are binarized, and are decoded. This throws if
        // no QR code is found.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /** The group is created; the device reports its hotspot up; the profile opens. */
    ActivityController<GroupProfileActivity> createGroup() throws Exception {
        serve(HOST);
        UserInfoHelper.setUserName(app, "Ann"); // a hotspot name holds 32 bytes at most
        // Wi-Fi starts on so the app's switch to hotspot shows up as Wi-Fi going off.
        wifi.setWifiEnabled(true);
        GroupCreateActivity create = start(GroupCreateActivity.class, null).get();
        waitFor(() -> !wifi.isWifiEnabled());
        // State 13 reports the hotspot up, after which the create screen finishes and starts the
        // profile.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra(WifiManager.EXTRA_WIFI_STATE, 13));
        waitFor(create::isFinishing);
        // The profile is built from the intent the create screen started, so it gets that screen's
        // extras.
        return start(GroupProfileActivity.class, shadowOf(create).getNextStartedActivity());
    }

    void confirmLeave(GroupProfileActivity profile) {
        // Clicks leave and idles so the confirm dialog is attached, then clicks confirm in the
        // newest fragment.
        profile.findViewById(R.id.btnGroupLeave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Fragment> dialogs = profile.getSupportFragmentManager().getFragments();
        dialogs.get(dialogs.size() - 1).getView().findViewById(R.id.btnConfirm).performClick();
    }

    @Test
    public void createdGroupShowsTheOwnerAndTheNotificationReturnsToIt() throws Exception {
        GroupProfileActivity profile = createGroup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView members = (RecyclerView) profile.findViewById(R.id.rcvGroupMembers);
        // With no member yet, the single row is the owner, shown by the current user's name.
        assertEquals(1, members.getAdapter().getItemCount());
        TextView name = (TextView) members.getChildAt(0).findViewById(R.id.txvUserName);
        assertEquals(UserInfoHelper.getCurrentUserInfo().name, name.getText().toString());

        // The service's foreground notification opens the return screen through its pending
        // intent, and that screen must forward to the profile.
        Intent back = shadowOf(shadowOf(web.get()).getLastForegroundNotification().contentIntent).getSavedIntent();
        Activity trampoline = start(GroupReturnActivity.class, back).get();
        assertEquals(GroupProfileActivity.class.getName(), shadowOf(trampoline).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backWhileTheGroupIsCreatedLeavesTheLoadingDialogUp() throws Exception {
        serve(HOST);
        UserInfoHelper.setUserName(app, "Ann");
        wifi.setWifiEnabled(true);
        GroupCreateActivity create = start(GroupCreateActivity.class, null).get();
        // The hotspot is never reported up here, so creation stays on its loading dialog.
        waitFor(() -> !wifi.isWifiEnabled());
        List<Fragment> dialogs = create.getSupportFragmentManager().getFragments();
        Dialog loading = ((DialogFragment) dialogs.get(dialogs.size() - 1)).getDialog();
        // A full back key press, down then up, must leave the dialog showing.
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        loading.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loading.isShowing());
    }

    @Test
    public void memberJoinsByTheQrCodeSeesSharedFilesAndLeaves() throws Exception {
        ActivityController<GroupProfileActivity> screen = createGroup();
        GroupProfileActivity profile = screen.get();
        profile.findViewById(R.id.btnGroupQRCode).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        String text = qrText(profile);
        // The bitmap must decode to exactly the share code built from the group's code.
        assertEquals(QRCodeParser.encodeShareCode(GroupManager.getInstance().getGroupCode()), text);

        startPeer("qr", text);
        // Both sides must count two members: the peer through its MEMBERS line and the owner
        // through its adapter.
        waitFor(() -> peerLines.contains("MEMBERS 2") && profile.membersAdapter.getItemCount() == 2);

        // Files picked on the main screen come to the profile, which shares them with the group.
        byte[] data = new byte[300000];
        // Fills the bytes with the pattern i*7 truncated to a byte, so the content is not uniform.
        // For example, byte 40 is 280 truncated to 24. The peer must report Arrays.hashCode of its
        // own copy.
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i * 7);
        File file = new File(app.getCacheDir(), "a.bin");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        ArrayList<FileInfo> files = new ArrayList<>();
        files.add(new FileInfo(FileInfo.TYPE_FILE, file.getPath(), "a.bin", data.length));
        // Delivers the picked file list to the running profile as a new intent.
        screen.newIntent(new Intent(app, GroupProfileActivity.class).putParcelableArrayListExtra("EXTRA_FILE_LIST", files));
        waitFor(() -> peerLines.contains("FILE a.bin " + Arrays.hashCode(data)));
        // The newest section of the owner's list holds that one file.
        assertEquals(1, profile.xfeAdapter.getSectionItemCount(profile.xfeAdapter.getSectionCount() - 1));

        // After LEAVE the peer's screen finishes, while the owner's stays open with only itself as
        // member.
        toPeer.println("LEAVE");
        waitFor(() -> peerLines.contains("FINISHED") && profile.membersAdapter.getItemCount() == 1);
        assertFalse(profile.isFinishing());
    }

    @Test
    public void memberJoinsByNfcAndTheOwnerClosingEndsItsScreen() throws Exception {
        // NFC is reported present so the owner's profile sets a push message.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        GroupProfileActivity profile = createGroup().get();
        // The message the owner's screen offers reaches the member's tap.
        NdefMessage offered = shadowOf(NfcAdapter.getDefaultAdapter(app)).getNdefPushMessage();
        // The message's bytes are Base64-encoded so they can pass as a system property.
        startPeer("nfc", Base64.getEncoder().encodeToString(offered.toByteArray()));
        waitFor(() -> peerLines.contains("MEMBERS 2") && profile.membersAdapter.getItemCount() == 2);

        // The owner leaving closes the group: the member's screen finishes, the owner's too, and
        // the manager reports no group.
        confirmLeave(profile);
        waitFor(() -> peerLines.contains("FINISHED"));
        assertTrue(profile.isFinishing());
        assertFalse(GroupManager.getInstance().isInGroup());
    }

    /** The peer's "READY qr-text shared-text nfc-message" line of the given round, split. */
    String[] receiverReady(int round) throws InterruptedException {
        List<String> ready = new ArrayList<>();
        // Rebuilt on each poll under the list's lock, since the reader thread may append during
        // iteration.
        waitFor(() -> {
            ready.clear();
            synchronized (peerLines) {
                for (String line : peerLines) if (line.startsWith("READY ")) ready.add(line);
            }
            return ready.size() >= round;
        });
        // Round n is the n-th READY line, so round 2 is index 1. Its fields are READY, the QR
        // text, the shared text and the NFC Base64.
        return ready.get(round - 1).split(" ");
    }

    @Test
    public void qrCodeAndNfcMessageOfAReceiverStartAOneToOneTransfer() throws Exception {
        serve("127.0.0.11");
        startPeer("receiver", "");
        String[] ready = receiverReady(1);
        // The QR code and the shared text must carry the same code.
        assertEquals(ready[1], ready[2]);
        String ssid = QRCodeParser.decodeCode(ready[1]).content;
        // The code's SSID must carry the receiver's user name set in GroupPeer.
        assertEquals("Bob", WifiSsidUtil.parseSsid(ssid).name);

        // The receiver's QR code, scanned from the main screen with nothing picked.
        MainActivity main = start(MainActivity.class, null).get();
        Intent scanned = MainScanTest.scan(main, ready[1]);
        Activity qr = start(QRCodeResultActivity.class, scanned).get();
        // Reuses the peer's helper, which waits for the app's join request and then reports the
        // SSID joined.
        GroupPeer.joinWifi(app, ssid);
        waitFor(qr::isFinishing);
        // Hands the result screen's outcome back to main, which must then start the transfer
        // screen.
        shadowOf(main).receiveResult(scanned, shadowOf(qr).getResultCode(), shadowOf(qr).getResultIntent());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TransferActivity.class.getName(), next.getComponent().getClassName());
        TransferActivity transfer = start(TransferActivity.class, next).get();
        waitFor(() -> peerLines.contains("STARTED"));

        // The session ends (111): no empty batch was sent on either side.
        SessionManager.getInstance().leaveSession(closed -> { });
        waitFor(() -> peerLines.contains("CLOSED 0"));
        RecyclerView batches = (RecyclerView) transfer.findViewById(R.id.rcvFileList);
        assertEquals(0, batches.getAdapter().getItemCount());

        // The NFC message the next receiver screen offers, delivered as a tap.
        NdefMessage message = new NdefMessage(Base64.getDecoder().decode(receiverReady(2)[3]));
        Activity nfc = start(NfcHandlerActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{message})).get();
        waitFor(nfc::isFinishing);
        assertEquals(TransferActivity.class.getName(), shadowOf(nfc).getNextStartedActivity().getComponent().getClassName());
        // The tap opens a second session, so STARTED must appear twice in all.
        waitFor(() -> Collections.frequency(peerLines, "STARTED") == 2);
    }

    @Test
    public void textThatIsNoSharingCodeAndTapWithoutMessageEndWithTheirMessage() {
        // Text that is not a share code makes the result screen finish at setup with the
        // invalid-code toast.
        Activity qr = start(QRCodeResultActivity.class, new Intent().putExtra("EXTRA_TEXT", "hello")).get();
        assertTrue(qr.isFinishing());
        assertEquals(app.getString(R.string.qrcode_invalid), ShadowToast.getTextOfLatestToast());
        // A tap intent that carries no messages finishes with the NFC toast.
        Activity nfc = start(NfcHandlerActivity.class, new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)).get();
        assertTrue(nfc.isFinishing());
        assertEquals(app.getString(R.string.nfc_message_invalid), ShadowToast.getTextOfLatestToast());
    }
}
