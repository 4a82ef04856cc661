// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the reply signature check.
// The vendor's scheme is not available; the stand-in checks sign = hex SHA-256 of (data + key).
package com.bramelio.plugin.core.security;

import java.security.MessageDigest;

public class SignatureChecker {

    public static boolean verify(String data, String sign, String key) {
        if (data == null || sign == null) {
            return false;
        }
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest((data + key).getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : d) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().equalsIgnoreCase(sign);
        } catch (Exception e) {
            return false;
        }
    }
}
