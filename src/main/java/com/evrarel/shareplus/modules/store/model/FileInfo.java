/*
 * Describes one shareable item (a file, directory, app package or media file) and converts it to
 * and from JSON for exchange and to a Parcel for Android components. JSON and the Parcel carry
 * different fields: JSON adds xfeStatus and leaves out modifiedTime, while the Parcel leaves out
 * xfeStatus; xfePercent travels in neither. A directory's size and an app's attach value are
 * computed on first read and written back into the object.
 */
package com.evrarel.shareplus.modules.store.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evrarel.shareplus.modules.store.files.AppPackageUtil;
import com.evrarel.shareplus.modules.store.files.FileScanner;
import com.evrarel.shareplus.utils.FileUtils;
import com.evrarel.shareplus.utils.IdUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileInfo implements Parcelable {

    public static final Creator CREATOR = new FileInfoCreator();

    /**
     * Transfer status; sent through JSON only, so a copy rebuilt from a Parcel starts at 0.
     */
    public int xfeStatus = 0;
    public int type;
    public String uuid = "";
    public String path = "";
    public String name = "";
    public long size;
    public long modifiedTime;
    public String thumbPath = "";
    public String attach = "";
    public int xfePercent;

    /**
     * Type codes stored in type; getThumbnailUrl, getSize and getDisplayName branch on DIR and
     * APP.
     */
    public static final int TYPE_DIR = 20;
    public static final int TYPE_FILE = 10;
    public static final int TYPE_APP = 14;
    public static final int TYPE_IMAGE = 11;
    public static final int TYPE_VIDEO = 12;
    public static final int TYPE_AUDIO = 13;

    /**
     * Each new instance gets a fresh id; fromJson overwrites it with the stored uuid, and the
     * Parcel constructor reads uuid without generating one.
     */
    public FileInfo() {
        uuid = IdUtil.generateId();
    }

    public FileInfo(int type, String path, String name, long size) {
        uuid = IdUtil.generateId();
        this.type = type;
        this.path = path;
        this.name = name;
        this.size = size;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later value.
     */
    protected FileInfo(Parcel in) {
        uuid = in.readString();
        type = in.readInt();
        path = in.readString();
        name = in.readString();
        size = in.readLong();
        thumbPath = in.readString();
        attach = in.readString();
        modifiedTime = in.readLong();
    }

    public static String toJsonString(ArrayList<FileInfo> list) {
        return listToJsonArray(list).toString();
    }

    /**
     * Each element goes through toJsonObject, which can scan directories for their size and look
     * up app package names.
     */
    public static JSONArray listToJsonArray(ArrayList<FileInfo> list) {
        JSONArray jsonArray = new JSONArray();

        for (FileInfo fileInfo : list) {
            JSONObject jsonObject = fileInfo.toJsonObject();
            jsonArray.put(jsonObject);
        }

        return jsonArray;
    }

    /**
     * Invalid top-level JSON gives an empty list; if one element is not an object, the items
     * before it are kept and the rest are dropped. A bad field inside an element does not stop the
     * loop, because fromJson catches its own errors.
     */
    public static ArrayList<FileInfo> fromJsonArray(String data) {
        ArrayList<FileInfo> result = new ArrayList();
        try {
            JSONArray jsonArray = new JSONArray(data);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                FileInfo fileInfo = fromJson(jsonObject.toString());
                result.add(fileInfo);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keys are read in order, and the first missing or mistyped key stops reading, so the later
     * fields keep their defaults; for example, a missing "thumb" leaves thumbPath, attach and
     * xfeStatus unset.
     */
    public static FileInfo fromJson(String json) {
        FileInfo fileInfo = new FileInfo();
        try {
            JSONObject jsonObject = new JSONObject(json);
            fileInfo.uuid = jsonObject.getString("uuid");
            fileInfo.name = jsonObject.getString("name");
            fileInfo.size = jsonObject.getLong("size");
            fileInfo.type = jsonObject.getInt("type");
            fileInfo.path = jsonObject.getString("path");
            fileInfo.thumbPath = jsonObject.getString("thumb");
            fileInfo.attach = jsonObject.getString("attach");
            fileInfo.xfeStatus = jsonObject.getInt("xfeStatus");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return fileInfo;
    }

    /**
     * Uses the same on-demand directory sizing as getSize, then formats the number with FileUtils.
     */
    public String getFormattedSize() {
        if (this.size == 0 && this.type == TYPE_DIR) {
            this.size = FileScanner.getPathSize(this.path);
        }
        return FileUtils.formatSize(this.size);
    }

    public String getSizeText() {
        return getFormattedSize();
    }

    public String getUri() {
        return "file://" + this.path;
    }

    /**
     * Serves as both the icon cache key and the JSON "attach" value: directories get
     * FileScanner.toJsonPaths(path), and every other type returns attach.
     */
    public String getThumbnailUrl() {
        if (this.type == TYPE_DIR) {
            return FileScanner.toJsonPaths(this.path);
        } else {
            // an app's package name is resolved lazily and kept
            if (this.type == TYPE_APP && TextUtils.isEmpty(attach)) {
                // Kept in attach, so the archive is read again only if the name found is empty.
                this.attach = AppPackageUtil.getArchivePackageName(this.path);
            }
            return this.attach;
        }
    }

    public String getPackageName() {
        return getThumbnailUrl();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Items are equal when their paths match; a non-FileInfo argument logs the ClassCastException
     * and falls back to comparing identity.
     */
    @Override
    public boolean equals(Object obj) {
        try {
            FileInfo other = (FileInfo) obj;
            return this.path.equals(other.path);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

        return super.equals(obj);
    }

    /**
     * Apps always show an .apk suffix: Foo becomes Foo.apk, while Foo.apk and names of other types
     * are returned unchanged.
     */
    public String getDisplayName() {
        if (this.type != TYPE_APP || this.name.endsWith(".apk"))
            return this.name;

        return this.name + ".apk";
    }

    /**
     * A directory reporting 0 is measured with FileScanner and the result is kept; a directory
     * that measures 0 is rescanned on every call.
     */
    public long getSize() {
        if (this.size == 0 && this.type == TYPE_DIR) {
            this.size = FileScanner.getPathSize(this.path);
        }
        return this.size;
    }

    /**
     * Reads through getSize and getThumbnailUrl, so serializing can trigger a scan or a package
     * lookup, and a directory's "attach" carries its toJsonPaths value.
     */
    public JSONObject toJsonObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", this.uuid);
            jsonObject.put("name", this.name);
            jsonObject.put("size", getSize());
            jsonObject.put("type", this.type);
            jsonObject.put("path", this.path);
            jsonObject.put("thumb", this.thumbPath);
            jsonObject.put("attach", getThumbnailUrl());
            jsonObject.put("xfeStatus", this.xfeStatus);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public String toJson() {
        return toJsonObject().toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uuid);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeString(name);
        dest.writeLong(size);
        dest.writeString(thumbPath);
        dest.writeString(attach);
        dest.writeLong(modifiedTime);
    }

}
