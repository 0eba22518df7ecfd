// Stand-in for the UnionPay SDK, written for this project: it starts the stand-in PayActivity,
// which answers "cancel" (nothing is paid).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;

    /** Starts payActivityClass for result (request code 10) with extras "tn" and "mode"; returns 0. */
    public static int startPayByJAR(Activity activity, Class<?> payActivityClass, String spId, String sysProvider,
                                    String tn, String mode) {
        Intent intent = new Intent(activity, payActivityClass).putExtra("tn", tn).putExtra("mode", mode);
        activity.startActivityForResult(intent, REQUEST_CODE);
        return 0;
    }
}
