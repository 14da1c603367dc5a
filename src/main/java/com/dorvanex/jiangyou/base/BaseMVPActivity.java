package com.dorvanex.jiangyou.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorvanex.jiangyou.presenter.MyPresenter;

/**
 * Base of the app's screens: onCreate stores the screen's presenter from initPresenter().
 */
public abstract class BaseMVPActivity<V, P extends MyPresenter<V>> extends AppCompatActivity {
    public P myPresenter;

    public abstract P initPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myPresenter = initPresenter();
    }
}
