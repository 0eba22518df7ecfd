// Stand-in for the Alipay SDK, written for this project: nothing is paid, every payment ends as
// "cancelled by the user" (resultStatus 6001), without any UI.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Blocking call (run it off the main thread); answers resultStatus={6001}: not paid. */
    public String pay(String payInfo) {
        return "resultStatus={6001};memo={支付宝支付在此版本中不可用};result={}";
    }
}
