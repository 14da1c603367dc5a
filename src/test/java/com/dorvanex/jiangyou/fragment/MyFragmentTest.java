/*
 * Covers the my tab and the share screen it leads to. The row test launches with a stored login
 * and matches each row against the APIs page it passes to HFiveActivity. The share tests decode
 * the QR image with ZXing and go through every TakeShare_Dialog choice, checking the clipboard,
 * toasts and sendReq log lines. The logout test registers an account through the ShopServer so
 * there is a real token to revoke.
 */
package com.dorvanex.jiangyou.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.ImageView;

import com.dorvanex.jiangyou.AppTestCase;
import com.dorvanex.jiangyou.MainActivity;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.ui.PasswordLoginActivity;
import com.dorvanex.jiangyou.ui.ShareActivity;
import com.dorvanex.jiangyou.ui.ZhuceActivity;
import com.dorvanex.jiangyou.util.SpUtil;
import com.dorvanex.jiangyou.view.TakeShare_Dialog;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyFragmentTest extends AppTestCase {
    @Test
    public void myRowsOpenTheirPages() {
        SpUtil.putBoolean(Constant.ISLOGIN, true);
        MainActivity main = launch();
        tap(main.findViewById(R.id.layout_main_my));
        // rows and pages are parallel arrays: the ith row must open the ith page, for example
        // tv_my_dingdan opens APIs.order(0).
        int[] rows = {R.id.tv_my_dingdan, R.id.tv_my_shoucang, R.id.tv_my_zuji, R.id.tv_my_youhuiquan,
                R.id.tv_my_shouhou, R.id.tv_my_kefu, R.id.tv_my_dizhi, R.id.tv_my_xinxi};
        String[] pages = {APIs.order(0), APIs.collect, APIs.footprint, APIs.coupon, APIs.afterSale, APIs.server,
                APIs.address, APIs.information};
        for (int i = 0; i < rows.length; i++) {
            // tap waits a second before each click so ForbidClickListener does not drop the next
            // row. openedPage consumes the intent, so each check sees only its own row's page.
            tap(main.findViewById(rows[i]));
            assertEquals(pages[i], openedPage());
        }
        tap(main.findViewById(R.id.tv_my_tuiguang));
        assertEquals(ShareActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Opens the share sheet and checks that the latest dialog is a showing TakeShare_Dialog. Every
     * choice dismisses the sheet, so this is called again for each choice.
     */
    private Dialog shareDialog(ShareActivity share) {
        tap(share.findViewById(R.id.iv_share_fenxiang));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof TakeShare_Dialog && dialog.isShowing());
        return dialog;
    }

    @Test
    public void shareScreenShowsTheLinkAndSharesIt() throws Exception {
        ShareActivity share = open(ShareActivity.class);
        Bitmap qr = ((BitmapDrawable) ((ImageView) share.findViewById(R.id.iv_share_erweima)).getDrawable()).getBitmap();
        // Copies the QR bitmap's pixels into an ARGB int array, the input RGBLuminanceSource
        // takes, so ZXing can binarize and decode it.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)));
        assertEquals(APIs.extension, new QRCodeReader().decode(binary).getText());

        Dialog dialog = shareDialog(share);
        // The sheet is anchored to the bottom of the window.
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        tap(dialog.findViewById(R.id.tv_takeshare_lianjie));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is a fixed prefix followed by APIs.extension, the same link the QR code
        // holds.
        assertEquals("【匠邮】应用推荐，下载链接：" + APIs.extension, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
        tap(shareDialog(share).findViewById(R.id.tv_takeshare_weixin));
        // Sharing is observed through log lines: scene 0 for weixin and scene 1 for weixin_peng.
        assertTrue(logged("sendReq scene=0 url=" + APIs.extension));
        tap(shareDialog(share).findViewById(R.id.tv_takeshare_pengyouquan));
        assertTrue(logged("sendReq scene=1 url=" + APIs.extension));
        dialog = shareDialog(share);
        tap(dialog.findViewById(R.id.tv_takeshare_quxiao));
        assertFalse(dialog.isShowing());
        tap(share.findViewById(R.id.iv_share_fanhui));
        assertTrue(share.isFinishing());
    }

    @Test
    public void shareIconDoesNothingWithoutStoragePermission() {
        // With write permission denied, tapping the share icon creates no dialog at all, so
        // getLatestDialog returns null.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(open(ShareActivity.class).findViewById(R.id.iv_share_fenxiang));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void logoutForgetsTheLogin() {
        // The server-issued token is read before logout because logout clears it, and it is needed
        // to check that the server revoked it.
        MainActivity main = register(open(ZhuceActivity.class), "13800000002", "abc123");
        String token = SpUtil.getString(Constant.TOKEN);
        tap(main.findViewById(R.id.layout_main_my));
        tap(main.findViewById(R.id.tv_my_tuichu));
        // The login screen starts asynchronously after the logout tap, so the test polls for it.
        until(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals(PasswordLoginActivity.class.getName(), login.getComponent().getClassName());
        // NEW_TASK together with CLEAR_TASK, so the login screen replaces the whole back stack.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // The server no longer knows the old token, and the stored token is now the empty string.
        assertFalse(server.knowsToken(token));
        assertEquals("", SpUtil.getString(Constant.TOKEN));
        // A fresh MainActivity treats the user as signed out, so the agent tab sends them to
        // login.
        tap(open(MainActivity.class).findViewById(R.id.layout3_main_daili));
        assertEquals(PasswordLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
