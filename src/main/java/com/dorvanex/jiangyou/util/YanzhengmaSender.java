package com.dorvanex.jiangyou.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.bean.TongyongBean;
import com.dorvanex.jiangyou.presenter.MyPresenter;
import com.dorvanex.jiangyou.retrofit.MyInterfaces;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

/**
 * 发送验证码 of the register and reset screens: requests the SMS code for a phone and counts
 * the send label down while the code is fresh.
 */
public class YanzhengmaSender {
    private final MyPresenter<?> myPresenter;
    private final TextView tv_fasong;

    public YanzhengmaSender(MyPresenter<?> myPresenter, TextView tv_fasong) {
        this.myPresenter = myPresenter;
        this.tv_fasong = tv_fasong;
    }

    public void submitYanzhengma(String phone) {
        InputMethodManager imm = (InputMethodManager)
                tv_fasong.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard so it does not cover the toast or the countdown label.
        imm.hideSoftInputFromWindow(tv_fasong.getWindowToken(), 0);
        // Only emptiness is checked here. The phone number's format is left to the server.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(tv_fasong.getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("mobile", phone);
        // The reply is parsed as TongyongBean. An errno of 0 counts as success and starts the
        // countdown, and any other value shows errmsg.
        myPresenter.postFlyRoutePreContent(APIs.regCaptcha, stringObjectMap, new MyInterfaces() {
            @Override
            public void chenggong(String s) {
                TongyongBean tongyongBean = new Gson().fromJson(s, TongyongBean.class);
                if (tongyongBean.getErrno() == 0) {
                    // The first tick runs at once, so the label shows "119s" immediately.
                    handler.sendEmptyMessage(1);
                } else {
                    // Prefixing with "" turns a null errmsg into the text "null" instead of
                    // throwing.
                    MyUtils.setToast("" + tongyongBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String s) {
                MyUtils.setToast("" + s);
            }
        });
    }

    /**
     * Seconds left on the resend countdown. It starts at 120 and shows 119s down to 1s, one second
     * per step.
     */
    int seconds = 120;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Example: after 119 more ticks, seconds goes from 1 to 0 and the label changes back
                // to the send text.
                seconds--;
                tv_fasong.setText(seconds + "s");
                if (seconds < 1) {
                    tv_fasong.setText("发送验证码");
                    // 倒计时结束后复位，以便再次发送时重新计时
                    seconds = 120;
                } else {
                    // Schedules the next tick only while time remains, which ends the chain when
                    // seconds reaches 0.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };
}
