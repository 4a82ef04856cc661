// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the merchant key.
// The vendor's key is not available, so the stand-in has an empty one.
package com.bramelio.plugin.conf;

public class KeyConfig {

    public static String getKey() {
        return "";
    }
}
