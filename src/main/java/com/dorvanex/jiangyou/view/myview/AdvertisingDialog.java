/*
 * Shows the image that Glide loads from the url given at construction, inside the layout set in
 * onCreate. Both controls go through ForbidClickListener. The image calls the AdvertisingClick set
 * by setAdvertisingClick and then dismisses, so that callback must be set before the image can be
 * tapped. The close control only dismisses.
 */
package com.dorvanex.jiangyou.view.myview;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.view.ForbidClickListener;

/**
 * The home page's popup ad: the image at url and a close control. Tapping the image reports
 * clickimg() and closes the dialog.
 */
public class AdvertisingDialog extends Dialog {
    /**
     * Fixed at construction, so each dialog shows exactly one image.
     */
    private final String url;
    private AdvertisingClick advertisingClick;

    public AdvertisingDialog(Context context, int theme, String url) {
        super(context, theme);
        this.url = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advertising);
        ImageView iv_advertising_img = findViewById(R.id.iv_advertising_img);
        // Glide loads asynchronously, so the dialog can appear before the picture does.
        Glide.with(getContext()).load(url).into(iv_advertising_img);
        iv_advertising_img.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                advertisingClick.clickimg();
                dismiss();
            }
        });
        findViewById(R.id.tv_advertising_guanbi).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                dismiss();
            }
        });
    }

    public void setAdvertisingClick(AdvertisingClick advertisingClick) {
        this.advertisingClick = advertisingClick;
    }

    public interface AdvertisingClick {
        void clickimg();
    }
}
