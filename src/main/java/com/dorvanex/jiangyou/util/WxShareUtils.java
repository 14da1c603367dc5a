/*
 * shareWeb targets a chat and sharepyq targets Moments. Both build the same webpage message in
 * share and differ only in scene. The thumb is scaled to 120 by 120 px, and the app id comes from
 * APIs.wxappid.
 */
package com.dorvanex.jiangyou.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorvanex.jiangyou.api.APIs;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares a web page to a WeChat chat or to Moments through the WeChat OpenSDK.
 */
public class WxShareUtils {
    public static boolean shareWeb(Context context, String url, String title, String description, Bitmap thumb) {
        return share(context, url, title, description, thumb, SendMessageToWX.Req.WXSceneSession);
    }

    public static boolean sharepyq(Context context, String url, String title, String description, Bitmap thumb) {
        return share(context, url, title, description, thumb, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Returns the SDK's answer: whether WeChat took the request.
     */
    private static boolean share(Context context, String url, String title, String description, Bitmap thumb, int scene) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // createScaledBitmap makes a new bitmap and leaves the caller's thumb as it was; a null
        // thumb throws.
        msg.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The time in milliseconds makes the transaction string differ from one call to the next.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        LogUtils.i("WxShareUtils", "sendReq scene=" + scene + " url=" + url);
        // A new API object is created on each call, with signature checking turned on by the third
        // argument.
        return WXAPIFactory.createWXAPI(context, APIs.wxappid, true).sendReq(req);
    }
}
