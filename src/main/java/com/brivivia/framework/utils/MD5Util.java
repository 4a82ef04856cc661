/*
 * Converts bytes to and from lowercase hex, and hashes UTF-8 strings with MD5 into that hex form.
 */
package com.brivivia.framework.utils;

import java.security.MessageDigest;

public class MD5Util {

    /** 字符串(UTF-8)的MD5，小写十六进制 */
    public static String getMd5(String str) {
        try {
            return toHexString(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static String toHexString(byte[] data) {
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // Masking with 0xf removes sign extension, and each byte always gives two digits: -1
            // gives "ff" and 10 gives "0a".
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByte(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            // Each pair parses to 0..255 and the cast wraps, so "ff" gives -1; an odd trailing
            // character is dropped.
            data[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return data;
    }
}
