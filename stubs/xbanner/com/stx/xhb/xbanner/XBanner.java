package com.stx.xhb.xbanner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * Stand-in for the XBanner library's banner view (no registry serves it): one ImageView page per
 * model, a screen wide each, side by side in a horizontal scroller. The adapter fills each page
 * and a tap on a page is reported with its position. Only the members the app calls.
 */
public class XBanner extends HorizontalScrollView {
    private final LinearLayout pages;
    private List<?> models;
    private XBannerAdapter mAdapter;
    private OnItemClickListener onItemClickListener;

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        pages = new LinearLayout(context);
        addView(pages);
    }

    public void setData(List<?> models, List<String> tips) {
        this.models = models;
        showPages();
    }

    public void setmAdapter(XBannerAdapter mAdapter) {
        this.mAdapter = mAdapter;
        showPages();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void showPages() {
        pages.removeAllViews();
        if (models == null || mAdapter == null) {
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < models.size(); i++) {
            final int position = i;
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            pages.addView(page, new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT));
            mAdapter.loadBanner(this, models.get(i), page, i);
            page.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(XBanner.this, position);
                    }
                }
            });
        }
    }

    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, int position);
    }
}
