/*
 * Small UI helpers: a short toast on the application context, so it needs no activity; a money
 * format; the status bar height; and a dialog anchored at the bottom.
 */
package com.dorvanex.jiangyou.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import com.dorvanex.jiangyou.appliction.App;

import java.math.BigDecimal;
import java.util.Locale;

public class MyUtils {
    public static void setToast(String s) {
        Toast.makeText(App.getAppContext(), s, Toast.LENGTH_SHORT).show();
    }

    /**
     * The amount with thousands commas and two decimals: "1234.5" gives "1,234.50".
     */
    public static String addCommatwo(String s) {
        // Locale.US fixes the comma and the dot whatever the device language; a non-numeric string
        // throws NumberFormatException.
        return String.format(Locale.US, "%,.2f", new BigDecimal(s));
    }

    public static int getStatusBarHeight(Context context) {
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Returns 0 when the system has no status_bar_height dimen.
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    /**
     * Shows the dialog at the bottom of the screen, across its whole width.
     */
    public static void getDiaLogDiBu(Activity activity, Dialog dialog) {
        dialog.show();
        // The window is styled after show, so it is already attached when gravity and layout are
        // set.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(activity.getResources().getDisplayMetrics().widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
