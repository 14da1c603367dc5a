/*
 * Cart tab: the fragment's whole view is one WebView, set up by H5Bridge with finishAtFirstPage
 * false, so the page's nativeGoBack on its first page leaves the host activity open. The page
 * loads only in onHiddenChanged, when the hidden state turns to shown, not in onCreateView.
 */
package com.dorvanex.jiangyou.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.util.H5Bridge;

//购物车
public class GouwucheFragment extends Fragment {
    private WebView wv_gouwuche_fragment;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout's root is the WebView itself, hence the cast of the inflated view.
        wv_gouwuche_fragment = (WebView) inflater.inflate(R.layout.fragment_gouwuche, container, false);
        H5Bridge.setup(getActivity(), wv_gouwuche_fragment, false);
        return wv_gouwuche_fragment;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The cart page loads anew each time the tab is shown.
        if (!hidden) {
            wv_gouwuche_fragment.loadUrl(APIs.order);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        wv_gouwuche_fragment.destroy();
    }
}
