/*
 * Fills item_shouye_list rows in a RecyclerView from a list of goods, showing each row's image
 * through Glide, its retail price split into whole and fraction parts, its name, its commission
 * and a struck-through counter price. A tap on a row passes that goods id to the FootClickListener
 * registered with setFootClickListener.
 */
package com.dorvanex.jiangyou.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.bean.ShouyeBean;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.view.ForbidClickListener;
import com.dorvanex.jiangyou.view.myview.RadiuImageView;

import java.util.List;

public class ShoyeFootListAdapter extends RecyclerView.Adapter<ShoyeFootListAdapter.VH> {
    private Context context;
    private List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList;
    public ShoyeFootListAdapter(Context context,List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList) {
        this.context = context;
        this.goodsList = goodsList;
    }

    /**
     * Swaps only the list reference; nothing here notifies the RecyclerView, so the caller
     * triggers the redraw.
     */
    public void setGoodsList(List<ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean> goodsList) {
        this.goodsList = goodsList;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(LayoutInflater.from(context).inflate(R.layout.item_shouye_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull VH vh, int position) {
        // The bean is final so the click listener below reports the id of the row it was bound
        // for.
        final ShouyeBean.DataBean.FloorGoodsListBean.GoodsListBean goodsListBean = goodsList.get(position);
        Glide.with(context).load(goodsListBean.getPicUrl()).into(vh.iv_item_shouye_img);
        String s = MyUtils.addCommatwo(goodsListBean.getRetailPrice() + "");
        // Splits at the dot, which is escaped because split takes a regex; for a formatted string
        // "12.50", "12" goes after the currency sign and "50" goes after a dot in its own view.
        String[] split = s.split("\\.");
        vh.tv_item_shouye_price1.setText("¥ "+split[0]);
        vh.tv_item_shouye_price.setText("."+split[1]);
        vh.tv_item_shouye_name.setText(goodsListBean.getName()+"");
        vh.tv_item_shouye_fanxian.setText("佣金"+goodsListBean.getGoodsProfit());
        vh.tv_item_shouye_guitaiprice.setText("¥ "+goodsListBean.getCounterPrice());
        // Marks the counter price as a crossed-out reference beside the retail price; setFlags
        // sets the whole flag set to this single flag.
        vh.tv_item_shouye_guitaiprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        vh.itemView.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // Passes the goods id, not the adapter position, to the registered listener.
                footClickListener.itemClick(v,goodsListBean.getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The row count follows whichever list is current, so a list swapped in by setGoodsList
        // changes the count at the next layout pass.
        return goodsList.size();
    }

    /**
     * Holds the six row views, looked up once per inflated row, so onBindViewHolder does not
     * repeat findViewById.
     */
    public class VH extends RecyclerView.ViewHolder {

        private TextView tv_item_shouye_guitaiprice;
        private RadiuImageView iv_item_shouye_img;
        private TextView tv_item_shouye_name;
        private TextView tv_item_shouye_price1;
        private TextView tv_item_shouye_fanxian;
        private TextView tv_item_shouye_price;

        public VH(@NonNull View itemView) {
            super(itemView);
            iv_item_shouye_img = itemView.findViewById(R.id.iv_item_shouye_img);
            tv_item_shouye_name = itemView.findViewById(R.id.tv_item_shouye_name);
            tv_item_shouye_price = itemView.findViewById(R.id.tv_item_shouye_price);
            tv_item_shouye_price1 = itemView.findViewById(R.id.tv_item_shouye_price1);
            tv_item_shouye_fanxian = itemView.findViewById(R.id.tv_item_shouye_fanxian);
            tv_item_shouye_guitaiprice = itemView.findViewById(R.id.tv_item_shouye_guitaiprice);
        }
    }
    private FootClickListener footClickListener;
    /**
     * Receives the clicked row view and that row's goods id.
     */
    public interface FootClickListener{
        void itemClick(View view, int id);
    }

    public void setFootClickListener(FootClickListener footClickListener) {
        this.footClickListener = footClickListener;
    }
}
