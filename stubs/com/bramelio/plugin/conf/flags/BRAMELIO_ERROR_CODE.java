// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the error catalogue.
package com.bramelio.plugin.conf.flags;

public enum BRAMELIO_ERROR_CODE {
    PE011("报文验签失败");

    private final String errorMsg;

    BRAMELIO_ERROR_CODE(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
