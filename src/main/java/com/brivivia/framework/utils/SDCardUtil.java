/*
 * Queries the external storage mount state and free space, and the internal data partition's total
 * size, all in bytes.
 */
package com.brivivia.framework.utils;

import android.os.Environment;

public class SDCardUtil {

    public static boolean hasSDCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean hasEnoughSpace(long size) {
        // The check is strictly greater, so exactly size bytes free gives false.
        return Environment.getExternalStorageDirectory().getUsableSpace() > size;
    }

    public static long getTotalInternalMemorySize() {
        return Environment.getDataDirectory().getTotalSpace();
    }
}
