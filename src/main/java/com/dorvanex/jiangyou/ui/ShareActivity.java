/*
 * Shows a QR code for the link in APIs.extension and lets the user share that link. onCreate binds
 * the views and draws the code once. onResume attaches the back and share click handlers. The
 * share handler opens a TakeShare_Dialog with three callbacks: two pass the link, fixed title text
 * and the logo bitmap to WxShareUtils.shareWeb or sharepyq, and the third copies a text containing
 * the link to the clipboard. The QR code and all three callbacks read the same APIs.extension
 * value.
 */
package com.dorvanex.jiangyou.ui;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.dorvanex.jiangyou.R;
import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.base.BaseMVPActivity;
import com.dorvanex.jiangyou.presenter.MyPresenter;
import com.dorvanex.jiangyou.util.MyUtils;
import com.dorvanex.jiangyou.util.WxShareUtils;
import com.dorvanex.jiangyou.view.ForbidClickListener;
import com.dorvanex.jiangyou.view.TakeShare_Dialog;

import java.util.Hashtable;
import java.util.Map;

public class ShareActivity extends BaseMVPActivity<ShareActivity, MyPresenter<ShareActivity>> {

    /**
     * Creates the presenter only on the first call, so repeated calls return the same instance
     * held in myPresenter.
     */
    @Override
    public MyPresenter<ShareActivity> initPresenter() {
        if (myPresenter == null) {
            myPresenter = new MyPresenter<>();
        }
        return myPresenter;
    }

    private ImageView iv_share_fanhui;
    private ImageView iv_share_fenxiang;
    private ImageView iv_share_erweima;
    public TakeShare_Dialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        // initView must run first, because createQRcodeImage writes into iv_share_erweima, which
        // is null until initView looks it up.
        initView();
        createQRcodeImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are set again on every resume, and setOnClickListener replaces the previous
        // one, so each button keeps a single handler.
        iv_share_fanhui.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                finish();
            }
        });
        iv_share_fenxiang.setOnClickListener(new ForbidClickListener() {
            @Override
            public void forbidClick(View v) {
                // The dialog is built only when write-external-storage permission is already held;
                // otherwise the click does nothing.
                int checkPermisson = ActivityCompat.checkSelfPermission(ShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (checkPermisson == PackageManager.PERMISSION_GRANTED) {
                    dialog = new TakeShare_Dialog(ShareActivity.this, R.style.dialog_setting);
                    MyUtils.getDiaLogDiBu(ShareActivity.this, dialog);
                    dialog.setTakeShare_Dialog_JieKou(new TakeShare_Dialog.TakeShare_Dialog_JieKou() {
                        @Override
                        public void weixin() {
                            // The logo is decoded from the app's mipmap on each tap and passed
                            // along with the link and fixed title text.
                            Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.logoxiao, null);
                            WxShareUtils.shareWeb(ShareActivity.this, APIs.extension, "匠邮客户端",
                                    "匠邮欢迎您", picture);
                        }

                        @Override
                        public void weixin_peng() {
                            Bitmap picture = BitmapFactory.decodeResource(getResources(), R.mipmap.logoxiao, null);
                            WxShareUtils.sharepyq(ShareActivity.this, APIs.extension, "匠邮欢迎您", "", picture);
                        }

                        @Override
                        public void lianjie() {
                            ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            // The clipboard gets a fixed Chinese sentence with APIs.extension
                            // appended, and a toast confirms the copy.
                            ClipData clipData = ClipData.newPlainText("Label", "【匠邮】应用推荐，下载链接：" + APIs.extension);
                            cm.setPrimaryClip(clipData);
                            MyUtils.setToast("链接已复制");
                        }
                    });
                }
            }
        });
    }

    /**
     * Encodes APIs.extension as a 200x200 QR code and shows it in iv_share_erweima. A null or
     * empty link leaves the view untouched, and an encoding failure is only logged.
     */
    public void createQRcodeImage() {
        try {
            String textContent = APIs.extension;
            if (textContent == null || "".equals(textContent) || textContent.length() < 1) {
                return;
            }
            // 配置参数
            Map<EncodeHintType, Object> hintMap = new Hashtable<>();
            // Sets the character encoding the writer uses to turn the text into QR data.
            hintMap.put(EncodeHintType.CHARACTER_SET, "utf-8");
            int width = 200;
            int height = 200;
            // 生成二维码
            BitMatrix matrix = new QRCodeWriter().encode(textContent, BarcodeFormat.QR_CODE, width, height,
                    hintMap);
            // 二维码数据转换为int数组形式（黑白）
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {
                        // Pixels are stored row by row, so for width 200 the module at x=3, y=2
                        // lands at index 2*200+3 = 403. Set modules become black and the rest
                        // white.
                        pixels[y * width + x] = Color.BLACK;
                    } else {
                        pixels[y * width + x] = Color.WHITE;
                    }
                }
            }
            // 生成二维码图片的格式，使用ARGB_8888
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // The stride equals the width, so each 200-int row of the array fills exactly one
            // bitmap row.
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            // 显示到一个ImageView上面
            iv_share_erweima.setImageBitmap(bitmap);
        } catch (WriterException w) {
            w.printStackTrace();
        }
    }

    private void initView() {
        iv_share_fanhui = findViewById(R.id.iv_share_fanhui);
        iv_share_fenxiang = findViewById(R.id.iv_share_fenxiang);
        iv_share_erweima = findViewById(R.id.iv_share_erweima);
        // Sizes the spacer view to the status bar height. This runs in onCreate, before the first
        // layout pass, so changing the params field in place takes effect without calling
        // requestLayout.
        findViewById(R.id.vw_share_zhuangtailan).getLayoutParams().height = MyUtils.getStatusBarHeight(this);
    }
}
