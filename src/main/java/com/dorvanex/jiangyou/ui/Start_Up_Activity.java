/*
 * Splash screen that waits one second and then opens either the main screen, if the stored login
 * flag is set, or the password login screen, and then finishes itself. The delay is a message with
 * what 0 that is posted to handler in onCreate and removed in onDestroy.
 */
package com.dorvanex.jiangyou.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.base.BaseMVPActivity;
import com.dorvanex.jiangyou.presenter.MyPresenter;
import com.dorvanex.jiangyou.util.LogUtils;
import com.dorvanex.jiangyou.util.SpUtil;

public class Start_Up_Activity extends BaseMVPActivity<Start_Up_Activity, MyPresenter<Start_Up_Activity>> {

    @Override
    public MyPresenter<Start_Up_Activity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    public String oldLocalVersion;
    public String localVersion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start__up_);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        int densityDPI = dm.densityDpi;
        // Display size and density are only logged here; nothing else reads them.
        LogUtils.i("jba", "width==" + screenWidth + ",height==" + screenHeight + ",densityDpi==" + densityDPI);
        // handler acts only on what 0, the same code that onDestroy removes.
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash early, e.g. with Back, opens no next screen.
        handler.removeMessages(0);
    }

    /**
     * Created with the no-argument constructor while the activity is constructed on the main
     * thread, so its messages run on that thread's looper.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                // A missing flag counts as not logged in.
                boolean isLogin = SpUtil.getBoolean(Constant.ISLOGIN, false);
                if (isLogin) {
                    startActivity(new Intent(Start_Up_Activity.this, MainActivity.class));
                } else {
                    startActivity(new Intent(Start_Up_Activity.this, PasswordLoginActivity.class));
                }
                // Finishing takes the splash out of the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }
    };
}
