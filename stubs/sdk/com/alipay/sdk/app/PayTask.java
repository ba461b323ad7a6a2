// Stand-in for the Alipay SDK (com.alipay.sdk.app): the payment is never made; payV2 answers that the user cancelled
// (resultStatus 6001). Only a test may set another answer, for the next call, with setNextResult.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static Map<String, String> sNextResult;

    public PayTask(Activity activity) {
    }

    public static void setNextResult(Map<String, String> result) {
        sNextResult = result;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = sNextResult;
        sNextResult = null;
        if (result == null) {
            result = new HashMap<>();
            result.put("resultStatus", "6001");
            result.put("memo", "用户中途取消");
            result.put("result", "");
        }
        return result;
    }
}
