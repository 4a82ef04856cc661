// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): string helpers.
package com.bramelio.plugin.utils;

public class StringUtils {

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEquals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
