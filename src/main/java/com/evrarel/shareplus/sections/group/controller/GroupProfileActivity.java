/*
 * The group's screen: its members, the batches shared in it (files shared by others are
 * downloaded from their owner as they arrive), the group's QR code and leaving. Files picked on
 * the main screen come in as EXTRA_FILE_LIST and are sent to the group. The screen closes when
 * the group closes or the Wi-Fi drops.
 */
package com.evrarel.shareplus.sections.group.controller;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.ActivityLauncher;
import com.evrarel.shareplus.helper.ServiceNotifier;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.transfer.loader.FileLoader;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.xfe.group.GroupManager;
import com.evrarel.shareplus.modules.xfe.group.NfcMessageReader;
import com.evrarel.shareplus.modules.xfe.group.QRCodeParser;
import com.evrarel.shareplus.modules.xfe.group.ShareManager;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;
import com.evrarel.shareplus.modules.xfe.listener.XfeListener;
import com.evrarel.shareplus.modules.xfe.listener.XfeMemberListener;
import com.evrarel.shareplus.modules.xfe.model.GroupInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.group.members.GroupMembersAdapter;
import com.evrarel.shareplus.sections.group.members.GroupXfeActionListener;
import com.evrarel.shareplus.sections.group.members.GroupXfeAdapter;
import com.evrarel.shareplus.sections.xfe.view.QrCodeDialog;
import com.evrarel.shareplus.widgets.dialog.ConfirmDialogFragment;

import java.util.ArrayList;

public class GroupProfileActivity extends BaseActivity implements XfeMemberListener, XfeListener,
        GroupXfeActionListener, TransferListener {

    /**
     * Refilled from each member join or leave callback with the full member list.
     */
    GroupMembersAdapter membersAdapter;
    GroupXfeAdapter xfeAdapter;
    /**
     * Added to WifiController in onCreate and removed in onDestroy.
     */
    final GroupProfileListener wifiListener = new GroupProfileListener(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_profile);
        final GroupManager manager = GroupManager.getInstance();
        setTitle(getString(R.string.group_main_title, manager.getGroupName()));

        RecyclerView membersView = (RecyclerView) findViewById(R.id.rcvGroupMembers);
        membersView.setLayoutManager(new LinearLayoutManager(this));
        membersAdapter = new GroupMembersAdapter();
        membersAdapter.setMembers(manager.getMembers());
        membersView.setAdapter(membersAdapter);

        RecyclerView xfeView = (RecyclerView) findViewById(R.id.rcvGroupXfe);
        // Three columns; the adapter also gets the layout manager and the view.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        xfeView.setLayoutManager(layoutManager);
        xfeAdapter = new GroupXfeAdapter(layoutManager, xfeView);
        // The saved batches of this group are loaded in ascending order before live records are
        // added.
        xfeAdapter.setGroups(MessageDao.getMessagesAsc(manager.getGroup().groupId));
        xfeAdapter.setListener(this);
        xfeView.setAdapter(xfeAdapter);

        // Encoded once and reused for the QR dialog, its share text and the NFC offer.
        final String code = QRCodeParser.encodeShareCode(manager.getGroupCode());
        findViewById(R.id.btnGroupQRCode).setOnClickListener(v ->
                QrCodeDialog.showQrCode(getSupportFragmentManager(), code).setShareListener(() ->
                        ActivityLauncher.shareText(this, getString(R.string.group_qrcode), code)));
        // Only the group owner offers the code over NFC.
        if (manager.isGroupOwner()) NfcMessageReader.offerCode(this, code);
        findViewById(R.id.btnGroupLeave).setOnClickListener(v -> showAlertDialog(getString(R.string.group_leave_confirm)));

        // This activity is registered twice: through addListener, undone by removeListener, and
        // through the single setListener slot, which onDestroy clears with null.
        manager.addListener(this);
        manager.setListener(this);
        WifiController.getInstance().addListener(wifiListener);
        // Files picked before this screen opened are sent at creation.
        sendPickedFiles(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Files in a later intent delivered to this running activity are sent the same way.
        sendPickedFiles(intent);
    }

    void sendPickedFiles(Intent intent) {
        ArrayList<FileInfo> files = intent.getParcelableArrayListExtra("EXTRA_FILE_LIST");
        // ShareManager is set only for a non-empty list, while sendFiles is called for every
        // intent, a null list included.
        if (files != null && !files.isEmpty()) ShareManager.getInstance().setFiles(files);
        GroupManager.getInstance().sendFiles(files);
    }

    @Override
    protected void onAlertDialogConfirmed(ConfirmDialogFragment fragment) {
        showLoadingDialog();
        // The loading dialog stays up until the leave callback. Its result is ignored, and the
        // screen closes either way.
        GroupManager.getInstance().leaveGroup(left -> closeGroupScreen());
    }

    /**
     * Leaving or the group closing: the notification goes, the Wi-Fi in use before comes back.
     */
    void closeGroupScreen() {
        // Both the leave callback and a CLOSED status can call this; after the first call finishes
        // the activity, the second returns here.
        if (isFinishing()) return;
        ServiceNotifier.stopForegroundService();
        ShareManager.getInstance().clear();
        WifiController.getInstance().restoreWifiAsync();
        finish();
    }

    @Override
    protected void onDestroy() {
        GroupManager manager = GroupManager.getInstance();
        manager.removeListener(this);
        manager.setListener(null);
        WifiController.getInstance().removeListener(wifiListener);
        super.onDestroy();
    }

    @Override
    public void onMemberJoined(UserInfo userInfo, ArrayList members) {
        membersAdapter.setMembers(members);
    }

    @Override
    public void onMemberLeft(UserInfo userInfo, ArrayList members) {
        membersAdapter.setMembers(members);
    }

    @Override
    public void onGroupStatusChanged(int status) {
        if (status != GroupInfo.STATUS_CLOSED) return;
        // The toast shows only on a member's device, not on the owner's.
        if (!GroupManager.getInstance().isGroupOwner()) showDefToast(R.string.group_closed);
        closeGroupScreen();
    }

    @Override
    public void onRecordReceived(XfeMessage record) {
        xfeAdapter.addGroup(record);
        // Only file batches (type 0) shared by another user are fetched, from the owner's IP, with
        // this activity as the TransferListener. Your own batches are never downloaded.
        if (record.type == 0 && !record.isOwner(UserInfoHelper.getCurrentUserId())) {
            FileLoader.downloadFiles(record.owner.ipAddress, record.fileList, this);
        }
    }

    @Override
    public void onRecordSending(XfeMessage record) {
        // Outgoing records are shown as soon as they start sending.
        xfeAdapter.addGroup(record);
    }

    @Override
    public void onRecordSent(XfeMessage record) {
    }

    @Override
    public void onRecordFailed(XfeMessage record) {
        showDefToast(R.string.group_send_failed);
    }

    @Override
    public void onProgress(int status, XfeProgress progress) {
        // Every status, from update to failed, goes to the adapter unchanged.
        xfeAdapter.updateProgress(status, progress);
    }

    @Override
    public void onRetry(XfeMessage msg, FileInfo fi) {
        // A retry fetches just that one file again from the batch owner.
        FileLoader.downloadFile(msg.owner.ipAddress, fi, this);
    }

    @Override
    public void onCancel(XfeMessage msg, FileInfo fi) {
        // The message and file are ignored: every FileLoader download is cancelled.
        FileLoader.cancelAll();
    }
}
