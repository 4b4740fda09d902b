/*
 * Stand-in for XSnow's ViseHttp (com.vise.xsnow.http, not served here): only what RTV calls — init,
 * CONFIG().baseUrl and a GET of base url + path with query parameters whose body comes back as a
 * string — over OkHttp, with the callback on the main thread. HTTP errors and IO failures go to onFail
 * (the HTTP status, or -1 for an IO failure).
 */
package com.vise.xsnow.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.vise.xsnow.http.callback.ACallback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class ViseHttp {

    private static final HttpGlobalConfig CONFIG = new HttpGlobalConfig();
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static HttpGlobalConfig CONFIG() {
        return CONFIG;
    }

    public static class HttpGlobalConfig {
        private String baseUrl = "";

        public HttpGlobalConfig baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }
    }

    /** GET baseUrl + path（path 有无开头的 "/" 均可） */
    public static void get(String path, Map<String, String> params, final ACallback<String> callback) {
        String base = CONFIG.baseUrl.endsWith("/") ? CONFIG.baseUrl.substring(0, CONFIG.baseUrl.length() - 1) : CONFIG.baseUrl;
        HttpUrl url = HttpUrl.parse(base + (path.startsWith("/") ? "" : "/") + path);
        if (url == null) {
            deliver(callback, -1, "bad url: " + base + path, null);
            return;
        }
        HttpUrl.Builder builder = url.newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) builder.addQueryParameter(e.getKey(), e.getValue());
        }
        CLIENT.newCall(new Request.Builder().url(builder.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                android.util.Log.w("ViseHttp", call.request().url() + ": " + e);
                deliver(callback, -1, String.valueOf(e.getMessage()), null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try (ResponseBody body = response.body()) {
                    String text = body == null ? "" : body.string();
                    if (response.isSuccessful()) deliver(callback, 0, null, text);
                    else deliver(callback, response.code(), response.message(), null);
                } catch (IOException e) {
                    deliver(callback, -1, String.valueOf(e.getMessage()), null);
                }
            }
        });
    }

    private static void deliver(final ACallback<String> callback, final int code, final String msg, final String data) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (data != null) callback.onSuccess(data);
                else callback.onFail(code, msg);
            }
        });
    }
}
