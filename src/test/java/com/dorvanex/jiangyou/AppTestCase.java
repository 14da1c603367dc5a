package com.dorvanex.jiangyou;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.test.platform.app.InstrumentationRegistry;

import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.ui.HFiveActivity;
import com.dorvanex.jiangyou.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import shop.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the shop stand-in, which serves a copy of
 * stubs/home.json that a test may rewrite. As on a phone, the screen is in touch mode; the storage
 * permissions are granted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected ShopServer server;
    protected Application app;
    protected Path home;

    @Before
    public void startShop() throws IOException {
        home = Files.createTempFile("home", ".json");
        Files.copy(Paths.get("stubs/home.json"), home, StandardCopyOption.REPLACE_EXISTING);
        server = ShopServer.start(home);
        APIs.debugApi = server.url();
        app = RuntimeEnvironment.getApplication();
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopShop() throws IOException {
        server.stop();
        Files.deleteIfExists(home);
    }

    /** Runs the main looper until the condition holds, giving the stand-in time to answer. */
    protected static void until(BooleanSupplier condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.nanoTime() < end);
            sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Lets what is in flight arrive, for checks that nothing happens. */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            sleep(30);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return (T) Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    protected <T extends Activity> T open(Class<T> type) {
        return open(new Intent(app, type));
    }

    /** Opens the activity that the app started last. */
    protected <T extends Activity> T next() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return open(intent);
    }

    /** The page that the app last asked HFiveActivity to show, or null when it opened nothing. */
    protected String openedPage() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null) {
            return null;
        }
        assertEquals(HFiveActivity.class.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("loadUrl");
    }

    protected static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** The app's start: the launcher activity, past its one second splash. */
    protected <T extends Activity> T launch() {
        open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return next();
    }

    /** A tap, a second after the last, so ForbidClickListener passes it on. */
    protected static void tap(View view) {
        ShadowLooper.idleMainLooper(1001, TimeUnit.MILLISECONDS);
        assertTrue(view.performClick());
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Registers through the register screens and returns the main screen they open. */
    protected MainActivity register(Activity zhuce, String phone, String password) {
        type(zhuce, R.id.et_zhuce_phone, phone);
        tap(zhuce.findViewById(R.id.tv_zhuce_fasong));
        until(() -> server.lastCode(phone) != null);
        type(zhuce, R.id.et_zhuce_yanzhengma, server.lastCode(phone));
        tap(zhuce.findViewById(R.id.bt_zhuce_xiayibu));
        Activity first = next();
        tap(first.findViewById(R.id.iv_firstsetting_gouxuan));
        type(first, R.id.et_firstsettingpassword_mima, password);
        type(first, R.id.et_firstsettingpassword_querenmima, password);
        tap(first.findViewById(R.id.bt_firstsettingpassword_zhuce));
        until(() -> SpUtil.getBoolean(Constant.ISLOGIN, false));
        return next();
    }
}
