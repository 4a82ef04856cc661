// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the vendor's endpoints.
// They are not known, so no URL is configured and every post fails (no vendor host is ever called).
package com.bramelio.plugin.conf;

public class UrlConfig {

    public static String getIsvUrl() {
        return "";
    }

    public static String getQueryUrl() {
        return "";
    }
}
