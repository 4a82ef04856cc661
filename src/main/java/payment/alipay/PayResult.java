/*
 * Copies three entries from the raw result map; a missing key leaves its field null, and the
 * getters return the fields unchanged.
 */
package payment.alipay;

import java.util.Map;

/**
 * 支付宝支付结果，解析 PayTask.payV2 返回的 resultStatus/result/memo
 */
public class PayResult {

    public String resultStatus;
    public String result;
    public String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }
}
