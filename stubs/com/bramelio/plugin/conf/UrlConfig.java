// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the vendor's endpoints.
// The vendor's host is not known: whoever runs the SDK sets one (the tests point it at the stand-in platform
// server's host); while it is empty no URL is configured and every post fails (no vendor host is ever called).
package com.bramelio.plugin.conf;

public class UrlConfig {

    /** "host:port" of the vendor's server. */
    public static String host = "";

    public static String getIsvUrl() {
        return host.isEmpty() ? "" : "http://" + host + "/bramelio/isv";
    }

    public static String getQueryUrl() {
        return host.isEmpty() ? "" : "http://" + host + "/bramelio/query";
    }
}
