/*
 * Builds and parses the short query strings exchanged through QR codes: a numeric type t and a
 * content value c, joined as t=type&c=content. Share codes use type 1, download codes type 2, and
 * local codes put the share endpoint on the hotspot address in front of a download code.
 */
package com.evrarel.shareplus.modules.xfe.group;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrarel.shareplus.modules.wifi.params.WifiSsidUtil;
import com.evrarel.shareplus.modules.xfe.model.QRCodeInfo;

import java.util.HashMap;

public class QRCodeParser {


    @NonNull
    public static String encodeWithHost(String host, String uuid) {
        String qr = encodeDownloadCode(uuid);
        return NetworkAddressHelper.shareUrl(host) + "?" + qr;
    }

    public static String encodeDownloadCode(String uuid) {
        return encodeParams(2, uuid);
    }

    @NonNull
    public static String encodeParams(int t, String c) {
        return "t=" + t + "&c=" + c;
    }

    /**
     * Everything up to the first '?' is dropped, then the text is split on '&' and '='; for
     * x?t=2&c=abc this gives type 2 and content abc. A pair without '=' stops parsing but keeps
     * the earlier pairs. A missing t gives type 0 and a missing c gives null content, while a
     * non-numeric t throws NumberFormatException.
     */
    @NonNull
    public static QRCodeInfo decodeCode(String text) {
        HashMap<String, String> map = new HashMap<String, String>();
        try {
            if (text.contains("?"))
                text = text.substring(text.indexOf("?") + "?".length());

            String[] prams = text.split("&");

            for (String item : prams) {
                String[] params = item.split("=");
                map.put(params[0], params[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        String t = map.get("t");
        QRCodeInfo qrInfo = new QRCodeInfo();
        qrInfo.type = Integer.parseInt(TextUtils.isEmpty(t) ? "0" : t);
        qrInfo.content = map.get("c");

        return qrInfo;
    }

    @NonNull
    public static String encodeShareCode(String uuid) {
        return encodeParams(1, uuid);
    }

    @NonNull
    public static String encodeLocalCode(String uuid) {
        return encodeWithHost(WifiSsidUtil.getHotspotAddress(), uuid);
    }

}
