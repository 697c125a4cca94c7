/*
 * Holds a group's id, owner, name, avatar, host, status and member list, and converts it to and
 * from Android Parcels and JSON. A new instance gets a fresh id from IdUtil. The Parcel
 * constructor must read fields in the order writeToParcel writes them, and GroupInfoCreator builds
 * instances through that constructor. The member helpers swallow exceptions. fromJson and toJson
 * print JSON errors and return whatever was built up to that point.
 */
package com.evrarel.shareplus.modules.xfe.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evrarel.shareplus.model.UserInfo;
import com.evrarel.shareplus.utils.IdUtil;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupInfo implements Parcelable {

    /**
     * Values for status; see the status field for its default.
     */
    public static final int STATUS_UNSTART = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_CLOSED = 2;

    public String groupId = "";
    public String ownerId = "";
    public String name = "";
    public String avatar = "";
    public String host = "";
    /**
     * Defaults to 0, which equals STATUS_UNSTART.
     */
    public int status;

    public ArrayList<UserInfo> members = new ArrayList<>();

    /**
     * Only this constructor generates an id; the Parcel constructor takes groupId from the Parcel.
     */
    public GroupInfo() {

        groupId = IdUtil.generateId();
    }

    /**
     * The read order must match writeToParcel exactly.
     */
    protected GroupInfo(Parcel in) {
        groupId = in.readString();
        avatar = in.readString();
        status = in.readInt();
        ownerId = in.readString();
        name = in.readString();
        host = in.readString();
        // Members are rebuilt through UserInfo.CREATOR, matching writeTypedList in writeToParcel.
        members = in.createTypedArrayList(UserInfo.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Uses ownerId.equals, so a null uid gives false.
     */
    public boolean isOwner(String uid) {

        return ownerId.equals(uid);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(avatar);
        dest.writeInt(status);
        dest.writeString(ownerId);
        dest.writeString(name);
        dest.writeString(host);
        dest.writeTypedList(members);
    }

    public static final Creator<GroupInfo> CREATOR = new GroupInfoCreator();

    /**
     * Removing before adding keeps a single entry and moves it to the end, for example members [A,
     * B] with addMember(A) become [B, A]. Duplicates are judged by UserInfo.equals.
     */
    public void addMember(UserInfo userInfo) {

        try {
            removeMember(userInfo);
            members.add(userInfo);
        } catch (Exception ignored) {
        }
    }

    /**
     * Linear scan by userId that returns the first match, or null when no member matches or the
     * scan throws.
     */
    public @Nullable UserInfo findMember(String uid) {

        try {
            Iterator<UserInfo> iterator = members.iterator();
            while (iterator.hasNext()) {
                UserInfo userInfo = iterator.next();
                if (userInfo.userId.equals(uid)) {
                    return userInfo;
                }
            }

        } catch (Exception ignored) {
        }
        return null;
    }

    /**
     * Removes the first element equal to userInfo by UserInfo.equals; if none matches, the list is
     * unchanged.
     */
    public void removeMember(UserInfo userInfo) {

        try {
            if (members.contains(userInfo)) {
                members.remove(userInfo);
            }
        } catch (Exception ignored) {
        }
    }

    public @NonNull
    static GroupInfo fromJson(String json) {

        // Starting from new GroupInfo() means a fresh groupId remains when parsing fails before
        // "groupId" is read.
        GroupInfo groupInfo = new GroupInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // Every key is required. On the first missing key, the fields read so far keep their
            // parsed values and the rest stay at their defaults. For example, JSON without "host"
            // yields groupId, ownerId, name and avatar set, with host "", status 0 and no members.
            groupInfo.groupId = jsonObject.getString("groupId");
            groupInfo.ownerId = jsonObject.getString("ownerId");
            groupInfo.name = jsonObject.getString("name");
            groupInfo.avatar = jsonObject.getString("avatar");
            groupInfo.host = jsonObject.getString("host");
            groupInfo.status = jsonObject.getInt("status");

            JSONArray jsonArray = jsonObject.getJSONArray("members");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject userObject = jsonArray.getJSONObject(i);
                // Each member object goes back to a string so that UserInfo.fromJson, which takes
                // a String, can parse it.
                UserInfo userInfo = UserInfo.fromJson(userObject.toString());
                groupInfo.members.add(userInfo);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupInfo;
    }

    /**
     * Writes every field.
     */
    public @NonNull
    String toJson() {

        JSONObject groupObject = new JSONObject();
        try {
            groupObject.put("groupId", groupId);
            groupObject.put("ownerId", ownerId);
            groupObject.put("name", name);
            groupObject.put("avatar", avatar);
            groupObject.put("host", host);
            groupObject.put("status", status);

            JSONArray jsonArray = new JSONArray();
            for (UserInfo userInfo : members) {
                // UserInfo.toJson returns a JSONObject, so members nest as objects rather than as
                // strings, which is the shape fromJson reads back.
                JSONObject jsonObject = userInfo.toJson();
                jsonArray.put(jsonObject);
            }
            groupObject.put("members", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return groupObject.toString();
    }

    @Override
    public String toString() {
        // groupId and avatar are left out of this text.
        return "GroupInfo{" +
                "status=" + status +
                ", ownerId='" + ownerId + '\'' +
                ", name='" + name + '\'' +
                ", host='" + host + '\'' +
                ", members=" + members +
                '}';
    }
}
