/*
 * Converts a pixel length to dp with the app's display density, rounding to the nearest whole
 * number.
 */
package com.fenvetro.manjia.util;

import com.fenvetro.manjia.BaseApplication;

public class DensityUtil {

    /**
     * px 转 dip（按应用当前屏幕密度）
     */
    public static int px2dip(float pxValue) {
        float scale = BaseApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }
}
