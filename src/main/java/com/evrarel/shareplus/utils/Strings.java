/*
 * Joins parts in order; a null part appends "null", and no parts give "".
 */
package com.evrarel.shareplus.utils;

public class Strings {
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }
}
