/*
 * Builds the HTTP endpoint URLs a peer serves on port 1227, and reads typed values from a request
 * map whose values are Strings. The URL builders only concatenate, so the host argument must be a
 * bare host with no scheme or port.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.Map;

public class NetworkAddressHelper {
    /**
     * The hotspot owner's address, and the address the server listens on (null: all interfaces).
     * A run on one machine points them at loopback addresses.
     */
    public static String hotspotAddress = "192.168.43.1";
    public static String serverAddress = null;

    @NonNull
    public static String shareUrl(String ip) {
        return "http://" + ip + ":1227/share";
    }

    @NonNull
    public static String getUploadAppUrl(String ip) {
        return "http://" + ip + ":1227/upload/dir";
    }

    @NonNull
    public static String getUploadFileUrl(String ip) {
        return "http://" + ip + ":1227/upload";
    }

    @NonNull
    public static String getDownloadAppUrl(String ip) {
        return "http://" + ip + ":1227/download/dir";
    }

    @NonNull
    public static String getDownloadFileUrl(String ip) {
        return "http://" + ip + ":1227/download/file";
    }


    /**
     * A missing or empty length counts as 0; a non-numeric value throws NumberFormatException.
     */
    public static long getLength(Map req) {
        String lengthStr = (String) req.get("length");
        return Long.parseLong(TextUtils.isEmpty(lengthStr) ? "0" : lengthStr);
    }


    /**
     * Same defaulting as getLength: an absent offset means starting from 0.
     */
    public static long getOffset(Map req) {
        String offsetStr = (String) req.get("offset");
        return Long.parseLong(TextUtils.isEmpty(offsetStr) ? "0" : offsetStr);
    }

    @NonNull
    public static String getThumbnailsPath(String ip) {
        return "http://" + ip + ":1227/download/thumb";
    }

    /**
     * Without a name, the current epoch milliseconds are used as the name text.
     */
    public static String getPath(Map req) {
        String fileName = (String) req.get("name");
        if (TextUtils.isEmpty(fileName))
            fileName = System.currentTimeMillis() + "";
        return fileName;
    }

    /**
     * No default here: a missing or non-numeric type throws NumberFormatException to the caller.
     */
    public static int getCategory(Map req) {
        String typeStr = (String) req.get("type");
        return Integer.parseInt(typeStr);
    }

    /**
     * Never returns null; an absent or empty uuid becomes an empty string.
     */
    public static String getUuid(Map req) {
        String uuid = (String) req.get("uuid");
        if (TextUtils.isEmpty(uuid))
            uuid = "";
        return uuid;
    }


    @NonNull
    public static String getGroupRequestUrl(String hotspotAddress) {
        return "http://" + hotspotAddress + ":1227/group";
    }

    @NonNull
    public static String getSessionRequestUrl(String ip) {
        return "http://" + ip + ":1227/p2p";

    }

    @NonNull
    public static String getPingUrl(String ip) {
        return "http://" + ip + ":1227/ping";
    }
}
