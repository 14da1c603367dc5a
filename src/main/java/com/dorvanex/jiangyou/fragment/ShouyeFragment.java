/*
 * Builds the home screen from one JSON response. The payload fills a banner carousel, a one-time
 * popup ad, a hotspot ad, up to three activity tiles and a two-column goods grid. initView binds
 * the views once after inflation. initData requests the index endpoint through the activity's
 * presenter, parses the reply with Gson and passes a successful payload to setinitData.
 * setinitData then hands the flattened goods list to setAdapter. initData runs on every resume,
 * whenever the fragment is shown again and on pull-to-refresh. Taps open HFiveActivity with the
 * target address in the "loadUrl" extra.
 */
package com.dorvanex.jiangyou.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.google.gson.Gson;
import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.adapter.ShoyeFootListAdapter;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.App;
import com.dorvanex.jiangyou.bean.ShouyeBean;
import com.dorvanex.jiangyou.retrofit.MyInterfaces;
import com.dorvanex.jiangyou.ui.HFiveActivity;
import com.dorvanex.jiangyou.util.GlideRoundTransformBanner;
import com.dorvanex.jiangyou.util.GlideRoundTransformGuanggao;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.util.SpUtil;
import com.dorvanex.jiangyou.view.ForbidClickListener;
import com.dorvanex.jiangyou.view.myview.AdvertisingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.stx.xhb.xbanner.XBanner;

import java.util.ArrayList;
import java.util.List;

//首页
public class ShouyeFragment extends Fragment {


    /**
     * Root view kept across onCreateView calls; null until the first inflation, and initView reads
     * child views from it.
     */
    private View view;
    private EditText et_shouye_search;
    private XBanner xbanner_quanpin;//轮播图
    private ImageView iv_shouye_huodong_imgone,iv_shouye_huodong_imgtwo,iv_shouye_huodong_imgthree;
    private RecyclerView recy_shouye_list;
    /**
     * Stays null until the first non-empty goods list arrives, then is reused so later loads only
     * swap its data.
     */
    private ShoyeFootListAdapter shoyeFootListAdapter;
    private SmartRefreshLayout shouye_refreshLayout;
    private ImageView iv_shouye_guanggao5;
    private RelativeLayout layout_shouye_guanggao2,layout_shouye_guanggao3;
    private LinearLayout layout_shouye_guangao5;
    private RelativeLayout layout_quanpin_gengduo_top;
    /**
     * Host activity cast in initView; initData depends on its myPresenter, so this must be set
     * before any load.
     */
    private MainActivity activity;
    private TextView tv_shouye_huoddong_title_two,tv_shouye_huodong_content_three;
    private TextView tv_shouye_huoddong_title_three,tv_shouye_huodong_content_two,tv_shouye_huodong_one;


    /**
     * The view is inflated and initView runs only on the first call. Later calls return the same
     * cached view, so field references and any state set on the views carry over.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (view==null) {
            view = inflater.inflate(R.layout.fragment_shouye, container, false);
            initView();
        }
        return view;
    }

    /**
     * Show and hide switches between fragments do not call onResume, so this reloads the data each
     * time the fragment becomes visible again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //界面不可见时，不支持更新，
        if(!hidden){
            initData();
        }
    }

    /**
     * onCreateView has already run by now, so the fields used here are bound. Each resume reloads
     * the data and registers the listeners again.
     */
    @Override
    public void onResume() {
        super.onResume();
        initData();
        //设置下拉刷新
        shouye_refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // A pull runs the same load as a resume; both result callbacks in initData end the
                // refresh animation.
                initData();
            }
        });

        // The search box only acts as a button: gaining focus opens the search page.
        et_shouye_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus){
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", APIs.search);
                    startActivity(intent);
                    // Dropping focus lets a later tap gain focus again and fire this listener once
                    // more; if the field kept focus, further taps would not reach onFocusChange.
                    et_shouye_search.clearFocus();
                }
            }
        });

        layout_quanpin_gengduo_top.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View view) {
                Intent intent = new Intent(activity, HFiveActivity.class);
                intent.putExtra("loadUrl", APIs.classification);
                startActivity(intent);
            }
        });
    }

    /**
     * Requests the index data. The two callbacks split success and failure, and both call
     * finishRefresh so a pull-to-refresh spinner never stays open.
     */
    private void initData() {
        // activity must already be set by initView, because myPresenter is read from it.
        activity.myPresenter.getPreContent(APIs.newIndex, new MyInterfaces() {
            @Override
            public void chenggong(String json) {
                ShouyeBean shouyeBean = new Gson().fromJson(json, ShouyeBean.class);
                shouye_refreshLayout.finishRefresh();//下拉刷新，加载完毕时
                // An errno of 0 marks success; any other value shows the server's errmsg instead
                // of updating the screen.
                if (shouyeBean.getErrno() == 0) {
                    //成功
                    setinitData(shouyeBean);
                }else{
                    // Concatenating "" turns a null message into the text "null" rather than
                    // passing null to the toast.
                    MyUtils.setToast(shouyeBean.getErrmsg()+"");
                }
            }

            @Override
            public void shibai(String message) {
                MyUtils.setToast(message+"");
                shouye_refreshLayout.finishRefresh();//下拉刷新，加载完毕时
            }
        });

    }

    /**
     * Applies one parsed payload to every section. Lists captured by the listeners below belong to
     * this load, so taps use the latest data until the next load replaces them.
     */
    private void setinitData(ShouyeBean shouyeBean) {
        //添加弹窗广告
        List<ShouyeBean.DataBean.PopupBean> popup = shouyeBean.getData().getPopup();
        // Only the first popup entry is used.
        if (popup.size()>0){
            // The popup is shown only when the stored "firstRun" flag is true; with no stored
            // value the default false skips it.
            if (SpUtil.getBoolean("firstRun", false)){
                AdvertisingDialog dialog = new AdvertisingDialog(activity, R.style.guanggao_dialog, popup.get(0).getUrl());
                dialog.show();
                dialog.setAdvertisingClick(new AdvertisingDialog.AdvertisingClick() {
                    @Override
                    public void clickimg() {
                        String link = popup.get(0).getLink();
                        // A link of "#" or "" means no target, so the tap does nothing; the same
                        // rule guards every ad and banner tap below.
                        if (!"#".equals(link)&& !"".equals(link)) {
                            Intent intent = new Intent(activity, HFiveActivity.class);
                            intent.putExtra("loadUrl", link);
                            startActivity(intent);
                        }
                    }
                });
                // Clearing the flag after showing keeps later loads and refreshes from showing the
                // popup again.
                SpUtil.putBoolean("firstRun", false);//弹窗广告只弹一次
            }
        }
        //添加热点广告
        List<ShouyeBean.DataBean.HotspotBean> hotspot = shouyeBean.getData().getHotspot();
        // Only the first hotspot entry is shown. An empty list hides the whole block, and a later
        // load with entries shows it again.
        if (hotspot.size()>0) {
            layout_shouye_guangao5.setVisibility(View.VISIBLE);
            Glide.with(activity)
                    .load(hotspot.get(0).getUrl())
                    .into(iv_shouye_guanggao5);
            layout_shouye_guangao5.setOnClickListener(new ForbidClickListener() {
                @Override
                public void forbidClick(View view) {
                    String link = hotspot.get(0).getLink();
                    if (!"#".equals(link)&& !"".equals(link)) {
                        Intent intent = new Intent(activity, HFiveActivity.class);
                        intent.putExtra("loadUrl", link);
                        startActivity(intent);
                    }
                }
            });
        }else{
            layout_shouye_guangao5.setVisibility(View.GONE);
        }

        //活动添加图片
        List<ShouyeBean.DataBean.ActivityBean> huoDong = shouyeBean.getData().getActivity();
        // The nested size checks fill as many tiles as there are entries, up to three. For
        // example, a list of 2 fills tiles one and two and leaves tile three with whatever it
        // showed before.
        if (huoDong.size()>0) {
            Glide.with(activity)
                    .load(huoDong.get(0).getUrl())
                    .transform(new GlideRoundTransformGuanggao(App.getAppContext(), 15))
                    .into(iv_shouye_huodong_imgone);
            tv_shouye_huodong_one.setText(huoDong.get(0).getName()+"");
            if (huoDong.size()>1) {
                Glide.with(activity)
                        .load(huoDong.get(1).getUrl())
                        .transform(new GlideRoundTransformGuanggao(App.getAppContext(), 2))
                        .into(iv_shouye_huodong_imgtwo);
                tv_shouye_huoddong_title_two.setText(huoDong.get(1).getName()+"");
                tv_shouye_huodong_content_two.setText(huoDong.get(1).getContent()+"");
                if (huoDong.size()>2) {
                    Glide.with(activity)
                            .load(huoDong.get(2).getUrl())
                            .transform(new GlideRoundTransformGuanggao(App.getAppContext(), 2))
                            .into(iv_shouye_huodong_imgthree);
                    tv_shouye_huoddong_title_three.setText(huoDong.get(2).getName()+"");
                    tv_shouye_huodong_content_three.setText(huoDong.get(2).getContent()+"");
                }
            }
        }
        // These listeners are set whatever the list size. Each one checks the size at tap time, so
        // with 1 entry, taps on tiles two and three return without doing anything.
        iv_shouye_huodong_imgone.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View view) {
                if (huoDong.size() < 1) {
                    return;
                }
                String link = huoDong.get(0).getLink();
                if (!"#".equals(link)&& !"".equals(link)) {
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", link);
                    startActivity(intent);
                }
            }
        });
        layout_shouye_guanggao2.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View view) {
                if (huoDong.size() < 2) {
                    return;
                }
                String link = huoDong.get(1).getLink();
                if (!"#".equals(link)&& !"".equals(link)) {
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", link);
                    startActivity(intent);
                }
            }
        });
        layout_shouye_guanggao3.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View view) {
                if (huoDong.size() < 3) {
                    return;
                }
                String link = huoDong.get(2).getLink();
                if (!"#".equals(link)&& !"".equals(link)) {
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", link);
                    startActivity(intent);
                }
            }
        });

        //轮播图片
        List<ShouyeBean.DataBean.BannerBean> bannerBean = shouyeBean.getData().getBanner();
        // URLs are copied in list order, so a carousel position indexes both stringList and
        // bannerBean.
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < bannerBean.size(); i++) {
            stringList.add(bannerBean.get(i).getUrl());
        }
        // The second argument is null, so no captions are passed.
        xbanner_quanpin.setData(stringList, null);
        xbanner_quanpin.setmAdapter(new XBanner.XBannerAdapter() {
            @Override
            public void loadBanner(XBanner banner, Object model, View view, int position) {
                // position selects the URL for the page being bound; the image is cropped to fill
                // the view, then rounded.
                Glide.with(activity)
                        .load(stringList.get(position))
                        .transform(new CenterCrop(App.getAppContext()), new GlideRoundTransformBanner(App.getAppContext(), 25))
                        .into((ImageView) view);
            }
        });
        //banner 的点击事件
        xbanner_quanpin.setOnItemClickListener(new XBanner.OnItemClickListener() {
            @Override
            public void onItemClick(XBanner banner, int position) {
                // Uses the same position as the image, so the tap opens the link of the banner
                // that was shown.
                String link = bannerBean.get(position).getLink();
                if (!"#".equals(link)&& !"".equals(link)) {
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", link);
                    startActivity(intent);
                }
            }
        });

        //添加底部长长的adapter
        List<ShouyeBean.DataBean.FloorGoodsListBean> floorGoodsList = shouyeBean.getData().getFloorGoodsList();
        // Merges every floor's goods into one list in floor order; floors of 4 and 6 goods give a
        // single list of 10 items.
        List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList=new ArrayList<>();
        for (int i = 0; i < floorGoodsList.size(); i++) {
            goodsList.addAll(floorGoodsList.get(i).getGoodsList());
        }
        setAdapter(goodsList);
    }

    //设置适配器,长长的List
    private void setAdapter(List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList) {
        // A null or empty list leaves the adapter untouched, so the grid keeps the goods from the
        // previous load.
        if (goodsList!=null && goodsList.size()>0){
            if (shoyeFootListAdapter==null) {
                // 先创建一个不可纵向滚动的StaggeredGridLayoutManager
                StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                // 关联布局
                recy_shouye_list.setLayoutManager(layoutManager);
                shoyeFootListAdapter = new ShoyeFootListAdapter(getContext(), goodsList);
                recy_shouye_list.setAdapter(shoyeFootListAdapter);
            }else{
                // Later loads replace the adapter's list and redraw all items instead of building
                // a new adapter.
                shoyeFootListAdapter.setGoodsList(goodsList);
                shoyeFootListAdapter.notifyDataSetChanged();
            }
            // Set again on each non-empty load. The tapped item's seriesId is turned into a detail
            // page address by APIs.detail.
            shoyeFootListAdapter.setFootClickListener(new ShoyeFootListAdapter.FootClickListener() {
                @Override
                public void itemClick(View view, int seriesId) {
                    Intent intent = new Intent(activity, HFiveActivity.class);
                    intent.putExtra("loadUrl", APIs.detail(seriesId));
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Needs the inflated view, so it is called only from onCreateView after inflation. The cast
     * throws ClassCastException if the host is not MainActivity.
     */
    private void initView() {
        activity = (MainActivity)getActivity();
        et_shouye_search = view.findViewById(R.id.et_shouye_search);
        xbanner_quanpin = view.findViewById(R.id.xbanner_quanpin);
        iv_shouye_huodong_imgone = view.findViewById(R.id.iv_shouye_huodong_imgone);
        iv_shouye_huodong_imgtwo = view.findViewById(R.id.iv_shouye_huodong_imgtwo);
        recy_shouye_list = view.findViewById(R.id.recy_shouye_list);
        shouye_refreshLayout = view.findViewById(R.id.shouye_refreshLayout);
        iv_shouye_guanggao5 = view.findViewById(R.id.iv_shouye_guanggao5);
        layout_shouye_guangao5 = view.findViewById(R.id.layout_shouye_guangao5);
        layout_shouye_guanggao2 = view.findViewById(R.id.layout_shouye_guanggao2);
        layout_shouye_guanggao3 = view.findViewById(R.id.layout_shouye_guanggao3);
        layout_quanpin_gengduo_top = view.findViewById(R.id.layout_quanpin_gengduo_top);
        // 设置状态栏占位高度
        View vw_shouye_zhuangtailan = view.findViewById(R.id.vw_shouye_zhuangtailan);
        // Gives the top spacer the status bar's height so the content below it starts beneath the
        // status bar.
        ViewGroup.LayoutParams layoutParams = vw_shouye_zhuangtailan.getLayoutParams();
        layoutParams.height= MyUtils.getStatusBarHeight(getContext());
        tv_shouye_huoddong_title_two = view.findViewById(R.id.tv_shouye_huoddong_title_two);
        tv_shouye_huodong_content_two = view.findViewById(R.id.tv_shouye_huodong_content_two);
        tv_shouye_huodong_content_three = view.findViewById(R.id.tv_shouye_huodong_content_three);
        tv_shouye_huoddong_title_three = view.findViewById(R.id.tv_shouye_huoddong_title_three);
        iv_shouye_huodong_imgthree = view.findViewById(R.id.iv_shouye_huodong_imgthree);
        tv_shouye_huodong_one = view.findViewById(R.id.tv_shouye_huodong_one);
    }
}
