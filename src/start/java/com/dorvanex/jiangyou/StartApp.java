/*
 * The ShopServer must be running and its url stored in APIs.debugApi before the first activity is
 * built, so the screens' requests reach it. The loop keeps only the current intent and the
 * activity built from it. Each pass replaces both, and the loop stops when the shadow application
 * reports no further started intent, which leaves the last activity for the snapshot. collectTexts
 * walks the view tree depth first to build each printed line.
 */
package com.dorvanex.jiangyou;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import com.dorvanex.jiangyou.api.APIs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

import shop.ShopServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): runs the app under Robolectric, its host here, against the shop
 * stand-in serving stubs/home.json. It opens the manifest's launcher activity, lets the splash
 * pass, follows each activity that gets started, prints each screen's name and texts, and saves
 * the last screen as target/last-screen.png. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        ShopServer server = ShopServer.start(Paths.get("stubs/home.json"));
        APIs.debugApi = server.url();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            // setup() drives the activity through create, start and resume and makes it visible,
            // so the screen's own requests begin here.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            // Twenty rounds of 100 ms of real sleep plus 100 ms of looper time. The sleep lets
            // network threads answer, and the looper time, two seconds in all, runs delayed
            // messages such as the splash timer.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(100);
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
            StringBuilder texts = new StringBuilder();
            collectTexts(activity.getWindow().getDecorView(), texts);
            System.out.println("== " + activity.getClass().getSimpleName() + ":" + texts);
            // Consumes the intent, so each started activity is followed only once, and null ends
            // the loop.
            intent = shadowOf(app).getNextStartedActivity();
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== saved target/last-screen.png");
        server.stop();
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // An empty EditText prints its hint in brackets, so empty fields still show their purpose.
        // EditText is tested first because it is also a TextView.
        if (view instanceof EditText && ((EditText) view).getText().length() == 0) {
            texts.append(" [").append(((EditText) view).getHint()).append(']');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" ").append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
