package com.dorvanex.jiangyou.view;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that drops a second tap within one second of the last one it passed on.
 */
public abstract class ForbidClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            forbidClick(v);
        }
    }

    public abstract void forbidClick(View v);
}
