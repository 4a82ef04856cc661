// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the packet cipher.
// The vendor's cipher is not available; the stand-in sends the packet Base64-encoded, not encrypted.
package com.bramelio.plugin.core.security;

import android.util.Base64;

public class PacketCipher {

    public static String encrypt(String key, byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
