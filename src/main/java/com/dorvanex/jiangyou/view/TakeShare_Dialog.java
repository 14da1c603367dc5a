/*
 * Builds the share sheet from dialog_takeshare in onCreate and puts all four rows behind
 * ForbidClickListener, so a row tapped twice within a second acts once. The callback lives in a
 * field filled by setTakeShare_Dialog_JieKou, and it must be set before any row other than 取消 is
 * tapped, because those rows call it without a null check. The callback runs before dismiss, so it
 * executes while the dialog is still showing.
 */
package com.dorvanex.jiangyou.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.dorvanex.jiangyou.R;

/**
 * The share choices: 微信好友, 朋友圈, 复制链接 and 取消. Each choice calls its method of the
 * TakeShare_Dialog_JieKou and closes the dialog; 取消 only closes it.
 */
public class TakeShare_Dialog extends Dialog {
    private TakeShare_Dialog_JieKou takeShare_dialog_jieKou;

    /**
     * theme is a style resource handed to Dialog. Views are created later, in onCreate.
     */
    public TakeShare_Dialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_takeshare);
        findViewById(R.id.tv_takeshare_weixin).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                takeShare_dialog_jieKou.weixin();
                dismiss();
            }
        });
        findViewById(R.id.tv_takeshare_pengyouquan).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                takeShare_dialog_jieKou.weixin_peng();
                dismiss();
            }
        });
        findViewById(R.id.tv_takeshare_lianjie).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                takeShare_dialog_jieKou.lianjie();
                dismiss();
            }
        });
        findViewById(R.id.tv_takeshare_quxiao).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The field is read only when a row is tapped, so this can be called either before or after
     * show.
     */
    public void setTakeShare_Dialog_JieKou(TakeShare_Dialog_JieKou takeShare_dialog_jieKou) {
        this.takeShare_dialog_jieKou = takeShare_dialog_jieKou;
    }

    public interface TakeShare_Dialog_JieKou {
        void weixin();

        void weixin_peng();

        void lianjie();
    }
}
