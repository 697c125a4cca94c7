/*
 * Holds one user's id, name, avatar id and address, and carries it between components as a Parcel
 * and between devices as JSON. The Parcel reader and writer use the same field order, and fromJson
 * reads the same four keys toJson writes, so a user survives either round trip. Equality and
 * hashing rest on userId alone.
 */
package com.evrarel.shareplus.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.evrarel.shareplus.helper.UserInfoHelper;

import org.json.JSONException;
import org.json.JSONObject;

/** A user: the local one, or a peer read from JSON. Users are equal when their ids are. */
public class UserInfo implements Parcelable {
    public String userId;
    public String name;
    /** The avatar id (one base62 character), not a URL. */
    public String avatar;
    public String ipAddress;

    public UserInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them; changing one order without the
     * other shifts every field into the wrong slot.
     */
    protected UserInfo(Parcel in) {
        userId = in.readString();
        name = in.readString();
        avatar = in.readString();
        ipAddress = in.readString();
    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in);
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(ipAddress);
    }

    /** Never null: bad or empty JSON gives a user whose fields are "". */
    @NonNull
    public static UserInfo fromJson(String json) {
        UserInfo userInfo = new UserInfo();
        JSONObject jsonObject;
        try {
            // A string that does not parse as a JSON object falls back to an empty object, so
            // every field below takes its "" default instead of throwing.
            jsonObject = new JSONObject(json);
        } catch (Exception e) {
            jsonObject = new JSONObject();
        }
        // optString gives "" for an absent key; for example {"name":"A"} yields userId "", name
        // "A", avatar "" and ipAddress "".
        userInfo.userId = jsonObject.optString("userId", "");
        userInfo.name = jsonObject.optString("name", "");
        userInfo.avatar = jsonObject.optString("avatar", "");
        userInfo.ipAddress = jsonObject.optString("ipAddress", "");
        return userInfo;
    }

    public JSONObject toJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null, so a null field is
            // left out and reads back as "" through fromJson.
            jsonObject.put("userId", userId);
            jsonObject.put("name", name);
            jsonObject.put("avatar", avatar);
            jsonObject.put("ipAddress", ipAddress);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /** The user as a JSON string, as fromJson reads it. */
    public String getSummary() {
        return toJson().toString();
    }

    public String getAvatarUrl() {
        return UserInfoHelper.buildAvatarUrl(avatar);
    }

    /**
     * Returns the built avatar URL, not the stored avatar id; read the avatar field directly for
     * the id.
     */
    public String getAvatar() {
        return getAvatarUrl();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UserInfo)) return false;
        String otherId = ((UserInfo) o).userId;
        // Two users whose ids are both null count as equal, and hashCode maps a null id to 0 to
        // match.
        return userId != null ? userId.equals(otherId) : otherId == null;
    }

    @Override
    public int hashCode() {
        return userId != null ? userId.hashCode() : 0;
    }
}
