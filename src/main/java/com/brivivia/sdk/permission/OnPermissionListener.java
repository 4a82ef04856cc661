/*
 * One callback for when a permission is granted and one for when it is denied.
 */
package com.brivivia.sdk.permission;

public interface OnPermissionListener {
    void onPermissionGranted();

    void onPermissionDenied();
}
