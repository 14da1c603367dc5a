/*
 * Each call fetches the private "jiangyou" preferences from the application context. Writes use
 * apply, which updates memory at once and saves to disk in the background.
 */
package com.dorvanex.jiangyou.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dorvanex.jiangyou.appliction.App;

/**
 * The app's stored data, in one SharedPreferences file.
 */
public class SpUtil {
    private static SharedPreferences sp() {
        return App.getAppContext().getSharedPreferences("jiangyou", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public static void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }

    public static String getString(String key) {
        // An unset key reads as "", never null.
        return sp().getString(key, "");
    }

    public static void putLong(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public static void clearAll() {
        // Removes every key, including the token and login flag that the login screen stores.
        sp().edit().clear().apply();
    }
}
