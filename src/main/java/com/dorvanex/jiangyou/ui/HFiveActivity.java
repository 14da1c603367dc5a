/*
 * Hosts one WebView that H5Bridge sets up with finishAtFirstPage true, so the page's nativeGoBack
 * on its first page closes the screen. Back presses walk the WebView's history first and close the
 * activity only when there is none. The top-left layout closes the screen at once.
 */
package com.dorvanex.jiangyou.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.util.H5Bridge;
import com.dorvanex.jiangyou.view.ForbidClickListener;

/**
 * Shows the page of the intent's "loadUrl".
 */
public class HFiveActivity extends AppCompatActivity {
    private WebView wv_hfive;
    private RelativeLayout layout_hfive_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hfive);
        initView();
        H5Bridge.setup(this, wv_hfive, true);
        wv_hfive.loadUrl(getIntent().getStringExtra("loadUrl"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        layout_hfive_fanhui.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (wv_hfive.canGoBack()) {
            wv_hfive.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the WebView's native resources together with the screen; the view must not be used
        // after this.
        wv_hfive.destroy();
    }

    private void initView() {
        wv_hfive = findViewById(R.id.wv_hfive);
        layout_hfive_fanhui = findViewById(R.id.layout_hfive_fanhui);
    }
}
