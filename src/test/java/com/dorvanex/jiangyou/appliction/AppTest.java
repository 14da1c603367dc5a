/*
 * Exercises App through its effects. The background sign-out timer is observed through the app
 * task list and the stored ISLOGIN flag. The crash handler is observed through the static handedOn
 * list and ShadowLog. The static money helpers are called directly.
 */
package com.dorvanex.jiangyou.appliction;

import android.app.ActivityManager;
import android.content.Context;

import com.dorvanex.jiangyou.AppTestCase;
import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.util.SpUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class AppTest extends AppTestCase {
    /**
     * Static because it is filled by the handler installed once for the whole class.
     */
    private static final List<Throwable> handedOn = new ArrayList<>();

    /** The default handler before App.onCreate sets its own. */
    @BeforeClass
    public static void recordCrashes() {
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
    }

    @Test
    public void signOutAfterThirtyMinutesInTheBackground() {
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        // One fake task is registered so that the sign-out can be seen as finishAndRemove on it.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setAppTasks(Collections.singletonList(task));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause().stop();
        // After 29 minutes in the background the app returns, and the timer must not have fired.
        // In the foreground, even 60 minutes leave the login in place.
        ShadowLooper.idleMainLooper(29, TimeUnit.MINUTES);
        main.restart().resume();
        ShadowLooper.idleMainLooper(60, TimeUnit.MINUTES);
        assertTrue(SpUtil.getBoolean(Constant.ISLOGIN, false));
        main.pause().stop();
        // At exactly 30 minutes after the second stop the task still exists. Two more seconds
        // cross the limit, which clears ISLOGIN and finishes the task.
        ShadowLooper.idleMainLooper(30, TimeUnit.MINUTES);
        assertFalse(shadowOf(task).isFinishedAndRemoved());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(SpUtil.getBoolean(Constant.ISLOGIN, false));
        assertTrue(shadowOf(task).isFinishedAndRemoved());
        // removeAllActivity finishes the activity registered here through addActivity.
        App.getInstance().addActivity(main.get());
        App.getInstance().removeAllActivity();
        assertTrue(main.get().isFinishing());
    }

    @Test
    public void uncaughtExceptionIsLoggedAndHandedOn() throws InterruptedException {
        RuntimeException boom = new IllegalStateException("boom");
        Thread thread = new Thread(() -> {
            throw boom;
        });
        // join returns only after the thread has died, and the default handler runs before that,
        // so handedOn is already filled.
        thread.start();
        thread.join();
        assertEquals(Collections.singletonList(boom), handedOn);
        // The loop returns on the first KqwException entry, so reaching fail means nothing was
        // logged under that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KqwException")) {
            assertSame(boom, item.throwable);
            return;
        }
        fail("not logged");
    }

    @Test
    public void moneyHelpers() throws IllegalAccessException {
        // getBigDecimal pads 12.5 to "12.50", getdoubleBigDecimal gives "3.14" for 3.14159, and
        // div(10, 3, 2) yields 3.33. The doubles are compared with zero tolerance.
        assertEquals("12.50", App.getBigDecimal("12.5"));
        assertEquals("3.14", App.getdoubleBigDecimal(3.14159));
        assertEquals(3.75, App.add(1.5, 2.25), 0);
        assertEquals(3.25, App.sub(5.5, 2.25), 0);
        assertEquals(3.3, App.mul("1.1", "3"), 0);
        assertEquals(3.33, App.div(10, 3, 2), 0);
        // A negative scale is rejected with IllegalAccessException, carrying the message checked
        // below.
        try {
            App.div(1, 3, -1);
            fail();
        } catch (IllegalAccessException e) {
            assertEquals("精确度不能小于0", e.getMessage());
        }
    }
}
