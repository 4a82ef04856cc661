// Stand-in for the MSA device-id (OAID) SDK, com.bun.miitmdid.core.MdidSdkHelper (vendor AAR, not available).
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.supplier.IIdentifierListener;

public class MdidSdkHelper {

    // Without the vendor SDK no device offers an OAID: the listener hears "not supported" with no
    // ids, and the vendor's "device not supported" code (1008612) is returned.
    public static int InitSdk(Context context, boolean logEnabled, IIdentifierListener listener) {
        if (listener != null) {
            listener.OnSupport(false, null);
        }
        return 1008612;
    }
}
