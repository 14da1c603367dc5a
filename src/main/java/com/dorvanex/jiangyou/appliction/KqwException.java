package com.dorvanex.jiangyou.appliction;

import android.content.Context;
import android.util.Log;

/**
 * Logs an exception that no code caught, then hands it to the handler that was the default
 * before this one (which ends the process on a device).
 */
public class KqwException implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "KqwException";
    private final Thread.UncaughtExceptionHandler previous;

    private KqwException(Thread.UncaughtExceptionHandler previous) {
        this.previous = previous;
    }

    public static KqwException getInstance(Context context) {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof KqwException) {
            current = ((KqwException) current).previous;
        }
        return new KqwException(current);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e(TAG, "uncaught exception in " + t.getName(), e);
        if (previous != null) {
            previous.uncaughtException(t, e);
        }
    }
}
