/*
 * The My tab: each row opens a shop page in HFiveActivity, one row opens ShareActivity, and the
 * last one logs out. Listeners are set in onResume, after onCreateView has stored the inflated
 * view and the host. The host must be a MainActivity, because its presenter sends the logout call.
 * Logout posts an empty map to APIs.logout; on success or failure alike, it clears stored data and
 * restarts at PasswordLoginActivity on a fresh task.
 */
package com.dorvanex.jiangyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.retrofit.MyInterfaces;
import com.dorvanex.jiangyou.ui.HFiveActivity;
import com.dorvanex.jiangyou.ui.PasswordLoginActivity;
import com.dorvanex.jiangyou.ui.ShareActivity;
import com.dorvanex.jiangyou.util.SpUtil;
import com.dorvanex.jiangyou.view.ForbidClickListener;

import java.util.HashMap;

//我的
public class MyFragment extends Fragment {
    private View view;
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_my, container, false);
        // This cast throws ClassCastException if any activity other than MainActivity hosts the
        // fragment.
        activity = (MainActivity) getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Setting listeners again on each resume replaces the old ones, since a view keeps only
        // one click listener.
        setPage(R.id.tv_my_dingdan, APIs.order(0));
        setPage(R.id.tv_my_shoucang, APIs.collect);
        setPage(R.id.tv_my_zuji, APIs.footprint);
        setPage(R.id.tv_my_youhuiquan, APIs.coupon);
        setPage(R.id.tv_my_shouhou, APIs.afterSale);
        setPage(R.id.tv_my_kefu, APIs.server);
        setPage(R.id.tv_my_dizhi, APIs.address);
        setPage(R.id.tv_my_xinxi, APIs.information);
        view.findViewById(R.id.tv_my_tuiguang).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                startActivity(new Intent(activity, ShareActivity.class));
            }
        });
        view.findViewById(R.id.tv_my_tuichu).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // The empty map posts the JSON body {}; the stored token still goes in the
                // Authorization header.
                activity.myPresenter.postFlyRoutePreContent(APIs.logout, new HashMap<String, Object>(), new MyInterfaces() {
                    @Override
                    public void chenggong(String s) {
                        tuichu();
                    }

                    // A failed call still logs out locally; the server's answer does not change
                    // the outcome.
                    @Override
                    public void shibai(String s) {
                        tuichu();
                    }
                });
            }
        });
    }

    /**
     * The row opens its page in HFiveActivity.
     */
    private void setPage(int rowId, final String url) {
        view.findViewById(rowId).setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", url);
                startActivity(intent);
            }
        });
    }

    //退出登录：清除保存的数据，回到登录页
    private void tuichu() {
        SpUtil.clearAll();
        // NEW_TASK with CLEAR_TASK empties the task, so pressing back on the login screen cannot
        // reach MainActivity.
        startActivity(new Intent(activity, PasswordLoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }
}
