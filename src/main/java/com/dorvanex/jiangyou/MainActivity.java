/*
 * Runs the app's bottom-tab home screen. onCreate inflates the layout, looks up the tab views,
 * asks for storage permissions and adds four fragments to one container with only the first one
 * visible. The tab click handlers set in onResume switch which fragment is visible and recolor the
 * tab bar through setBackground. The second and third tabs open PasswordLoginActivity instead when
 * the saved login flag was false at resume time. A "firstRun" preference is set true at creation
 * and false on the first back press or on destruction, and the back key must be pressed twice
 * within two seconds to finish.
 */
package com.dorvanex.jiangyou;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.base.BaseMVPActivity;
import com.dorvanex.jiangyou.fragment.DailiFragment;
import com.dorvanex.jiangyou.fragment.GouwucheFragment;
import com.dorvanex.jiangyou.fragment.MyFragment;
import com.dorvanex.jiangyou.fragment.ShouyeFragment;
import com.dorvanex.jiangyou.presenter.MyPresenter;
import com.dorvanex.jiangyou.ui.PasswordLoginActivity;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.util.SpUtil;

import java.util.ArrayList;

/**
 * 主界面
 */
public class MainActivity extends BaseMVPActivity<MainActivity, MyPresenter<MainActivity>> {


    private RelativeLayout layout1_main_souye;
    private RelativeLayout layout3_main_daili;
    private RelativeLayout layout4_main_gouwuche;
    private RelativeLayout layout_main_my;
    private FrameLayout main_framelayout;
    private ImageView iv_main_shouye;
    private ImageView iv_main_daili;
    private ImageView iv_main_gouwuche;
    private ImageView iv_main_my;
    private TextView tv_main_shouye;
    private TextView tv_main_daili;
    private TextView tv_main_gouwuche;
    private TextView tv_main_my;
    /**
     * All four tab fragments are created with the activity and live as long as it does; tabs
     * switch by show/hide, so each fragment keeps its views and state between switches.
     */
    ShouyeFragment shouyeFragment = new ShouyeFragment();
    DailiFragment dailiFragment = new DailiFragment();
    GouwucheFragment gouwucheFragment = new GouwucheFragment();
    MyFragment myFragment = new MyFragment();
    private FragmentManager fragmentManager;
    /**
     * Saved in onSaveInstanceState under the key "variable" and read back in onCreate, defaulting
     * to 0 when the bundle lacks that key.
     */
    public int mCustomVariable;

    @Override
    public MyPresenter<MainActivity> initPresenter() {
        // Creates the presenter only on the first call, so repeated calls return the same instance
        // that onDestroy later calls setonDestroy on.
        if (myPresenter == null) {
            myPresenter = new MyPresenter();
        }
        return myPresenter;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // initView must run before the setBackground call below, which uses the image and text
        // views it looks up.
        initView();
        initPermission();
        fragmentManager = getSupportFragmentManager();
        // Every fragment is added to the same container in one transaction and only the first tab
        // is shown, so later tab clicks never add or replace fragments, they only toggle
        // visibility.
        fragmentManager.beginTransaction().add(R.id.main_framelayout, shouyeFragment).add(R.id.main_framelayout, dailiFragment).add(R.id.main_framelayout, gouwucheFragment).add(R.id.main_framelayout, myFragment).show(shouyeFragment).hide(dailiFragment).hide(gouwucheFragment).hide(myFragment).commit();
        setBackground(true, false, false, false);
        if (savedInstanceState != null) {
            // 恢复资源
            mCustomVariable = savedInstanceState.getInt("variable", 0);
        }

        SpUtil.putBoolean("firstRun", true);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The login flag is read once per resume and captured by the click listeners below;
        // because the listeners are attached again on every resume, coming back from
        // PasswordLoginActivity picks up the new value.
        final boolean isLogin = SpUtil.getBoolean(Constant.ISLOGIN, false);
        layout1_main_souye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackground(true, false, false, false);
                fragmentManager.beginTransaction().show(shouyeFragment).hide(dailiFragment).hide(gouwucheFragment).hide(myFragment).commit();
            }
        });
        layout3_main_daili.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without login this tab leaves the current selection as it is and launches the
                // password login screen instead.
                if (isLogin){
                    setBackground(false, true, false, false);
                    fragmentManager.beginTransaction().show(dailiFragment).hide(shouyeFragment).hide(gouwucheFragment).hide(myFragment).commit();
                }else {
                    startActivity(new Intent(MainActivity.this, PasswordLoginActivity.class));
                }
            }
        });
        layout4_main_gouwuche.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLogin){
                    setBackground(false, false, true, false);
                    fragmentManager.beginTransaction().show(gouwucheFragment).hide(dailiFragment).hide(shouyeFragment).hide(myFragment).commit();
                }else {
                    startActivity(new Intent(MainActivity.this, PasswordLoginActivity.class));
                }

            }
        });
        layout_main_my.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBackground(false, false, false, true);
                fragmentManager.beginTransaction().show(myFragment).hide(dailiFragment).hide(gouwucheFragment).hide(shouyeFragment).commit();
            }
        });
    }

    /**
     * Each flag sets the look of one tab: true gives the _hei icon and #2F2F2F text, false gives
     * the _hui icon and #8E8E93 text; every call here passes exactly one true, so only the tab of
     * the visible fragment is highlighted.
     */
    public void setBackground(boolean shouye, boolean daili, boolean gouwuche, boolean my) {
        if (shouye) {
            iv_main_shouye.setImageResource(R.mipmap.shouye_hei);
            tv_main_shouye.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_shouye.setImageResource(R.mipmap.shouye_hui);
            tv_main_shouye.setTextColor(Color.parseColor("#8E8E93"));
        }
        if (daili) {
            iv_main_daili.setImageResource(R.mipmap.daili_hei);
            tv_main_daili.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_daili.setImageResource(R.mipmap.daili_hui);
            tv_main_daili.setTextColor(Color.parseColor("#8E8E93"));
        }
        if (gouwuche) {
            iv_main_gouwuche.setImageResource(R.mipmap.gouwuche_hei);
            tv_main_gouwuche.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_gouwuche.setImageResource(R.mipmap.gouwuche_hui);
            tv_main_gouwuche.setTextColor(Color.parseColor("#8E8E93"));
        }
        if (my) {
            iv_main_my.setImageResource(R.mipmap.gerenzhongxin_hei);
            tv_main_my.setTextColor(Color.parseColor("#2F2F2F"));
        } else {
            iv_main_my.setImageResource(R.mipmap.gerenzhongxin_hui);
            tv_main_my.setTextColor(Color.parseColor("#8E8E93"));
        }


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // 保存资源
        outState.putInt("variable", mCustomVariable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Tells the presenter the activity is being destroyed; the firstRun flag is cleared right
        // after.
        myPresenter.setonDestroy();
        SpUtil.putBoolean("firstRun",false);
    }

    @Override
    public void finish() {
        super.finish();

    }

    long exitTime = 0;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //设置按两次退出才能退出程序
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // exitTime starts at 0, so the first press always shows the toast and stores the time;
            // a second press 1500 ms later is within 2000 ms and finishes, while one 2500 ms later
            // only shows the toast again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                MyUtils.setToast("再按一次退出程序");
                exitTime = System.currentTimeMillis();
                SpUtil.putBoolean("firstRun",false);
            } else {
                finish();
            }
            // Returning true consumes every back key-down, so the default back handling never runs
            // for it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initView() {
        main_framelayout = findViewById(R.id.main_framelayout);
        iv_main_shouye = findViewById(R.id.iv_main_shouye);
        tv_main_shouye = findViewById(R.id.tv_main_shouye);
        layout1_main_souye = findViewById(R.id.layout1_main_souye);
        iv_main_daili = findViewById(R.id.iv_main_daili);
        tv_main_daili = findViewById(R.id.tv_main_daili);
        layout3_main_daili = findViewById(R.id.layout3_main_daili);
        iv_main_gouwuche = findViewById(R.id.iv_main_gouwuche);
        tv_main_gouwuche = findViewById(R.id.tv_main_gouwuche);
        layout4_main_gouwuche = findViewById(R.id.layout4_main_gouwuche);
        iv_main_my = findViewById(R.id.iv_main_my);
        tv_main_my = findViewById(R.id.tv_main_my);
        layout_main_my = findViewById(R.id.layout_main_my);
    }


    private void initPermission() {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ArrayList<String> toApplyList = new ArrayList<String>();

        // Only permissions that are not yet granted are collected, so when both are already held
        // nothing is requested.
        for (String perm : permissions) {
            if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, perm)) {
                toApplyList.add(perm);
                //进入到这里代表没有权限.

            }
        }
        String tmpList[] = new String[toApplyList.size()];
        if (!toApplyList.isEmpty()) {
            // Request code 1 identifies this request in the permission result callback; the array
            // passed in is sized exactly to the list.
            ActivityCompat.requestPermissions(this, toApplyList.toArray(tmpList), 1);
        }


    }
}
