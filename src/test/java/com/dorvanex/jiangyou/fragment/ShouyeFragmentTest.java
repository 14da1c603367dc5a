/*
 * Drives the home tab of MainActivity against home data each test writes to the home file, then
 * checks the goods grid, the popup dialog, the hotspot, activity and banner links, and the failure
 * toasts. writeHome builds the JSON, start launches and waits for the grid's adapter, and
 * pullToRefresh makes the screen ask for the home data again. A test must therefore write the file
 * before start or before a refresh for the screen to see it. Each tap is judged by comparing
 * openedPage with the link it should open.
 */
package com.dorvanex.jiangyou.fragment;

import android.app.Dialog;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorvanex.jiangyou.AppTestCase;
import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.util.SpUtil;
import com.dorvanex.jiangyou.view.myview.AdvertisingDialog;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ShouyeFragmentTest extends AppTestCase {
    private MainActivity main;

    @Before
    public void logIn() {
        // Every test runs logged in; the flag is stored before any test launches the activity.
        SpUtil.putBoolean(Constant.ISLOGIN, true);
    }

    /** Floors of 4 and 6 goods, ids 1 to 10; goods 1 costs 12.5 and goods 2 1234. */
    private void writeHome(String popupLink, String hotspotLink, int activities) throws IOException {
        // Floor one gets ids 1 to 4 and floor two ids 5 to 10: id 1 opens the first goodsList, id
        // 5 closes it and opens the second, and every other id only adds a comma. The ]}]} written
        // after the loop closes the second list, its floor, floorGoodsList and the root object.
        StringBuilder floors = new StringBuilder();
        for (int id = 1; id <= 10; id++) {
            floors.append(id == 1 ? "{\"goodsList\":[" : id == 5 ? "]},{\"goodsList\":[" : ",")
                    .append("{\"id\":").append(id).append(",\"name\":\"G").append(id)
                    .append("\",\"retailPrice\":").append(id == 1 ? "12.5" : id == 2 ? "1234" : "" + id)
                    .append(",\"counterPrice\":99,\"goodsProfit\":3.5}");
        }
        StringBuilder activity = new StringBuilder();
        for (int i = 1; i <= activities; i++) {
            activity.append(i > 1 ? "," : "").append("{\"link\":\"https://a").append(i).append("\",\"name\":\"A").append(i).append("\"}");
        }
        // A null hotspotLink leaves the hotspot array empty, which the tests expect to hide the
        // hotspot layout.
        String hotspot = hotspotLink == null ? "" : "{\"link\":\"" + hotspotLink + "\"}";
        Files.write(home, ("{\"popup\":[{\"link\":\"" + popupLink + "\"}],\"hotspot\":[" + hotspot + "],\"activity\":[" + activity
                + "],\"banner\":[{\"link\":\"https://b0\"},{\"link\":\"https://b1\"}],\"floorGoodsList\":[" + floors + "]}]}").getBytes("UTF-8"));
    }

    private RecyclerView grid() {
        return main.findViewById(R.id.recy_shouye_list);
    }

    private void start() {
        main = launch();
        // Returns only after the grid has an adapter, which the tests take as the home data being
        // shown.
        until(() -> grid().getAdapter() != null);
    }

    private void pullToRefresh() {
        SmartRefreshLayout refresh = main.findViewById(R.id.shouye_refreshLayout);
        // autoRefresh returns false when no refresh can start, so this assertion catches a refresh
        // that never began.
        assertTrue(refresh.autoRefresh());
        until(() -> {
            // Each poll advances the main looper by 100 ms so the refresh can run its course;
            // RefreshState.None means it has ended.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return refresh.getState() == RefreshState.None;
        });
    }

    private View banner(int position) {
        // The banner view's first child holds the item views, and position picks one of them.
        return ((ViewGroup) ((ViewGroup) main.findViewById(R.id.xbanner_quanpin)).getChildAt(0)).getChildAt(position);
    }

    private String text(View item, int id) {
        return ((TextView) item.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheDocumentAndEachTapOpensItsPage() throws IOException {
        writeHome("https://popup", "https://hot", 3);
        start();
        // Rows are bound by hand through createViewHolder and bindViewHolder so all ten positions
        // are checked whatever the RecyclerView has laid out; ten is both floors flattened, 4 plus
        // 6.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) grid().getAdapter();
        assertEquals(10, adapter.getItemCount());
        String[] price1 = new String[10];
        for (int i = 0; i < 10; i++) {
            RecyclerView.ViewHolder vh = adapter.createViewHolder(grid(), 0);
            adapter.bindViewHolder(vh, i);
            assertEquals("G" + (i + 1), text(vh.itemView, R.id.tv_item_shouye_name));
            // The price is split over two TextViews; joined, goods 1 at 12.5 reads ¥ 12.50 and
            // goods 2 at 1234 reads ¥ 1,234.00, so two decimals and a thousands separator are
            // expected.
            price1[i] = text(vh.itemView, R.id.tv_item_shouye_price1) + text(vh.itemView, R.id.tv_item_shouye_price);
            if (i == 0) {
                TextView counter = vh.itemView.findViewById(R.id.tv_item_shouye_guitaiprice);
                assertEquals("¥ 99", counter.getText().toString());
                // The counter price must carry the strike-through paint flag.
                assertTrue((counter.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
                assertEquals("佣金3.5", text(vh.itemView, R.id.tv_item_shouye_fanxian));
                tap(vh.itemView);
                assertEquals(APIs.detail(1), openedPage());
            }
        }
        assertEquals("¥ 12.50", price1[0]);
        assertEquals("¥ 1,234.00", price1[1]);

        // The popup link makes the screen show an AdvertisingDialog at start; tapping its image
        // opens that link.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AdvertisingDialog && popup.isShowing());
        tap(popup.findViewById(R.id.iv_advertising_img));
        assertEquals("https://popup", openedPage());
        tap(main.findViewById(R.id.layout_shouye_guangao5));
        assertEquals("https://hot", openedPage());
        tap(main.findViewById(R.id.iv_shouye_huodong_imgone));
        assertEquals("https://a1", openedPage());
        tap(main.findViewById(R.id.layout_shouye_guanggao2));
        assertEquals("https://a2", openedPage());
        tap(main.findViewById(R.id.layout_shouye_guanggao3));
        assertEquals("https://a3", openedPage());
        tap(banner(1));
        assertEquals("https://b1", openedPage());
        // The search field opens the search page when it gains focus, without a tap.
        main.findViewById(R.id.et_shouye_search).requestFocus();
        assertEquals(APIs.search, openedPage());
        tap(main.findViewById(R.id.layout_quanpin_gengduo_top));
        assertEquals(APIs.classification, openedPage());
    }

    @Test
    public void popupShowsOncePerRunAndNotOnRefresh() throws IOException {
        writeHome("https://popup", "https://hot", 3);
        start();
        // Exactly one dialog after start; the refresh below reads a document without a hotspot,
        // which must hide the hotspot but not show the popup a second time.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        writeHome("https://popup", null, 3);
        pullToRefresh();
        assertEquals(View.GONE, main.findViewById(R.id.layout_shouye_guangao5).getVisibility());
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void emptyLinksShortListsAndNoHotspotOpenNothing() throws IOException {
        // A popup link of # and a single activity: the popup image and the second and third
        // activity slots, which have no activity, must all open nothing.
        writeHome("#", null, 1);
        start();
        assertEquals(View.GONE, main.findViewById(R.id.layout_shouye_guangao5).getVisibility());
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_advertising_img));
        tap(main.findViewById(R.id.layout_shouye_guanggao2));
        tap(main.findViewById(R.id.layout_shouye_guanggao3));
        assertNull(openedPage());
    }

    @Test
    public void failuresToastAndKeepThePage() throws IOException {
        writeHome("#", null, 1);
        start();
        // With the home file gone the home request fails with 首页数据不存在, shown as a toast; with the
        // server stopped the connection error message is toasted instead.
        Files.delete(home);
        pullToRefresh();
        assertEquals("首页数据不存在", ShadowToast.getTextOfLatestToast());
        server.stop();
        pullToRefresh();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Failed to connect"));
        // After both failures the grid still holds the ten goods from the first load.
        assertEquals(10, grid().getAdapter().getItemCount());
    }
}
