/*
 * Checks that the phone and password are not blank, then posts them as JSON to APIs.login. On an
 * errno of 0 it passes the reply to denglu, which the package's other screens can also call. Any
 * other errno shows errmsg in a toast, and a network or HTTP failure shows the failure text.
 * BaseMVPActivity.onCreate creates the presenter through initPresenter, and onDestroy cancels its
 * pending calls, so a reply arriving after the screen closes is dropped.
 */
package com.dorvanex.jiangyou.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvanex.jiangyou.MainActivity;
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
 * Login with phone and password, with the links to register and to reset the password.
 */
public class PasswordLoginActivity extends BaseMVPActivity<PasswordLoginActivity, MyPresenter<PasswordLoginActivity>> {

    @Override
    public MyPresenter<PasswordLoginActivity> initPresenter() {
        // myPresenter is still null when BaseMVPActivity.onCreate calls this, so each screen gets
        // a new presenter; the null check only matters on a second call.
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    private EditText et_login_phone, et_login_mima;
    private Button bt_login_denglu;
    private TextView tv_login_zhuce, tv_login_wangjimima;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_login);
        // initView must run after setContentView, because findViewById searches the layout that
        // call set.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        bt_login_denglu.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                submit();
            }
        });
        tv_login_zhuce.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                startActivity(new Intent(PasswordLoginActivity.this, ZhuceActivity.class));
            }
        });
        tv_login_wangjimima.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                startActivity(new Intent(PasswordLoginActivity.this, UpdatePasswordActivity.class));
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        myPresenter.setonDestroy();
    }

    private void initView() {
        et_login_phone = findViewById(R.id.et_login_phone);
        et_login_mima = findViewById(R.id.et_login_mima);
        bt_login_denglu = findViewById(R.id.bt_login_denglu);
        tv_login_zhuce = findViewById(R.id.tv_login_zhuce);
        tv_login_wangjimima = findViewById(R.id.tv_login_wangjimima);
    }

    private void submit() {
        // trim removes surrounding spaces, so a field holding only spaces counts as empty.
        String phone = et_login_phone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        String password = et_login_mima.getText().toString().trim();
        if (TextUtils.isEmpty(password)) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            return;
        }
        // Both values are sent exactly as typed after trimming; no format check on the phone
        // happens here.
        Map<String, String> param = new HashMap<>();
        param.put("mobile", phone);
        param.put("password", password);
        myPresenter.postFlyRoutePreContent(APIs.login, param, new MyInterfaces() {
            @Override
            public void chenggong(String json) {
                // Gson fills errno, errmsg and data from the body, and an errno of 0 marks
                // success.
                ZhuceBean zhuceBean = new Gson().fromJson(json, ZhuceBean.class);
                if (zhuceBean.getErrno() == 0) {
                    denglu(PasswordLoginActivity.this, zhuceBean);
                } else {
                    // The "" + prefix turns a null errmsg into the text "null" instead of passing
                    // null to the toast.
                    MyUtils.setToast("" + zhuceBean.getErrmsg());
                }
            }

            @Override
            public void shibai(String json) {
                MyUtils.setToast("" + json);
            }
        });
    }

    /**
     * Stores the token, token time and login flag of a register or login reply, and opens the
     * main screen on a new task in place of the login screens.
     */
    static void denglu(Activity activity, ZhuceBean zhuceBean) {
        // NEW_TASK with CLEAR_TASK removes every activity in the task, so pressing
        // back in MainActivity never returns to the registration screens.
        activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        // getData() must be non-null whenever errno is 0. The token stored here is the one
        // MyPresenter and H5Bridge send later.
        SpUtil.putString(Constant.TOKEN, zhuceBean.getData().getToken());
        SpUtil.putLong(Constant.TOKENTIME, zhuceBean.getData().getTokentime());
        // MainActivity's onCreate runs only after this method returns, on the same main thread. It
        // therefore already sees these values, even though they are stored after startActivity,
        // because apply updates memory at once.
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        activity.finish();
    }
}
