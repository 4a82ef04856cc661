/*
 * Keeps the server's list of pay types with their on/off states, plus a separate coin state, and
 * answers whether a given type is usable. Alipay counts as available when code 2 or 12 is enabled,
 * and WeChat when code 3 or 13 is.
 */
package payment.manager;

import com.brivivia.sdk.common.pay.entity.PayTypeInfo;

import java.util.Iterator;
import java.util.List;

/**
 * 支付方式
 */
public final class PayTypeState {

    public static List<PayTypeInfo> payTypeList;

    public static int coinState;

    public static void setPayTypeList(List<PayTypeInfo> stateList) {
        payTypeList = stateList;
    }

    /**
     * Only the first entry with a matching type decides the answer, and only state 1 counts as
     * enabled. A null or empty list, or no match, gives false.
     */
    public static boolean isPayTypeEnabled(int payType) {
        if (payTypeList != null && payTypeList.size() > 0) {
            Iterator<PayTypeInfo> iterator = payTypeList.iterator();
            while (iterator.hasNext()) {
                PayTypeInfo info = iterator.next();
                if (info.getPayType() == payType) {
                    return info.getState() == 1;
                }
            }
        }
        return false;
    }

    /**
     * 支付宝是否可用
     */
    public static boolean isAlipayAvailable() {
        return isPayTypeEnabled(2) || isPayTypeEnabled(12);
    }

    /**
     * 微信是否可用
     */
    public static boolean isWechatAvailable() {
        return isPayTypeEnabled(3) || isPayTypeEnabled(13);
    }

    public static void setCoinState(int state) {
        coinState = state;
    }

    public static boolean isCoinEnabled() {
        // coinState starts at 0, so coin payment is off until setCoinState(1) is called.
        return coinState == 1;
    }
}
