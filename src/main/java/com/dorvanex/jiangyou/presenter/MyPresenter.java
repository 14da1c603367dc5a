/*
 * Sends JSON HTTP requests through one OkHttpClient shared by every presenter and reports each
 * reply on the main thread through App's handler. Both public methods build a request on
 * APIs.debugApi plus the relative url and pass it to enqueue, which adds the token and records the
 * Call. deliver reports a reply only while its Call is still listed, and setonDestroy cancels and
 * forgets every pending Call.
 */
package com.dorvanex.jiangyou.presenter;

import android.text.TextUtils;

import com.dorvanex.jiangyou.api.APIs;
import com.dorvanex.jiangyou.appliction.App;
import com.dorvanex.jiangyou.appliction.Constant;
import com.dorvanex.jiangyou.retrofit.MyInterfaces;
import com.dorvanex.jiangyou.util.SpUtil;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Sends a screen's requests to APIs.debugApi + the relative url, with the stored token in the
 * Authorization header, and hands each result to its MyInterfaces on the main thread.
 */
public class MyPresenter<V> {
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(App.loggingInterceptor).build();
    /**
     * Calls still in flight; only these may reach their callbacks.
     */
    private final List<Call> calls = new ArrayList<>();

    public void getPreContent(String url, MyInterfaces myInterfaces) {
        enqueue(new Request.Builder().url(APIs.debugApi + url), myInterfaces);
    }

    /**
     * Gson turns the map into the body, so a map of mobile and password becomes a JSON object with
     * those two keys.
     */
    public void postFlyRoutePreContent(String url, Map<String, ?> map, MyInterfaces myInterfaces) {
        enqueue(new Request.Builder().url(APIs.debugApi + url).post(RequestBody.create(new Gson().toJson(map), JSON)), myInterfaces);
    }

    private void enqueue(Request.Builder builder, final MyInterfaces myInterfaces) {
        String token = SpUtil.getString(Constant.TOKEN);
        // SpUtil returns "" for an unset token, and then no Authorization header is sent at all.
        if (!TextUtils.isEmpty(token)) {
            builder.header("Authorization", token);
        }
        final Call call = client.newCall(builder.build());
        // The call is listed before it is enqueued, so no reply can arrive for a call that is not
        // yet in the list.
        calls.add(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(call, myInterfaces, false, e.getMessage());
            }

            @Override
            public void onResponse(Call c, Response response) {
                try {
                    String body = response.body().string();
                    // A non-2xx reply goes to shibai as its code and message, for example "404 Not
                    // Found"; the body is read first either way.
                    deliver(call, myInterfaces, response.isSuccessful(), response.isSuccessful() ? body : response.code() + " " + response.message());
                } catch (IOException e) {
                    deliver(call, myInterfaces, false, e.getMessage());
                } finally {
                    // Closing in finally frees the connection even when reading the body throws.
                    response.close();
                }
            }
        });
    }

    private void deliver(final Call call, final MyInterfaces myInterfaces, final boolean ok, final String s) {
        App.getAppHandler().post(new Runnable() {
            @Override
            public void run() {
                // remove returns false for a call that setonDestroy has already cleared, so a late
                // reply is dropped silently.
                if (!calls.remove(call)) {
                    return;
                }
                if (ok) {
                    myInterfaces.chenggong(s);
                } else {
                    myInterfaces.shibai(s);
                }
            }
        });
    }

    /**
     * Cancels the calls still in flight: none of them reaches its callback afterwards.
     */
    public void setonDestroy() {
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
    }
}
