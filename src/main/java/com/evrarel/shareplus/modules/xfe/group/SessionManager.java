/*
 * Runs a one-to-one transfer session between a host on the hotspot and a single client. mode
 * records the side chosen by startHosting or startClientMode, and role records whether the host
 * has accepted a client's handshake; handleRequest dispatches incoming requests by mode. Both
 * sides record incoming file offers in the message database and forward resume and cancel requests
 * to SessionListeners. Outgoing actions each run as a background task on the thread pool. While a
 * host has a client, a ServerPingTask runs, and resetState cancels it.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.evrarel.shareplus.helper.UserInfoHelper;
import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.modules.database.dao.MessageDao;
import com.evrarel.shareplus.modules.database.dao.SessionDao;
import com.evrarel.shareplus.modules.database.table.MessageRecord;
import com.evrarel.shareplus.modules.store.model.FileInfo;
import com.evrarel.shareplus.modules.store.files.FileUtils;
import com.evrarel.shareplus.modules.xfer.http.HttpTransferClient;
import com.evrarel.shareplus.modules.xfe.listener.XfeListener;
import com.evrarel.shareplus.modules.xfe.listener.SessionListener;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;
import com.evrarel.shareplus.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class SessionManager {
    static String TAG = SessionManager.class.getSimpleName();

    private static SessionManager instance;
    public static synchronized SessionManager getInstance() {
        if(instance == null)
            instance = new SessionManager();

        return instance;
    }

    /**
     * Set here only by startHosting, with the hotspot address; handleClientRequest reads its
     * userId, so a client needs it set before an offer arrives.
     */
    protected UserInfo hostUser;
    /**
     * On the host, this is the peer from the accepted handshake with its request address; on a
     * client, it is the current user.
     */
    protected UserInfo clientUser;
    /**
     * 10 before a handshake is accepted, 11 after; isConnected checks for 11 and resetState
     * restores 10.
     */
    protected int role;
    /**
     * -1 until a side is chosen, 100 for host, 101 for client; isHost tests for 100.
     */
    protected int mode;
    protected Handler handler;
    protected XfeListener listener;
    private ArrayList listeners;
    /**
     * Handle of the ServerPingTask started by startSyncTask, kept so that cancelSyncTask can stop
     * it.
     */
    protected AsyncTask currentTask;

    private SessionManager() {
        role = 10;
        mode = -1;
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList();
    }

    /**
     * The lock covers only the posting; the listener loop runs later on the main thread.
     */
    private synchronized void notifyResumeTransfer(final FileInfo file) {
        handler.post(() -> {
            Iterator iterator = listeners.iterator();
            for(; iterator.hasNext(); ((SessionListener)iterator.next()).onResumeTransfer(file));
        });
    }

    final synchronized void notifyChannelClosed() {
        handler.post(() -> {
            Iterator iterator = listeners.iterator();
            for(; iterator.hasNext(); ((SessionListener)iterator.next()).onChannelClosed());
        });
    }

    final synchronized void notifyTransferReady() {
        handler.post(() -> {

            Iterator iterator = listeners.iterator();
            for (; iterator.hasNext(); ((SessionListener) iterator.next()).onTransferReady()) ;
        });
    }

    // called directly on the caller's thread, not posted to the main handler
    final synchronized void notifyTransferError(final int code) {

        Iterator iterator = listeners.iterator();
        for(; iterator.hasNext(); ((SessionListener)iterator.next()).onTransferError(code));
    }

    private synchronized void notifyRecordSaved(final MessageRecord msg) {
        if(listener == null)
            return;

        handler.post(() -> listener.onRecordReceived(msg));
    }

    private synchronized void notifyCancelTransfer(final FileInfo file) {
        handler.post(() -> {
            Iterator iterator = listeners.iterator();
            for(; iterator.hasNext(); ((SessionListener)iterator.next()).onCancelTransfer(file));
        });
    }

    public void startSyncTask() {
        // Called by the host after accepting a handshake; returns early while clientUser is unset.
        if(clientUser == null)
            return;

        currentTask = new ServerPingTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void cancelSyncTask() {
        if(currentTask == null)
            return;

        // cancel(true) may interrupt the ping thread; resetState calls this on every reset.
        currentTask.cancel(true);
    }

    public void removeListener(SessionListener listener) {
        if(!listeners.contains(listener))
            return;

        listeners.remove(listener);
    }

    public void startHosting() {
        mode = 100;
        // The host is the current user reached at the hotspot address, and resetState makes it
        // ready for a new handshake.
        hostUser = UserInfoHelper.getCurrentUserInfo();
        hostUser.ipAddress = NetworkAddressHelper.hotspotAddress;
        resetState();
    }

    public void addListener(SessionListener listener) {
        if(listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public UserInfo getPeerUser() {
        return isHost() ? clientUser : hostUser;
    }

    public void setListener(XfeListener listener) {
        this.listener = listener;
    }

    public boolean isHost() {
        return mode == 100;
    }

    public void sendFiles(ArrayList files) {
        ShareManager.getInstance().offer(files);
        new SessionSendFilesTask(this, files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public String getPeerAddress() {
        // A host needs a client from the handshake first; a client always addresses the hotspot
        // address, which startHosting gives the host.
        return isHost() ? clientUser.ipAddress : NetworkAddressHelper.hotspotAddress;
    }

    public void resumeFile(FileInfo file) {
        new ResumeFileTask(this, file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void cancelFile(FileInfo file) {
        new CancelFileTask(this, file).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void leaveSession(ClientCallback callback) {
        // State is reset before branching, so the ping task stops and role returns to 10 on both
        // sides; the host reports success at once, so callback must be non-null, while a client
        // notifies the host through LeaveSessionTask.
        resetState();
        if(isHost()) {
            callback.onResult(true);
        } else {
            new LeaveSessionTask(this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    public boolean isConnected() {
        return role == 11;
    }

    @NonNull
    public String handleRequest(String fromHost, String body) {
        Logger.log(TAG, "FromHost:" + fromHost + " Request:" + body);
        XfeMessage request = XfeMessage.fromJson(body);
        // Dispatch follows mode, so a device in neither mode (-1) is handled as a client.
        if(isHost()) {
            return handleHostRequest(fromHost, request);
        } else {
            return handleClientRequest(fromHost, request);
        }
    }

    public void joinSession() {
        new JoinSessionTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void startClientMode() {
        mode = 101;
        clientUser = UserInfoHelper.getCurrentUserInfo();
        resetState();
    }

    @NonNull
    protected String handleClientRequest(String fromHost, XfeMessage request) {
        XfeMessage response = new XfeMessage();
        // Unmatched types get 301; each handled type replies 201.
        response.type = 301;
        response.time = System.currentTimeMillis();
        // 111 closes the channel: state is reset and listeners are told.
        if (request.type == 111) {
            resetState();
            response.type = 201;
            notifyChannelClosed();
        } else if (request.type == 100) {
            response.type = 201;
            String thumbnailsPath = NetworkAddressHelper.getThumbnailsPath(fromHost);
            ArrayList files = FileInfo.fromJsonArray(request.content);
            FileUtils.assignThumbnailKeys(thumbnailsPath, files);
            FileUtils.sanitizeNames(files);
            MessageRecord record = new MessageRecord();
            // Offers on a client are filed under the host's userId, so the session is keyed by the
            // peer.
            record.sessionId = hostUser.userId;
            record.ownerId = request.ownerUid;
            record.time = "" + request.time;
            record.type = 0;
            record.owner = hostUser;
            record.fileList = files;
            MessageDao.insertMessage(record);
            notifyRecordSaved(record);
        } else if (request.type == 101) {
            response.type = 201;
            // Here 101 and 102 carry a single FileInfo in content and trigger resume or cancel on
            // the listeners.
            notifyResumeTransfer(FileInfo.fromJson(request.content));
        } else if (request.type == 102) {
            response.type = 201;
            notifyCancelTransfer(FileInfo.fromJson(request.content));
        }

        return response.toJson();
    }

    @NonNull
    protected String handleHostRequest(String fromHost, XfeMessage request) {
        XfeMessage response = new XfeMessage();
        response.type = 301;
        response.time = System.currentTimeMillis();
        // A handshake is accepted only while role is 10, so a second one gets 301 while a client
        // is connected.
        if (request.type == 110 && role == 10) {
            role = 11;
            clientUser = UserInfo.fromJson(request.content);
            // The client's address comes from the connection, not from its JSON; getPeerAddress
            // later returns it.
            clientUser.ipAddress = fromHost;
            response.type = 201;
            // The reply carries the host summary, and the session is saved under the client's
            // request time before the ping task starts.
            response.content = hostUser.getSummary();
            SessionDao.saveUserSession(clientUser, request.time);
            notifyTransferReady();
            startSyncTask();
        } else if (request.type == 111) {
            resetState();
            response.type = 201;
            notifyChannelClosed();
            cancelSyncTask();
        } else if (request.type == 100) {
            response.type = 201;
            String thumbnailsPath = NetworkAddressHelper.getThumbnailsPath(fromHost);
            ArrayList files = FileInfo.fromJsonArray(request.content);
            FileUtils.assignThumbnailKeys(thumbnailsPath, files);
            FileUtils.sanitizeNames(files);
            MessageRecord record = new MessageRecord();
            // Needs an accepted handshake: the offer is filed under clientUser, whose userId keys
            // the session.
            record.sessionId = clientUser.userId;
            record.ownerId = request.ownerUid;
            record.time = "" + request.time;
            record.type = 0;
            record.owner = clientUser;
            record.fileList = files;
            MessageDao.insertMessage(record);
            notifyRecordSaved(record);
        } else if (request.type == 101) {
            response.type = 201;
            notifyResumeTransfer(FileInfo.fromJson(request.content));
        } else if (request.type == 102) {
            response.type = 201;
            notifyCancelTransfer(FileInfo.fromJson(request.content));
        }

        return response.toJson();
    }

    public void resetState() {
        // Role 10 reopens the host to a new handshake.
        role = 10;
        cancelSyncTask();
    }

    @NonNull
    protected XfeMessage sendRequest(String hostAddress, XfeMessage request) {
        String url = NetworkAddressHelper.getSessionRequestUrl(hostAddress);
        String msg = request.toJson();
        String response = HttpTransferClient.getInstance().postBody(url, msg);
        Logger.log(TAG, "Response:" + response);
        return XfeMessage.fromJson(response);
    }
}
