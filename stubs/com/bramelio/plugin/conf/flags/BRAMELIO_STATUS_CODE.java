// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the server's reply code.
package com.bramelio.plugin.conf.flags;

public enum BRAMELIO_STATUS_CODE {
    SUCCESS("A001");

    private final String code;

    BRAMELIO_STATUS_CODE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
