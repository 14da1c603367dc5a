/*
 * Fragment that shows the agent H5 page in a WebView and bridges it to native code. onCreateView
 * inflates the layout, resolves the views and status-bar height, and configures the WebView with
 * JavaScript, DOM storage and a bridge object named "android". Each time the fragment is shown, it
 * loads APIs.agent and calls the page's sdk.refreshPage. onResume installs the back-key handling,
 * the retry button and a WebViewClient that swaps between the WebView and an error layout. The
 * page calls DeliveryInterface to receive the token and safe distance, go back, open login or
 * another H5 screen, share to WeChat or save an image.
 */
package com.dorvanex.jiangyou.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.App;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.ui.HFiveActivity;
import com.dorvanex.jiangyou.ui.PasswordLoginActivity;
import com.dorvanex.jiangyou.util.DensityTool;
import com.dorvanex.jiangyou.util.H5Bridge;
import com.dorvanex.jiangyou.util.ImageUtils;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.util.SpUtil;
import com.dorvanex.jiangyou.util.WxShareUtils;
import com.dorvanex.jiangyou.view.ForbidClickListener;

public class DailiFragment extends Fragment {
    private View view;
    private WebView wv_daili_fragment;
    private MainActivity activity;
    private int statusBarHeight;//状态栏高度
    private RelativeLayout layout_dailierror;//网页错误时显示的布局
    private Button bt_dailierror_shuaxin;//网页错误时刷新按钮
    /**
     * Lets jumpLogin start the login screen once. It is cleared on the first jump and set back to
     * true whenever the fragment is shown again.
     */
    private boolean isH5Login =true;//跳转登录做的判断。
    /**
     * Set by onReceivedError for main-frame failures, cleared by onPageStarted and the retry
     * button, and read in onPageFinished to choose which view is visible.
     */
    private boolean isError = false;//网页是否错误

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_daili, container, false);
        initView();

        //正常显示
        wv_daili_fragment.setVisibility(View.VISIBLE);
        layout_dailierror.setVisibility(View.GONE);

        wv_daili_fragment.setWebChromeClient(new WebChromeClient());
        WebSettings webSettings = wv_daili_fragment.getSettings();

        webSettings.setJavaScriptEnabled(true);
        //开启 DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //支持JS打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //调整到适应webview
        webSettings.setUseWideViewPort(true);
        //调整到适应webview的大小
        webSettings.setLoadWithOverviewMode(true);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.supportMultipleWindows();
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        } else {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // JavaScript reaches the bridge as window.android. On API 17 and later, only methods
        // annotated with @JavascriptInterface are callable, so submitData and submitHeight are
        // reachable only through other bridge methods.
        wv_daili_fragment.addJavascriptInterface(new DeliveryInterface(), "android");
        wv_daili_fragment.requestFocus();


        return view;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called when a FragmentTransaction shows or hides this fragment. On show, the agent URL
        // is loaded and a javascript: URL then runs sdk.refreshPage in the page. On hide, the
        // WebView cache is cleared, including disk files.
        if (!hidden) {
            wv_daili_fragment.loadUrl(APIs.agent);
            wv_daili_fragment.loadUrl("javascript:sdk.refreshPage()");
            isH5Login=true;
        } else {
            wv_daili_fragment.clearCache(true);
        }

    }


    private void getFocus() {
        wv_daili_fragment.setFocusableInTouchMode(true);
        wv_daili_fragment.requestFocus();
        wv_daili_fragment.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Acts only on key release. It consumes Back when the WebView has history and
                // otherwise returns false so the Activity handles it.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (wv_daili_fragment.canGoBack()) {
                            wv_daili_fragment.goBack();
                            return true;
                        }
                        return false;
                    }
                }
                return false;
            }

        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page refresh runs again on every resume, not only when the fragment is shown.
        wv_daili_fragment.loadUrl("javascript:sdk.refreshPage()");


        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        // The root view takes focus so it receives key events. Back on ACTION_DOWN steps back in
        // the WebView's history if it can; otherwise it returns false and the Activity handles
        // Back.
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && wv_daili_fragment.canGoBack()) {
                    wv_daili_fragment.goBack();
                    return true;
                }
                return false;
            }
        });
        bt_dailierror_shuaxin.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Reloads the current page and clears the error flag so the next onPageFinished
                // can show the WebView again.
                wv_daili_fragment.reload();
                isError = false;
            }
        });
        // A new WebViewClient is installed on every resume and replaces the previous one.
        wv_daili_fragment.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // Only main-frame errors set isError, so a failed sub-resource such as an image
                // still leaves the WebView visible.
                if (isError == false) {
                    wv_daili_fragment.setVisibility(View.VISIBLE);
                    layout_dailierror.setVisibility(View.GONE);
                }else{
                    wv_daili_fragment.setVisibility(View.GONE);
                    layout_dailierror.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                isError = false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                //电话链接和商城以外的网页交给系统处理，别的网站调用不到android接口
                if (url == null) return false;
                if (url.startsWith("tel://") || H5Bridge.isOtherSite(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                }else{
                    // Returning false lets the WebView load the URL itself, which keeps the bridge
                    // available on those pages.
                    return false;
                }
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // This overload of onReceivedError is delivered on API 23 and later.
                if (request.isForMainFrame()) {
                    isError = true;
                }
            }
        });
    }

    private void initView() {
        activity = (MainActivity) getActivity();
        wv_daili_fragment = view.findViewById(R.id.wv_daili_fragment);
        layout_dailierror = view.findViewById(R.id.layout_dailierror);
        bt_dailierror_shuaxin = view.findViewById(R.id.bt_dailierror_shuaxin);
        //得到android手机状态栏高度
        int totalHeight = MyUtils.getStatusBarHeight(activity);
        // The status-bar height is converted from px to dp, and submitHeight passes it to the page
        // as the safe distance.
        statusBarHeight = (int) DensityTool.px2dp(getResources(), totalHeight);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // After destroy() the WebView must not be used, so any later call on wv_daili_fragment is
        // invalid.
        wv_daili_fragment.clearCache(true);
        wv_daili_fragment.removeAllViews();
        wv_daili_fragment.destroy();
    }

    private class DeliveryInterface {
        /**
         * Counts the images saved through appSaveImage for the life of this bridge object.
         */
        private int imgnum = 0;

        @JavascriptInterface
        public void getTokenFromApp() {
            // Bridge methods run on a WebView background thread, while WebView calls must run on
            // the UI thread, so the work is posted through runOnUiThread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    submitData();
                }
            });
        }

        @JavascriptInterface
        public void getSafeDistance() {
            submitHeight();
        }

        /**
         * 传高度
         */
        private void submitHeight() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The height is inserted as a quoted string literal, for example 24 gives
                    // javascript:sdk.setSafeDistance('24').
                    wv_daili_fragment.loadUrl("javascript:sdk.setSafeDistance('" + statusBarHeight + "')");
                }
            });
        }

        public void submitData() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The token stored under Constant.TOKEN is inserted into a javascript: URL,
                    // which calls sdk.setAuthorization in the current page.
                    wv_daili_fragment.loadUrl("javascript:sdk.setAuthorization('" + SpUtil.getString(Constant.TOKEN) + "')");
                }
            });
        }
        /**
         * 返回上一层
         */
        @JavascriptInterface
        public void nativeGoBack() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (wv_daili_fragment.canGoBack()) {
                        wv_daili_fragment.goBack();
                    }
                }
            });
        }

        /**
         * 跳转到登录界面
         */
        @JavascriptInterface
        public void jumpLogin() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(isH5Login) {
                        isH5Login = false;
                        // Repeated jumpLogin calls before the fragment is shown again open the
                        // login screen only once.
                        startActivity(new Intent(App.getAppContext(), PasswordLoginActivity.class));
                    }
                }
            });

        }
        @JavascriptInterface
        public void appLoadPage(final String urls) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    // The URL the page supplies is passed unchanged to HFiveActivity under the
                    // extra "loadUrl".
                    intent.putExtra("loadUrl", urls);
                    startActivity(intent);
                }
            });

        }

        @JavascriptInterface
        public void appShareLink(final String androiddata, final String linkUrl, final String title, final String des) {
            /*
             * androiddata
             * 0 表示分享到微信
             * 1 表示分享到朋友圈
             */
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.mipmap.logoxiao, null);
                    // "0" calls shareWeb with title and des. Any other value calls sharepyq with
                    // des and an empty string. In both cases the bundled logo bitmap is used as
                    // the thumbnail, and a null androiddata throws NullPointerException.
                    if (androiddata.equals("0")) {
                        WxShareUtils.shareWeb(activity, linkUrl, title, des, bm);
                    } else {
                        WxShareUtils.sharepyq(activity, linkUrl, des, "", bm);
                    }
                }
            });
        }

        @JavascriptInterface
        public void appSaveImage(String base64) {
            // This runs directly on the bridge thread, not the UI thread. The
            // "data:image/png;base64" prefix is removed before decoding. decodeByteArray returns
            // null if the bytes are not a decodable image, and that bitmap is then passed to
            // ImageUtils.saveImage.
            byte[] decodedString = Base64.decode(base64.replace("data:image/png;base64", ""), Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            imgnum++;
            ImageUtils.saveImage(bitmap);
            MyUtils.setToast("保存成功");
        }


    }

}
