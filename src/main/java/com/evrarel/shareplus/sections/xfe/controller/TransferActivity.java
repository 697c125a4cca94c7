package com.evrarel.shareplus.sections.xfe.controller;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.evrarel.shareplus.R;
import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.modules.database.table.XfeMessage;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.transfer.loader.FileLoader;
import com.evrarel.shareplus.modules.wifi.WifiController;
import com.evrarel.shareplus.modules.xfe.group.SessionManager;
import com.evrarel.shareplus.modules.xfe.group.ShareManager;
import com.evrarel.shareplus.modules.xfe.listener.TransferListener;
import com.evrarel.shareplus.modules.xfe.listener.XfeListener;
import com.evrarel.shareplus.modules.xfe.model.XfeProgress;
import com.evrarel.shareplus.modules.xfe.server.WebService;
import com.evrarel.shareplus.modules.xfe.server.WebServiceConnection;
import com.evrarel.shareplus.sections.base.BaseActivity;
import com.evrarel.shareplus.sections.xfe.adapter.FileTransferAdapter;
import com.evrarel.shareplus.sections.xfe.adapter.OnFileActionListener;
import com.evrarel.shareplus.widgets.dialog.ConfirmDialogFragment;
import com.evrarel.shareplus.widgets.grid.GridSpacingItemDecoration;

import java.util.ArrayList;

/**
 * Transfer screen of a session: the batches sent (EXTRA_FILE_LIST) and received, with each file's
 * progress. The receiving side fetches every file of a batch it is told about from the sender.
 */
public class TransferActivity extends BaseActivity implements XfeListener, TransferListener, OnFileActionListener {
    static String logTag = TransferActivity.class.getSimpleName();

    FileTransferAdapter transferAdapter;

    protected final TransferCallback transferCallback = new TransferCallback(this);
    protected final WifiDisconnectCallback disconnectCallback = new WifiDisconnectCallback(this);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcvFileList);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(layoutManager);
        transferAdapter = new FileTransferAdapter(layoutManager, recyclerView);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(transferAdapter.getItemMargin()));
        recyclerView.setAdapter(transferAdapter);
        transferAdapter.setListener(this);

        SessionManager session = SessionManager.getInstance();
        session.setListener(this);
        session.addListener(transferCallback);
        WifiController.getInstance().addListener(disconnectCallback);
        // The local server reports how far the peer has fetched our files.
        WebService service = WebServiceConnection.getInstance().getService();
        if (service != null) service.setListener(this);

        ArrayList<FileInfo> files = getIntent().getParcelableArrayListExtra("EXTRA_FILE_LIST");
        if (files != null && !files.isEmpty()) {
            // The files sent are also offered on this phone's browser page.
            ShareManager.getInstance().setFiles(files);
            session.sendFiles(files);
        }
    }

    @Override
    public void onRecordReceived(XfeMessage xfeMessage) {
        transferAdapter.addGroup(xfeMessage);
        FileLoader.downloadFiles(SessionManager.getInstance().getPeerAddress(), xfeMessage.fileList, this);
    }

    @Override
    public void onRecordSending(XfeMessage xfeMessage) {
        transferAdapter.addGroup(xfeMessage);
    }

    @Override
    public void onRecordSent(XfeMessage xfeMessage) {
    }

    @Override
    public void onRecordFailed(XfeMessage xfeMessage) {
        showDefToast(R.string.transfer_send_failed);
    }

    @Override
    public void onProgress(int status, XfeProgress xfeProgress) {
        transferAdapter.updateProgress(status, xfeProgress);
    }

    /**
     * The user stopped a file: the peer stops it too.
     */
    @Override
    public void onFileStopped(XfeMessage xfeMessage, FileInfo item) {
        SessionManager.getInstance().cancelFile(item);
    }

    /**
     * The user resumed a file: the peer resumes it too.
     */
    @Override
    public void onFileResumed(XfeMessage xfeMessage, FileInfo item) {
        SessionManager.getInstance().resumeFile(item);
        resumeTransfer(xfeMessage, item);
    }

    /**
     * Sets the file going again; on the receiving side it is fetched anew. A file already finished
     * stays so: the peer's notice can come after the fetch it started.
     */
    void resumeTransfer(XfeMessage xfeMessage, FileInfo file) {
        if (xfeMessage == null) return;

        FileInfo item = (FileInfo) xfeMessage.fileList.get(xfeMessage.fileList.indexOf(file));
        if (item.xfeStatus == XfeProgress.STATUS_COMPLETE) return;
        transferAdapter.resumeFile(file);
        if (xfeMessage.isOwner(UserInfoHelper.getCurrentUserId())) return;

        FileLoader.downloadFile(SessionManager.getInstance().getPeerAddress(), item, this);
    }

    /**
     * Ends the session here: stops the loads and gives the Wi-Fi back (the hotspot off).
     */
    void stopHotspot() {
        FileLoader.cancelAll();
        SessionManager.getInstance().resetState();
        ShareManager.getInstance().clear();
        WifiController.getInstance().restoreWifiAsync();
    }

    @Override
    public void onBackPressed() {
        showAlertDialog(getString(R.string.transfer_exit_tips));
    }

    @Override
    protected void onAlertDialogConfirmed(ConfirmDialogFragment fragment) {
        // Tells the peer the session is over before the link goes.
        SessionManager.getInstance().leaveSession(closed -> {
            stopHotspot();
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SessionManager session = SessionManager.getInstance();
        session.removeListener(transferCallback);
        session.setListener(null);
        WifiController.getInstance().removeListener(disconnectCallback);
        WebService service = WebServiceConnection.getInstance().getService();
        if (service != null) service.setListener(null);
    }
}
