package com.dorvanex.jiangyou.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.base.BaseMVPActivity;
import com.dorvanex.jiangyou.bean.TongyongBean;
import com.dorvanex.jiangyou.presenter.MyPresenter;
import com.dorvanex.jiangyou.retrofit.MyInterfaces;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.view.ForbidClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Password reset by phone. The user first requests an SMS code, then submits the new password
 * together with that code.
 */
public class UpdatePasswordActivity extends BaseMVPActivity<UpdatePasswordActivity, MyPresenter<UpdatePasswordActivity>> {

    @Override
    public MyPresenter<UpdatePasswordActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    private EditText et_updatepassword_phone, et_setting_forgetpassword_duanxin, et_settingpassword_mima,
            et_settingpassword_querenmima;
    private TextView tv_setting_forgetpassword_fasong;
    private Button bt_setting_forgetpassword_queren;
    private RelativeLayout layout_setting_forgetpassword_fanhui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        layout_setting_forgetpassword_fanhui.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        tv_setting_forgetpassword_fasong.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {//隐藏键盘并请求验证码
                InputMethodManager imm = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the keyboard so it does not cover the toast or the countdown label.
                imm.hideSoftInputFromWindow(getWindow().getDecorView()
                        .getWindowToken(), 0);
                submitYanzhengma();
            }
        });
        bt_setting_forgetpassword_queren.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                submit();
            }
        });
        et_updatepassword_phone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myPresenter.setonDestroy();
    }

    private void initView() {
        et_updatepassword_phone = (EditText) findViewById(R.id.et_updatepassword_phone);
        tv_setting_forgetpassword_fasong = (TextView) findViewById(R.id.tv_setting_forgetpassword_fasong);
        et_setting_forgetpassword_duanxin = (EditText) findViewById(R.id.et_setting_forgetpassword_duanxin);
        et_settingpassword_mima = (EditText) findViewById(R.id.et_settingpassword_mima);
        et_settingpassword_querenmima = (EditText) findViewById(R.id.et_settingpassword_querenmima);
        bt_setting_forgetpassword_queren = (Button) findViewById(R.id.bt_setting_forgetpassword_queren);
        layout_setting_forgetpassword_fanhui = (RelativeLayout) findViewById(R.id.layout_setting_forgetpassword_fanhui);
    }

    private void submitYanzhengma() {
        // Only emptiness is checked here. The phone number's format is left to the server.
        String phone = et_updatepassword_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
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
     * 验证信息
     */
    private void submit() {
        // validate
        String phone = et_updatepassword_phone.getText().toString().trim();
        // The checks run in the order phone, code, password, confirmation. The first empty field
        // shows a toast and stops the submit.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = et_setting_forgetpassword_duanxin.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // Input is trimmed, so leading and trailing spaces are never part of the password that is
        // sent.
        String password = et_settingpassword_mima.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }

        String querenpass = et_settingpassword_querenmima.getText().toString().trim();
        if (TextUtils.isEmpty(querenpass)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both entries are compared after trimming.
        if (!password.equals(querenpass)) {
            MyUtils.setToast("两次密码输入不一致");
            return;
        }
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("password", password);
        stringObjectMap.put("mobile", phone);
        stringObjectMap.put("code", code);
        myPresenter.postFlyRoutePreContent(APIs.reset, stringObjectMap, new MyInterfaces() {
            @Override
            public void chenggong(String s) {
                TongyongBean tongyongBean = new Gson().fromJson(s, TongyongBean.class);
                if (tongyongBean.getErrno() == 0) {
                    // CLEAR_TASK together with NEW_TASK empties the back stack, so Back from the
                    // main screen does not return here.
                    startActivity(new Intent(UpdatePasswordActivity.this, MainActivity.class).setFlags
                            (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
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
    int s = 120;
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Example: after 119 more ticks, s goes from 1 to 0 and the label changes back to
                // the send text.
                s--;
                tv_setting_forgetpassword_fasong.setText(s + "s");
                if (s < 1) {
                    tv_setting_forgetpassword_fasong.setText("发送验证码");
                    // 倒计时结束后复位，以便再次发送时重新计时
                    s = 120;
                } else {
                    // Schedules the next tick only while time remains, which ends the chain when s
                    // reaches 0.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    };

}
