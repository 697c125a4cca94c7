/*
 * Keeps the one current group for this device and runs its message protocol. The owner builds the
 * group in createGroup, which also starts a MemberWatchTask. The owner answers each member request
 * in processHostRequest: it updates membership, keeps file offers in an in-memory history, and
 * relays the request to the members through broadcastRequest. Members join, leave and send files
 * through background tasks that post to the hotspot address, and they adopt the owner's status
 * broadcasts in processClientRequest. Listener callbacks are posted to the main looper, while
 * requests are handled on whatever thread calls handleRequest.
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
import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.modules.xfe.listener.XfeListener;
import com.evrarel.shareplus.modules.xfe.listener.XfeMemberListener;
import com.evrarel.shareplus.modules.xfe.model.GroupInfo;
import com.evrarel.shareplus.modules.xfe.model.XfeMessage;
import com.evrarel.shareplus.utils.Logger;

import java.util.ArrayList;
import java.util.Iterator;

public class GroupManager {

    static final String TAG = GroupManager.class.getSimpleName();

    private static GroupManager instance;
    public static synchronized GroupManager getInstance() {
        if (instance == null)
            instance = new GroupManager();

        return instance;
    }

    private Handler handler;
    /**
     * Member listeners for joins, leaves and status changes; addListener ignores duplicates.
     */
    private ArrayList listeners;
    GroupInfo group;
    /**
     * Single listener that receives each new MessageRecord, separate from the member listeners.
     */
    XfeListener listener;
    /**
     * File-offer history that only the owner fills, in processHostRequest, and sends to each
     * joining member as the join reply content; it is emptied on create, leave and close.
     */
    ArrayList records;
    /**
     * Handle of the MemberWatchTask started by createGroup, kept so that stopListening can cancel
     * it.
     */
    private AsyncTask currentTask;

    private GroupManager() {
        // Bound to the main looper, so every notify method delivers its callbacks on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        listeners = new ArrayList();
        records = new ArrayList();
    }

    public GroupInfo getGroup() {
        return group;
    }

    public void addListener(XfeMemberListener listener) {
        if(listeners.contains(listener))
            return;

        listeners.add(listener);
    }

    public String getGroupName() {
        return group == null ? "" : group.name;
    }

    public String getGroupCode() {
        if(group == null)
            return "";

        return WifiSsidUtil.encodeDxName(group.name, group.avatar);
    }

    public ArrayList getMembers() {
        // With a group this returns the group's own member list, so changes made by addMember and
        // removeMember show through it.
        return group == null ? new ArrayList() : group.members;
    }

    public boolean isGroupOwner() {
        return group != null && group.isOwner(UserInfoHelper.getCurrentUserId());
    }

    public int getGroupStatus() {
        // without a group the closed status is reported
        return group == null ? GroupInfo.STATUS_CLOSED : group.status;
    }

    /**
     * Needs a group from createGroup. Marks it started, broadcasts a type 201 message whose attach
     * holds the whole group JSON, which members adopt in processClientRequest, then notifies
     * listeners and saves the session under the message's timestamp.
     */
    public void activateGroup() {
        group.status = GroupInfo.STATUS_STARTED;
        XfeMessage message = new XfeMessage();
        message.ownerUid = group.ownerId;
        message.type = 201;
        message.attach = group.toJson();
        message.time = System.currentTimeMillis();
        broadcastRequest(group.ownerId, message);
        notifyStatusChanged(group.status);
        SessionDao.saveGroupSession(group, message.time);
    }

    public void removeListener(XfeMemberListener listener) {
        if(!listeners.contains(listener))
            return;

        listeners.remove(listener);
    }

    /**
     * The owner closes the group and reports success at once on the calling thread, so callback
     * must be non-null there; a member clears its local group and sends a leave request, where a
     * null callback is tolerated.
     */
    public void leaveGroup(GroupCallback callback) {
        clearRecords();
        if(isGroupOwner()) {
            closeGroup();
            callback.onResult(true);
        } else {
            leaveGroupRemote(callback);
        }
    }

    public void clearRecords() {
        records.clear();
    }

    public boolean isClosed() {
        return group == null || group.status == GroupInfo.STATUS_CLOSED;
    }

    public void checkGroup(GroupCallback callback) {
        // Runs JoinGroupTask on the thread pool; it sends the join request and, on success,
        // replaces group with the owner's copy.
        new JoinGroupTask(this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void setListener(XfeListener listener) {
        this.listener = listener;
    }

    public String getHostAddress() {
        return group == null ? "" : group.host;
    }

    public void sendFiles(ArrayList files) {
        // Null or empty lists are ignored; otherwise the files are first offered to ShareManager
        // and then sent by the owner task or the member task.
        if (files == null || files.size() == 0) {
            return;
        }
        ShareManager.getInstance().offer(files);

        if (isGroupOwner()) {
            sendFilesAsOwner(files);
        } else {
            sendFilesAsClient(files);
        }
    }

    public GroupInfo createGroup() {
        clearRecords();
        // The owner's address is set to the hotspot address and the owner becomes the first
        // member. The group stays unstarted until activateGroup, and the watch task starts here.
        UserInfo owner = UserInfoHelper.getCurrentUserInfo();
        owner.ipAddress = NetworkAddressHelper.hotspotAddress;

        group = new GroupInfo();
        group.status = GroupInfo.STATUS_UNSTART;
        group.ownerId = owner.userId;
        group.name = owner.name;
        group.avatar = owner.avatar;
        group.host = NetworkAddressHelper.hotspotAddress;
        group.members.add(owner);
        startListening();
        return group;
    }

    public boolean isInGroup() {
        return group != null && group.status != GroupInfo.STATUS_CLOSED;
    }

    @NonNull
    public String handleRequest(String fromHost, String body) {
        Logger.log(TAG, "FromHost:" + fromHost);
        Logger.log(TAG, "Request:" + body);
        XfeMessage request = XfeMessage.fromJson(body);
        // Dispatch depends on the current user's role, not on fromHost, which is only logged.
        if(isGroupOwner()) {
            return processHostRequest(request);
        } else {
            return processClientRequest(request);
        }
    }

    @NonNull
    protected String processHostRequest(XfeMessage request) {
        XfeMessage response = new XfeMessage();
        response.type = 201;
        response.time = System.currentTimeMillis();
        // attach holds the sender's user JSON; its ipAddress locates the sender's thumbnails.
        UserInfo owner = UserInfo.fromJson(request.attach);
        MessageRecord record = new MessageRecord(request.uuid);
        record.sessionId = group.groupId;
        record.ownerId = request.ownerUid;
        record.time = "" + request.time;
        record.owner = owner;
        // A file offer: the stored record gets thumbnail keys from the sender's address and
        // sanitized names, while the history copy keeps the list as sent, and JoinGroupTask
        // applies the same steps on the joiner using each record's owner address.
        if (request.type == 100) {
            ArrayList files = FileInfo.fromJsonArray(request.content);
            String thumbnailsPath = NetworkAddressHelper.getThumbnailsPath(owner.ipAddress);
            FileUtils.assignThumbnailKeys(thumbnailsPath, files);
            FileUtils.sanitizeNames(files);
            record.type = 0;
            record.fileList = files;
            MessageRecord newRecord = record.clone();
            newRecord.fileList = FileInfo.fromJsonArray(request.content);
            records.add(newRecord);
            MessageDao.insertMessage(record);
        } else if (request.type == 101) {
            // A join: the new member is added and receives the full history as content, plus the
            // group JSON in attach.
            group.addMember(owner);
            response.content = MessageRecord.toJsonString(records);
            record.type = 10;
            record.owner = owner;
            notifyMemberJoined(owner);
        } else if (request.type == 102) {
            group.removeMember(owner);
            record.type = 11;
            record.owner = owner;
            notifyMemberLeft(owner);
        }

        // Every request reaching the owner, whatever its type, is relayed to the members with the
        // owner as source, and the record goes to the record listener.
        broadcastRequest(group.ownerId, request);
        notifyRecordChanged(record);

        // The reply always carries the current group JSON, which JoinGroupTask turns into the
        // member's group.
        response.attach = group.toJson();
        return response.toJson();
    }

    @NonNull
    protected String processClientRequest(XfeMessage request) {
        XfeMessage response = new XfeMessage();
        response.type = 201;
        // After leaving there is no group: a late request from the old group is not taken.
        if (group == null) {
            response.type = 301;
            return response.toJson();
        }
        UserInfo owner = UserInfo.fromJson(request.attach);
        MessageRecord record = new MessageRecord(request.uuid);
        record.sessionId = group.groupId;
        record.ownerId = request.ownerUid;
        record.time = "" + request.time;
        record.owner = owner;
        if (request.type == 100) {
            ArrayList files = FileInfo.fromJsonArray(request.content);
            String thumbnailsPath = NetworkAddressHelper.getThumbnailsPath(record.owner.ipAddress);
            FileUtils.assignThumbnailKeys(thumbnailsPath, files);
            FileUtils.sanitizeNames(files);
            record.type = 0;
            record.fileList = files;
            MessageDao.insertMessage(record);
            notifyRecordChanged(record);
        } else if (request.type == 101) {
            group.addMember(owner);
            record.type = 10;
            record.owner = owner;
            notifyRecordChanged(record);
            notifyMemberJoined(owner);
        } else if (request.type == 102) {
            group.removeMember(owner);
            record.type = 11;
            record.owner = owner;
            notifyRecordChanged(record);
            notifyMemberLeft(owner);
        } else if (request.type == 201) {
            group = GroupInfo.fromJson(request.attach);
            notifyStatusChanged(group.status);
        }

        return response.toJson();
    }

    public void closeGroup() {
        // Clears history and stops the watch task, then broadcasts the closed status so that
        // members replace their copy of the group.
        clearRecords();
        stopListening();
        group.status = GroupInfo.STATUS_CLOSED;
        XfeMessage message = new XfeMessage();
        message.ownerUid = group.ownerId;
        message.type = 201;
        message.attach = group.toJson();
        message.time = System.currentTimeMillis();
        broadcastRequest(group.ownerId, message);
        notifyStatusChanged(group.status);
    }

    protected void notifyMemberLeft(final UserInfo userInfo) {
        // The lambda reads group.members when it runs on the main thread, not when it is posted.
        handler.post(() -> {
            Iterator iterator = listeners.iterator();
            for(; iterator.hasNext(); ((XfeMemberListener)iterator.next()).onMemberLeft(userInfo, group.members));
        });
    }

    protected void notifyMemberJoined(final UserInfo userInfo) {
        handler.post(() -> {
            Iterator iterator = listeners.iterator();
            for(; iterator.hasNext(); ((XfeMemberListener)iterator.next()).onMemberJoined(userInfo, group.members));
        });
    }

    protected void notifyRecordChanged(final MessageRecord msg) {
        // Skipped when no record listener is set.
        if (listener == null)
            return;

        handler.post(() -> listener.onRecordReceived(msg));
    }

    protected void notifyStatusChanged(final int status) {
        handler.post(() -> {
            Iterator iterator = listeners.iterator();
            for(; iterator.hasNext(); ((XfeMemberListener)iterator.next()).onGroupStatusChanged(status));
        });
    }

    public void leaveGroupRemote(GroupCallback callback) {
        // group is cleared before the exit request goes out, so later requests from the old group
        // get the 301 reply in processClientRequest.
        group = null;
        new ExitGroupTask(this, callback).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected void broadcastRequest(String sourceUid, XfeMessage request) {
        new BroadcastMessageTask(this, sourceUid, request).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected void sendFilesAsOwner(ArrayList files) {
        new OwnerSendFilesTask(this, files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    protected void sendFilesAsClient(ArrayList files) {
        new MemberSendFilesTask(this,files).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @NonNull
    protected XfeMessage sendRequest(String hostAddress, XfeMessage request) {
        String url = NetworkAddressHelper.getGroupRequestUrl(hostAddress);
        String msg = request.toJson();
        String response = HttpTransferClient.getInstance().postBody(url, msg);
        Logger.log(TAG, "Response:" + response);
        return XfeMessage.fromJson(response);
    }

    protected void startListening() {
        currentTask = new MemberWatchTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void stopListening() {
        if (currentTask == null)
            return;

        // cancel(true) may interrupt the watch task's thread; currentTask is kept, so repeated
        // calls cancel the same task again.
        currentTask.cancel(true);
    }

    public UserInfo getOwnerInfo() {
        return group.findMember(group.ownerId);
    }
}
