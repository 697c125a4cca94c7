package com.evrarel.shareplus.utils;

import java.math.BigInteger;

/**
 * Base 62 digits 0-9a-zA-Z, and conversions between base 62, base 3 and hex digit strings. The
 * digit strings can be longer than a long holds, so the conversions go through BigInteger. An
 * empty digit string converts to an empty one.
 */
public class Base62Codec {
    private static final String DIGITS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final BigInteger BASE = BigInteger.valueOf(62);

    public static String encode62(long value) {
        return toBase62(BigInteger.valueOf(value));
    }

    public static long decode62(String str) {
        return fromBase62(str).longValue();
    }

    public static String base62ToBase3(String str) {
        return str.isEmpty() ? "" : fromBase62(str).toString(3);
    }

    public static String base3ToBase62(String str) {
        return str.isEmpty() ? "" : toBase62(new BigInteger(str, 3));
    }

    /**
     * Left-padded to 4 hex digits, one UTF-16 code unit.
     */
    public static String base62ToHex(String str) {
        return padLeft(4, fromBase62(str).toString(16));
    }

    public static String hexToBase62(String hex) {
        return toBase62(new BigInteger(hex, 16));
    }

    public static String padLeft(int width, String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = str.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(str).toString();
    }

    private static String toBase62(BigInteger value) {
        if (value.signum() == 0) return "0";

        StringBuilder sb = new StringBuilder();
        while (value.signum() > 0) {
            BigInteger[] qr = value.divideAndRemainder(BASE);
            sb.append(DIGITS.charAt(qr[1].intValue()));
            value = qr[0];
        }
        return sb.reverse().toString();
    }

    private static BigInteger fromBase62(String str) {
        BigInteger value = BigInteger.ZERO;
        for (int i = 0; i < str.length(); i++) {
            int digit = DIGITS.indexOf(str.charAt(i));
            if (digit < 0) throw new NumberFormatException("Not a base 62 digit: " + str);
            value = value.multiply(BASE).add(BigInteger.valueOf(digit));
        }
        return value;
    }
}
