/*
 * Lets the user reset a password with a phone number and an SMS code. onCreate binds the views and
 * builds a YanzhengmaSender around the send-code label, and onResume attaches handlers for back,
 * send code and confirm. submit checks four fields in order and stops at the first problem with a
 * toast. It then posts the password, mobile number and code to APIs.reset through the presenter. A
 * response with errno 0 opens MainActivity in a fresh task, while any other errno or a failed call
 * shows the message in a toast.
 */
package com.dorvanex.jiangyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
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
import com.dorvanex.jiangyou.util.YanzhengmaSender;
import com.dorvanex.jiangyou.view.ForbidClickListener;

import java.util.HashMap;
import java.util.Map;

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
    private YanzhengmaSender yanzhengmaSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);
        initView();
        // Built after initView because it receives tv_setting_forgetpassword_fasong. The send-code
        // listener in onResume depends on this field already being set.
        yanzhengmaSender = new YanzhengmaSender(myPresenter, tv_setting_forgetpassword_fasong);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handlers are reset on every resume, and each setOnClickListener replaces the earlier
        // one.
        layout_setting_forgetpassword_fanhui.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        tv_setting_forgetpassword_fasong.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {//隐藏键盘并请求验证码
                // The trimmed phone text goes to the sender even if it is empty; this handler does
                // no checking of its own.
                yanzhengmaSender.submitYanzhengma(et_updatepassword_phone.getText().toString().trim());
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
        et_updatepassword_phone = findViewById(R.id.et_updatepassword_phone);
        tv_setting_forgetpassword_fasong = findViewById(R.id.tv_setting_forgetpassword_fasong);
        et_setting_forgetpassword_duanxin = findViewById(R.id.et_setting_forgetpassword_duanxin);
        et_settingpassword_mima = findViewById(R.id.et_settingpassword_mima);
        et_settingpassword_querenmima = findViewById(R.id.et_settingpassword_querenmima);
        bt_setting_forgetpassword_queren = findViewById(R.id.bt_setting_forgetpassword_queren);
        layout_setting_forgetpassword_fanhui = findViewById(R.id.layout_setting_forgetpassword_fanhui);
    }

    /**
     * 验证信息
     */
    private void submit() {
        // validate
        String phone = et_updatepassword_phone.getText().toString().trim();
        // Every input is trimmed before it is checked, so a field holding only spaces counts as
        // empty.
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String code = et_setting_forgetpassword_duanxin.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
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
        // The comparison happens after trimming, so "abc " and "abc" match, and the trimmed value
        // is what gets sent.
        if (!password.equals(querenpass)) {
            MyUtils.setToast("两次密码输入不一致");
            return;
        }
        // Only the first password is sent; the confirmation copy is used solely for the check
        // above.
        Map<String, Object> stringObjectMap = new HashMap<>();
        stringObjectMap.put("password", password);
        stringObjectMap.put("mobile", phone);
        stringObjectMap.put("code", code);
        myPresenter.postFlyRoutePreContent(APIs.reset, stringObjectMap, new MyInterfaces() {
            @Override
            public void chenggong(String s) {
                TongyongBean tongyongBean = new Gson().fromJson(s, TongyongBean.class);
                // errno 0 marks success. Otherwise errmsg is shown with an empty string prepended,
                // so a null message displays as "null".
                if (tongyongBean.getErrno() == 0) {
                    // NEW_TASK combined with CLEAR_TASK removes every activity in the task, this
                    // one included, so Back from MainActivity cannot reach the reset form.
                    startActivity(new Intent(UpdatePasswordActivity.this, MainActivity.class).setFlags
                            (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                } else {
                    MyUtils.setToast("" + tongyongBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String s) {
                // The failure text from the presenter is shown unchanged, with "null" displayed if
                // it is null.
                MyUtils.setToast("" + s);
            }
        });
    }

}
