package com.evrarel.shareplus.utils;

/**
 * Java-style \\uXXXX escapes. escapeUnicode escapes every character, ASCII included.
 */
public class UnicodeEscape {

    public static String escapeUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append("\\u").append(Base62Codec.padLeft(4, Integer.toHexString(str.charAt(i))));
        }
        return sb.toString();
    }

    /**
     * Text that is not a \\uXXXX escape is kept as it is.
     */
    public static String unescapeUnicode(String str) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < str.length()) {
            if (str.startsWith("\\u", i) && i + 6 <= str.length()) {
                sb.append((char) Integer.parseInt(str.substring(i + 2, i + 6), 16));
                i += 6;
            } else {
                sb.append(str.charAt(i++));
            }
        }
        return sb.toString();
    }
}
