// Stand-in for the MSA device-id (OAID) SDK, com.bun.miitmdid.core.JLibrary (vendor AAR, not available).
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {

    // The vendor loads its native library here; the stand-in has none to load.
    public static void InitEntry(Context context) {
    }
}
