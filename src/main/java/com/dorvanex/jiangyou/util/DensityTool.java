/*
 * Pixels to dp: divides by the display density, so 300px at density 3.0 gives 100dp.
 */
package com.dorvanex.jiangyou.util;

import android.content.res.Resources;

public class DensityTool {
    public static float px2dp(Resources resources, float px) {
        return px / resources.getDisplayMetrics().density;
    }
}
