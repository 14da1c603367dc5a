/*
 * Collects a new password and its confirmation for a phone number and verification code handed
 * over by the previous screen, then posts a registration request once the user has ticked the
 * agreement box. onCreate binds the views and reads the "phone" and "yanzhengma" extras, and
 * onResume attaches the click handlers. The register button hides the keyboard and calls submit
 * only when the agreement flag is set. submit validates both fields and sends the request through
 * the presenter. A response with errno 0 is passed to PasswordLoginActivity.denglu, and any other
 * outcome shows a toast.
 */
package com.dorvanex.jiangyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.base.BaseMVPActivity;
import com.dorvanex.jiangyou.bean.ZhuceBean;
import com.dorvanex.jiangyou.presenter.MyPresenter;
import com.dorvanex.jiangyou.retrofit.MyInterfaces;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.util.SpUtil;
import com.dorvanex.jiangyou.view.ForbidClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Parameterised with itself as the view type and a MyPresenter bound to it; myPresenter is not
 * declared here, so it is inherited from BaseMVPActivity.
 */
public class FirstSetingPasswordActivity extends BaseMVPActivity<FirstSetingPasswordActivity, MyPresenter<FirstSetingPasswordActivity>> {

    private EditText et_firstsettingpassword_mima;
    private EditText et_firstsettingpassword_querenmima;
    private Button bt_firstsettingpassword_zhuce;
    private TextView tv_first_login_yonghuxieyi;
    private TextView tv_first_login_yinsizhengce;
    private ImageView iv_firstsetting_gouxuan;
    /**
     * Agreement state starts false, so the first register tap only shows the agreement toast until
     * the checkbox image has been tapped once; each tap flips this flag and swaps the icon
     * together.
     */
    private boolean tongYi = false;
    /**
     * Set from the launching intent; a missing extra leaves it null, and string concatenation then
     * turns the username into "usernull".
     */
    private String phone;
    private String yanzhengma;
    private RelativeLayout layout_login_fanhui;

    @Override
    public MyPresenter<FirstSetingPasswordActivity> initPresenter() {
        // Builds the presenter lazily and returns the existing instance on later calls.
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_seting_password);
        initView();
        phone = getIntent().getStringExtra("phone");
        yanzhengma = getIntent().getStringExtra("yanzhengma");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Handlers are attached on every resume, replacing the previous listener objects; tongYi
        // is an activity field, so the checked state survives that replacement.
        iv_firstsetting_gouxuan.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                if (tongYi) {
                    iv_firstsetting_gouxuan.setImageResource(R.mipmap.weixuanzhong);
                    tongYi = false;
                } else {
                    iv_firstsetting_gouxuan.setImageResource(R.mipmap.xuanzhong);
                    tongYi = true;
                }
            }
        });
        et_firstsettingpassword_mima.addTextChangedListener(new TextWatcher() {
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
        et_firstsettingpassword_querenmima.addTextChangedListener(new TextWatcher() {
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
        bt_firstsettingpassword_zhuce.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // The keyboard is closed on every tap, before the agreement check, whether or not
                // submit runs.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
                if (tongYi) {
                    submit();
                } else {
                    MyUtils.setToast("请同意《示例科技服务协议》");
                }
            }
        });
        tv_first_login_yonghuxieyi.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                Intent intent = new Intent(FirstSetingPasswordActivity.this, HFiveActivity.class);
                // Both links open HFiveActivity and differ only in the "loadUrl" extra, agreement
                // here and policy below.
                intent.putExtra("loadUrl", APIs.agreement);
                startActivity(intent);
            }
        });
        tv_first_login_yinsizhengce.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                Intent intent = new Intent(FirstSetingPasswordActivity.this, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.policy);
                startActivity(intent);
            }
        });
        layout_login_fanhui.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter the activity is being destroyed, after the superclass has run its
        // own teardown.
        myPresenter.setonDestroy();
    }

    private void initView() {
        et_firstsettingpassword_mima = findViewById(R.id.et_firstsettingpassword_mima);
        et_firstsettingpassword_querenmima = findViewById(R.id.et_firstsettingpassword_querenmima);
        bt_firstsettingpassword_zhuce = findViewById(R.id.bt_firstsettingpassword_zhuce);
        tv_first_login_yonghuxieyi = findViewById(R.id.tv_first_login_yonghuxieyi);
        tv_first_login_yinsizhengce = findViewById(R.id.tv_first_login_yinsizhengce);
        iv_firstsetting_gouxuan = findViewById(R.id.iv_firstsetting_gouxuan);
        layout_login_fanhui = findViewById(R.id.layout_login_fanhui);
    }

    /**
     * 注册
     */
    private void submit() {
        // validate
        String mima = et_firstsettingpassword_mima.getText().toString().trim();
        // Input is trimmed before every check, so whitespace-only text counts as empty and
        // surrounding spaces are never sent.
        if (TextUtils.isEmpty(mima)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        String querenmima = et_firstsettingpassword_querenmima.getText().toString().trim();
        if (TextUtils.isEmpty(querenmima)) {
            Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Exact, case-sensitive comparison of the trimmed values; "  abc1 " matches "abc1", but
        // "Abc1" and "abc1" stop here with a toast.
        if (!mima.equals(querenmima)) {
            MyUtils.setToast("两次密码输入不一致");
            return;
        }

        Map<String, String> param = new HashMap<>();
        // The username is derived from the phone: phone "12345" gives "user12345", while mobile
        // carries the bare number.
        param.put("username", "user" + phone);
        param.put("password", mima);
        param.put("mobile", phone);
        param.put("code", yanzhengma);
        // unionId is read through SpUtil under Constant.UNIONID, not from the intent.
        param.put("unionId", SpUtil.getString(Constant.UNIONID));
        myPresenter.postFlyRoutePreContent(APIs.register, param, new MyInterfaces() {

            @Override
            public void chenggong(String json) {
                ZhuceBean zhuceBean = new Gson().fromJson(json, ZhuceBean.class);
                // errno 0 counts as success; any other value shows errmsg, and prefixing it with
                // an empty string makes a null message appear as "null" rather than passing null
                // to setToast.
                if (zhuceBean.getErrno() == 0) {
                    PasswordLoginActivity.denglu(FirstSetingPasswordActivity.this, zhuceBean);
                } else {
                    MyUtils.setToast("" + zhuceBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String json) {
                // Transport or server failures show whatever string the presenter passes back,
                // prefixed the same way.
                MyUtils.setToast("" + json);
            }
        });
    }


}
