// Stand-in for the Bramelio payment plug-in SDK (vendor library, not available): the channel codes.
package com.bramelio.plugin.conf.code;

public enum TRANS_TYPE {
    ALIPAY("01"), BAIDU_PAY("02"), QQ_PAY("03"), UPMP("04");

    private final String code;

    TRANS_TYPE(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
