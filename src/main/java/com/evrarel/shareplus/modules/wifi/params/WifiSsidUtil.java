package com.evrarel.shareplus.modules.wifi.params;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.evrarel.shareplus.application.BasicApplication;
import com.evrarel.shareplus.modules.xfe.group.NetworkAddressHelper;
import com.evrarel.shareplus.utils.Base62Codec;
import com.evrarel.shareplus.utils.NetworkUtils;
import com.evrarel.shareplus.utils.UnicodeEscape;

public class WifiSsidUtil {
    /**
     * With Wi-Fi off the stored hotspot address is returned; otherwise it returns the device's own
     * Wi-Fi IP.
     */
    public static String getHotspotAddress() {
        Context context = BasicApplication.getInstance().getAppContext();
        if (!NetworkUtils.isWifiEnabled(context)) {
            return NetworkAddressHelper.hotspotAddress;
        } else {
            return NetworkUtils.getWifiIp(context);
        }
    }

    @NonNull
    public static WifiParams parseSsid(final String ssid) {
        WifiParams params = new WifiParams();
        params.ssid = ssid;
        try {
            // Limit -1 keeps trailing empty segments. An SSID with no dash throws at segs[1],
            // which is caught below.
            String[] segs = ssid.split("-", -1);
            // Drops the two-letter prefix; the next character is the avatar and the rest is the
            // length code.
            String head = segs[0].substring(2);

            String avatar = head.substring(0, 1);
            String lengthDigits = Base62Codec.base62ToBase3(head.substring(1));

            String codes = segs[1];
            char[] lens = lengthDigits.toCharArray();
            char[] chars = codes.toCharArray();

            StringBuilder res = new StringBuilder();
            int pos = 0;
            char[] prevCode = null;
            for (char aLen : lens) {
                // Each base-3 digit is one less than its chunk length, so the digits 0, 1 and 2
                // read 1, 2 and 3 characters.
                int len = Integer.parseInt("" + aLen) + 1;
                char[] nextCode = new char[len];
                System.arraycopy(chars, pos, nextCode, 0, len);
                res.append("\\u");
                if (prevCode != null) {
                    // A shorter chunk is a suffix: the first offset characters of the previous
                    // code are kept and the chunk is appended, so a previous "0aB" and chunk "C"
                    // give "0aC".
                    int offset = prevCode.length - nextCode.length;
                    if (offset != 0) {
                        // a single '_' repeats the previous code
                        if (nextCode.length != 1 || nextCode[0] != '_') {
                            prevCode = (new StringBuilder()).append(prevCode, 0, offset).append(nextCode).toString().toCharArray();
                        }
                    } else {
                        prevCode = nextCode;
                    }
                } else {
                    prevCode = nextCode;
                }
                res.append(Base62Codec.base62ToHex(String.valueOf(prevCode)));

                pos += len;
            }

            String name = UnicodeEscape.unescapeUnicode(res.toString());
            params.avatar = avatar;
            params.name = name;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    public static boolean isSsidLengthValid(String name) {
        // The check encodes the name with a one-character avatar, the same size as a real avatar,
        // and compares the result against 24.
        final int MAX_SSID_LENGTH = 24;
        String ssid = WifiSsidUtil.encodeDxName(name, "0");
        return ssid.length() <= MAX_SSID_LENGTH;
    }

    @NonNull
    public static String encodeDoName(String name, String avatar) {
        return encodeWithPrefix("DO", name, avatar);
    }

    @NonNull
    public static String encodeDxName(String name, String avatar) {
        return encodeWithPrefix("DX", name, avatar);
    }

    @NonNull
    public static String encodeWithPrefix(String prefix, String name, String avatar) {
        name = UnicodeEscape.escapeUnicode(name).trim();
        String[] segs = name.split("\\\\u");

        StringBuilder codes = new StringBuilder();
        StringBuilder lens = new StringBuilder();
        String prevCode = null;
        int codeLen = 3;

        for (String seg : segs) {
            if ("".equals(seg)) {
                continue;
            }

            String hex = Base62Codec.hexToBase62(seg);
            // Each hex unit becomes a fixed three-character base-62 code, so successive codes can
            // be compared position by position.
            String code = Base62Codec.padLeft(codeLen, hex);

            if (prevCode == null) {
                codes.append(code);
                lens.append(code.length() - 1);
            } else {
                // Worked example: after "0aB", the code "0aC" first differs at index 2, so "C" is
                // stored with length digit 0. Next, "1xy" differs at index 0, so all three
                // characters are stored with digit 2, and a repeat of "1xy" stores "_" with digit
                // 0.
                if (!code.equals(prevCode)) {
                    char[] cprev = prevCode.toCharArray();
                    char[] chars = code.toCharArray();
                    // only the part after the common prefix is stored
                    for (int ei = 0; ei < cprev.length; ei++) {
                        char c = cprev[ei];
                        if (chars[ei] != c) {
                            int len = cprev.length - ei;
                            codes.append(chars, ei, len);
                            lens.append(len - 1);
                            break;
                        }
                    }
                } else {
                    codes.append("_");
                    lens.append("0");

                }
            }

            prevCode = code;
        }

        // The base-3 digit string is packed into base 62 to shorten it, and parseSsid unpacks it
        // with base62ToBase3.
        String lengthCode = Base62Codec.base3ToBase62(lens.toString());
        return prefix + avatar + lengthCode + "-" + codes.toString();
    }

    public static String stripQuotes(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return "";
        } else {
            // Every double quote is removed, not only the surrounding ones. Null or empty input
            // gives "".
            return ssid.replace("\"", "");
        }
    }

    public static boolean isDoOrDxName(String ssid) {
        // \w+ needs at least one word character on each side of the dash. '_' counts as one, so a
        // code part of "_" matches.
        return !TextUtils.isEmpty(ssid) && ssid.matches("^D(O|X)\\w+-\\w+$");
    }

    public static boolean isDoName(String ssid) {
        return !TextUtils.isEmpty(ssid) && ssid.matches("^DO\\w+-\\w+$");
    }

    public static boolean isDxName(String ssid) {
        return !TextUtils.isEmpty(ssid) && ssid.matches("^DX\\w+-\\w+$");
    }
}
