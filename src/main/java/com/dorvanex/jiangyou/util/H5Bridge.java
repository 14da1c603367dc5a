package com.dorvanex.jiangyou.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.ui.HFiveActivity;
import com.dorvanex.jiangyou.ui.PasswordLoginActivity;

/**
 * The `android` object that the shop's pages call, for HFiveActivity and GouwucheFragment.
 */
public class H5Bridge {
    private final Activity activity;
    private final WebView webView;
    private final boolean finishAtFirstPage;

    private H5Bridge(Activity activity, WebView webView, boolean finishAtFirstPage) {
        this.activity = activity;
        this.webView = webView;
        this.finishAtFirstPage = finishAtFirstPage;
    }

    /**
     * Turns on JavaScript and DOM storage, keeps the shop's links inside the WebView, hands other
     * sites to the system so that they never reach the bridge, and adds the bridge.
     * nativeGoBack on the first page finishes the activity when finishAtFirstPage is set.
     */
    public static void setup(Activity activity, WebView webView, boolean finishAtFirstPage) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (isOtherSite(url)) {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                return false;
            }
        });
        webView.addJavascriptInterface(new H5Bridge(activity, webView, finishAtFirstPage), "android");
    }

    /** A web page outside the shop, which the system opens so that it never reaches the bridge. */
    public static boolean isOtherSite(String url) {
        return url.startsWith("http") && !url.startsWith(APIs.h5Api);
    }

    @JavascriptInterface
    public void getTokenFromApp() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl("javascript:sdk.setAuthorization('" + SpUtil.getString(Constant.TOKEN) + "')");
            }
        });
    }

    @JavascriptInterface
    public void nativeGoBack() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else if (finishAtFirstPage) {
                    activity.finish();
                }
            }
        });
    }

    @JavascriptInterface
    public void jumpLogin() {
        activity.startActivity(new Intent(activity, PasswordLoginActivity.class));
    }

    @JavascriptInterface
    public void appLoadPage(String url) {
        activity.startActivity(new Intent(activity, HFiveActivity.class).putExtra("loadUrl", url));
    }
}
