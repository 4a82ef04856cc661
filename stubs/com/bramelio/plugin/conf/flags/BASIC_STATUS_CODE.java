// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): a task's status
// (the same codes as a transaction result: "00" done, "01" failed, "03" unknown).
package com.bramelio.plugin.conf.flags;

public enum BASIC_STATUS_CODE {
    HANDLE_SUCCESS("00"), HANDLE_ERROR("01"), HANDLE_NET_TIME_OUT("03");

    private final String code;

    BASIC_STATUS_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
