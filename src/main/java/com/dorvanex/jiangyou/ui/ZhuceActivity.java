/*
 * First register step: a YanzhengmaSender, built on this screen's presenter and the send label,
 * requests the SMS code. The next button checks that the phone and code are not blank, then passes
 * both as the "phone" and "yanzhengma" extras to FirstSetingPasswordActivity. Back closes the
 * screen. onDestroy cancels the pending calls of the presenter that the sender was given.
 */
package com.dorvanex.jiangyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.base.BaseMVPActivity;
import com.dorvanex.jiangyou.presenter.MyPresenter;
import com.dorvanex.jiangyou.util.YanzhengmaSender;
import com.dorvanex.jiangyou.view.ForbidClickListener;

/**
 * Register, first step: the phone and its SMS code, handed on to FirstSetingPasswordActivity.
 */
public class ZhuceActivity extends BaseMVPActivity<ZhuceActivity, MyPresenter<ZhuceActivity>> {

    @Override
    public MyPresenter<ZhuceActivity> initPresenter() {
        if (myPresenter == null) {
            // myPresenter is null on the first call from BaseMVPActivity.onCreate, so a new
            // presenter is made there.
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    private EditText et_zhuce_phone, et_zhuce_yanzhengma;
    private TextView tv_zhuce_fasong;
    private Button bt_zhuce_xiayibu;
    private RelativeLayout layout_zhuce_fanhui;
    private YanzhengmaSender yanzhengmaSender;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhuce);
        initView();
        // Must come after super.onCreate, which sets myPresenter, and after initView, which finds
        // tv_zhuce_fasong; any earlier, either would still be null.
        yanzhengmaSender = new YanzhengmaSender(myPresenter, tv_zhuce_fasong);
    }

    @Override
    protected void onResume() {
        super.onResume();
        layout_zhuce_fanhui.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        tv_zhuce_fasong.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // The phone is passed trimmed, with no emptiness check here, unlike the next
                // button.
                yanzhengmaSender.submitYanzhengma(et_zhuce_phone.getText().toString().trim());
            }
        });
        bt_zhuce_xiayibu.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                String phone = et_zhuce_phone.getText().toString().trim();
                String yanzhengma = et_zhuce_yanzhengma.getText().toString().trim();
                // The phone is checked before the code, so when both are empty only the phone
                // toast shows.
                if (TextUtils.isEmpty(phone)) {
                    Toast.makeText(ZhuceActivity.this, "手机号不能为空", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(yanzhengma)) {
                    Toast.makeText(ZhuceActivity.this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing goes to the server at this step; the code travels on only as an
                    // extra.
                    startActivity(new Intent(ZhuceActivity.this, FirstSetingPasswordActivity.class)
                            .putExtra("phone", phone).putExtra("yanzhengma", yanzhengma));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled calls never reach their callbacks, so none of them touches this finished
        // screen.
        myPresenter.setonDestroy();
    }

    private void initView() {
        et_zhuce_phone = findViewById(R.id.et_zhuce_phone);
        et_zhuce_yanzhengma = findViewById(R.id.et_zhuce_yanzhengma);
        tv_zhuce_fasong = findViewById(R.id.tv_zhuce_fasong);
        bt_zhuce_xiayibu = findViewById(R.id.bt_zhuce_xiayibu);
        layout_zhuce_fanhui = findViewById(R.id.layout_zhuce_fanhui);
    }
}
