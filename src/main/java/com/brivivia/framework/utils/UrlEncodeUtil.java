/*
 * Form-encodes strings with URLEncoder, as UTF-8 by default; for example, "a b&c" gives "a+b%26c".
 */
package com.brivivia.framework.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodeUtil {

    public static String encode(String str) {
        return encode(str, "UTF-8");
    }

    /** null 按空串编码 */
    public static String encode(String str, String charset) {
        try {
            return URLEncoder.encode(str == null ? "" : str, charset);
        } catch (UnsupportedEncodingException e) {
            // Raised only for a charset name the platform does not support.
            throw new RuntimeException(e);
        }
    }
}
