/*
 * Checks the agent and cart tabs of MainActivity and the HFiveActivity screen, each of which shows
 * a web page in a WebView with a JavaScript bridge named android. A Robolectric shadow records
 * every loadUrl into a shared static list, call invokes bridge methods by reflection as a page
 * script would and then idles the main looper, and lastLoaded reads the WebView's latest url to
 * see what the app sent back to the page. Each test starts logged in with token tok-1 and
 * MainActivity launched, then checks loads, bridge replies, WebViewClient choices on errors and
 * links, and back handling.
 */
package com.dorvanex.jiangyou.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvanex.jiangyou.AppTestCase;
import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.ui.HFiveActivity;
import com.dorvanex.jiangyou.ui.PasswordLoginActivity;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.util.SpUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(shadows = WebPagesTest.RecordingWebView.class)
public class WebPagesTest extends AppTestCase {
    /**
     * Static because Robolectric creates the shadow instances, which cannot reach a test object;
     * nothing here clears it, so checks look only at its last entries.
     */
    private static final List<String> loads = new ArrayList<>();
    private MainActivity main;

    /** Records every url a WebView is asked to load. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        @Implementation
        protected void loadUrl(String url) {
            loads.add(url);
            // Passing the url on to ShadowWebView keeps getLastLoadedUrl, and so lastLoaded,
            // working.
            super.loadUrl(url);
        }
    }

    @Before
    public void logIn() {
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        SpUtil.putString(Constant.TOKEN, "tok-1");
        main = launch();
    }

    /** What the page does: calls the `android` object's method. */
    private static void call(WebView web, String name, String... args) throws Exception {
        // The object the app registered under the name android; if no such bridge was added this
        // is null and the getClass call below throws.
        Object bridge = shadowOf(web).getJavascriptInterface("android");
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        // Bridge methods are looked up as taking only Strings, one per argument, so a method with
        // other parameter types or another count is not found and getMethod throws
        // NoSuchMethodException.
        Method method = bridge.getClass().getMethod(name, types);
        // Reflection refuses to invoke a public method declared in a class that is not itself
        // public, such as an anonymous bridge class, unless it is made accessible.
        method.setAccessible(true);
        method.invoke(bridge, (Object[]) args);
        // Draining the main looper lets any work the bridge posts run before the caller reads
        // lastLoaded or a toast.
        ShadowLooper.idleMainLooper();
    }

    private static String lastLoaded(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void agentTabBridge() throws Exception {
        tap(main.findViewById(R.id.layout3_main_daili));
        WebView web = main.findViewById(R.id.wv_daili_fragment);
        // Opening the tab loads APIs.agent and then asks the page to refresh with
        // sdk.refreshPage(); only the last two recorded loads are compared because the static list
        // also holds earlier loads.
        assertEquals(Arrays.asList(APIs.agent, "javascript:sdk.refreshPage()"), loads.subList(loads.size() - 2, loads.size()));
        call(web, "getTokenFromApp");
        assertEquals("javascript:sdk.setAuthorization('tok-1')", lastLoaded(web));
        call(web, "getSafeDistance");
        // The safe distance is the status bar height in dp, truncated to an int: for example 75 px
        // at density 2.0 gives 37.
        int dp = (int) (MyUtils.getStatusBarHeight(main) / main.getResources().getDisplayMetrics().density);
        assertEquals("javascript:sdk.setSafeDistance('" + dp + "')", lastLoaded(web));
        call(web, "appLoadPage", "https://shop.example/#/p");
        assertEquals("https://shop.example/#/p", openedPage());
        call(web, "jumpLogin");
        // Two jumpLogin calls must start PasswordLoginActivity only once; the second
        // getNextStartedActivity finding nothing shows the repeat was ignored.
        call(web, "jumpLogin");
        assertEquals(PasswordLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());

        // A 3 by 2 PNG sent as a base64 data URL must end up as the only file in the public
        // Pictures folder, decoding to the same size.
        Bitmap picture = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        call(web, "appSaveImage", "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        Bitmap read = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(3, read.getWidth());
        assertEquals(2, read.getHeight());

        // Shares with scene 0 and scene 1 must each reach sendReq with their url, and the log must
        // also hold a sendReq failed line.
        call(web, "appShareLink", "0", "https://shop.example/#/s", "标题", "描述");
        assertTrue(logged("sendReq scene=0 url=https://shop.example/#/s"));
        call(web, "appShareLink", "1", "https://shop.example/#/m", "标题", "描述");
        assertTrue(logged("sendReq scene=1 url=https://shop.example/#/m"));
        assertTrue(logged("sendReq failed"));
    }

    /** A request for the page itself, or for a part of it such as an image. */
    private static WebResourceRequest request(boolean mainFrame) {
        // getUrl answers APIs.agent and every other method answers mainFrame, which is the value
        // isForMainFrame reports.
        return (WebResourceRequest) Proxy.newProxyInstance(WebPagesTest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class},
                (proxy, method, args) -> method.getName().equals("getUrl") ? Uri.parse(APIs.agent) : mainFrame);
    }

    @Test
    public void agentTabErrorPageAndLinks() {
        tap(main.findViewById(R.id.layout3_main_daili));
        WebView web = main.findViewById(R.id.wv_daili_fragment);
        WebViewClient client = web.getWebViewClient();
        View error = main.findViewById(R.id.layout_dailierror);
        WebResourceError failure = new WebResourceError() {
            @Override
            public int getErrorCode() {
                return WebViewClient.ERROR_HOST_LOOKUP;
            }

            @Override
            public CharSequence getDescription() {
                return "host lookup";
            }
        };
        // An error on a sub-resource such as an image leaves the page showing; only a main-frame
        // error switches to the error layout once the page finishes.
        client.onReceivedError(web, request(false), failure);
        client.onPageFinished(web, APIs.agent);
        assertEquals(View.VISIBLE, web.getVisibility());
        client.onReceivedError(web, request(true), failure);
        client.onPageFinished(web, APIs.agent);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        // The refresh button reloads the WebView once, and the next finish without an error hides
        // the error layout again.
        tap(main.findViewById(R.id.bt_dailierror_shuaxin));
        assertEquals(1, shadowOf(web).getReloadInvocations());
        client.onPageFinished(web, APIs.agent);
        assertEquals(View.GONE, error.getVisibility());
        // The test expects a new onPageStarted to clear an earlier main-frame error, so the finish
        // that follows shows no error layout.
        client.onReceivedError(web, request(true), failure);
        client.onPageStarted(web, APIs.agent, null);
        client.onPageFinished(web, APIs.agent);
        assertEquals(View.GONE, error.getVisibility());

        // tel links are consumed and handed on as an ACTION_VIEW intent; shop.example links stay
        // in the WebView, and a link to another host is consumed and opened by a VIEW intent.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel://4008001234"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel://4008001234", dial.getDataString());
        assertFalse(client.shouldOverrideUrlLoading(web, "https://shop.example/"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://other.example/"));
        assertEquals("https://other.example/", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void agentTabBackKeyGoesBackOncePerPress() {
        tap(main.findViewById(R.id.layout3_main_daili));
        WebView web = main.findViewById(R.id.wv_daili_fragment);
        shadowOf(web).setCanGoBack(true);
        ((View) web.getParent()).requestFocus(); // as the tab does when the screen resumes
        // ENTER then BACK, each sent as a down and an up event: only one goBack is expected, so
        // the tab must act on one event of the back press and ignore ENTER.
        for (int key : new int[]{KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_BACK}) {
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        assertEquals(1, shadowOf(web).getGoBackInvocations());
    }

    @Test
    public void cartTabLoadsTheCartAndHandsTheToken() throws Exception {
        tap(main.findViewById(R.id.layout4_main_gouwuche));
        WebView web = main.findViewById(R.id.wv_gouwuche_fragment);
        // The cart tab loads APIs.order when opened.
        assertEquals(APIs.order, lastLoaded(web));
        call(web, "getTokenFromApp");
        assertEquals("javascript:sdk.setAuthorization('tok-1')", lastLoaded(web));
        // nativeGoBack on the cart tab must leave MainActivity open.
        call(web, "nativeGoBack");
        assertFalse(main.isFinishing());
        call(web, "appLoadPage", APIs.detail(7));
        assertEquals(APIs.detail(7), openedPage());
        // Detail pages stay in the cart WebView, while another host is consumed.
        assertFalse(web.getWebViewClient().shouldOverrideUrlLoading(web, APIs.detail(8)));
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(web, "https://other.example/"));
    }

    @Test
    public void webPageScreenLoadsItsUrlAndGoesBackBeforeClosing() throws Exception {
        // HFiveActivity takes the page to show from the loadUrl extra.
        HFiveActivity page = open(new Intent(app, HFiveActivity.class).putExtra("loadUrl", APIs.detail(3)));
        WebView web = page.findViewById(R.id.wv_hfive);
        assertEquals(APIs.detail(3), lastLoaded(web));
        assertTrue(web.getSettings().getJavaScriptEnabled());
        call(web, "getTokenFromApp");
        assertEquals("javascript:sdk.setAuthorization('tok-1')", lastLoaded(web));
        call(web, "jumpLogin");
        assertEquals(PasswordLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        shadowOf(web).setCanGoBack(true);
        // Back goes back inside the WebView while it can, without closing the screen; nativeGoBack
        // with no history left finishes it.
        page.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(web).setCanGoBack(false);
        call(web, "nativeGoBack");
        assertTrue(page.isFinishing());
        HFiveActivity other = open(new Intent(app, HFiveActivity.class).putExtra("loadUrl", APIs.detail(3)));
        // Tapping layout_hfive_fanhui closes the screen directly.
        tap(other.findViewById(R.id.layout_hfive_fanhui));
        assertTrue(other.isFinishing());
    }
}
