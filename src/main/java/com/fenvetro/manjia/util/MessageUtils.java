/*
 * Looks up string resources through the application instance, fills in MessageFormat placeholders
 * and shows the result as a short Toast, skipping empty text.
 */
package com.fenvetro.manjia.util;

import android.widget.Toast;

import com.fenvetro.manjia.BaseApplication;

import java.text.MessageFormat;

public class MessageUtils {
    public static String getMessage(int resId, Object... params){
        String message = BaseApplication.getInstance().getString(resId);
        if(message == null || "".equals(message)){
            return "";
        }
        // Placeholders are indexed, so "{0} of {1}" with 2 and 5 gives "2 of 5".
        return MessageFormat.format(message, params);
    }

    public static void showMessageTip(int resId, Object... params) {
        String message = getMessage(resId, params);
        if(message != null && !"".equals(message)){
            showMessageTip(message);
        }
    }

    public static void showMessageTip(String message){
        if(message != null && !"".equals(message)){
            Toast.makeText(BaseApplication.getInstance().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Prefixes the message with the caller's class name, and a null object throws when getClass is
     * called.
     */
    public static void debug(Object object, String msg) {
        showMessageTip(object.getClass().getName() + ": " + msg);
    }
}
