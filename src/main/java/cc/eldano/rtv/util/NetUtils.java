/*
 * Wraps connectivity checks and HTTP work for the app. Server calls go through ViseHttp: get hands
 * the raw string on, while getData, used by get3DSrc and getToken, unwraps the BaseResult envelope
 * into a typed bean or an onFail. File and cover downloads share DOWNLOAD_CLIENT, so cancleConnet
 * stops whatever that client has queued or running. Their outcomes reach DownLoadCallback or
 * LoadBitmapCallback, and failures and cover results go to the main thread through post.
 */
package cc.eldano.rtv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vise.xsnow.http.ViseHttp;
import com.vise.xsnow.http.callback.ACallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import cc.eldano.utils.LogUtils;
import cc.eldano.utils.WebConfig;
import cc.eldano.utils.beans.BaseResult;
import cc.eldano.utils.beans.LoginData;
import cc.eldano.utils.beans.Source3DBean;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 网络状态与请求。接口请求经 ViseHttp，结果回调在主线程；文件下载用单独的 OkHttpClient，可被 cancleConnet 取消。
 */
public class NetUtils {

    /**
     * Being private, this client carries only this class's two download paths, so cancelAll on its
     * dispatcher reaches every download and cover fetch and nothing else.
     */
    private static final OkHttpClient DOWNLOAD_CLIENT = new OkHttpClient();

    /**
     * Returns null when the connectivity service is unavailable or no network is active; both
     * callers treat null as a no.
     */
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    /** 是否有可用网络 */
    public static boolean checkNetWork(Context context) {
        NetworkInfo info = activeNetwork(context);
        // A network can be active yet not connected (for example still connecting), and that
        // counts as unavailable here.
        return info != null && info.isConnected();
    }

    /** 当前网络是否为移动网络 */
    public static boolean isMobile(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Only TYPE_MOBILE counts, so Wi-Fi, Ethernet or no network all give false; the connection
        // state is not checked.
        return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** GET 服务器接口，返回原始结果字符串 */
    public static void get(String path, Map<String, String> params, ACallback<String> callback) {
        ViseHttp.get(path, params, callback);
    }

    /** 获取 U3D 资源信息 */
    public static void get3DSrc(String isbn, ACallback<Source3DBean> callback) {
        // Sends the ISBN as the only request parameter, named isbn; the envelope's data is parsed
        // as Source3DBean.
        getData(WebConfig.URL_GET_3D_ISBN, Collections.singletonMap("isbn", isbn), Source3DBean.class, callback);
    }

    /** 获取登录 token */
    public static void getToken(ACallback<LoginData> callback, String tag) {
        // The tag only goes into the log line; it is not sent to the server.
        LogUtils.i("getToken：" + tag);
        // No parameters are passed (a null map).
        getData(WebConfig.URL_LOGIN, null, LoginData.class, callback);
    }

    /** 解析 {"code":1000,"data":…}，code 不为 1000 时回调 onFail */
    private static <T> void getData(String path, Map<String, String> params, final Class<T> type, final ACallback<T> callback) {
        ViseHttp.get(path, params, new ACallback<String>() {
            @Override
            public void onSuccess(String json) {
                BaseResult<T> result;
                try {
                    // getParameterized builds the type BaseResult<type> at run time; with the raw
                    // class, erasure would leave data as a generic map instead of the requested
                    // bean.
                    result = new Gson().fromJson(json, TypeToken.getParameterized(BaseResult.class, type).getType());
                } catch (Exception e) {
                    // Malformed JSON, or data whose shape doesn't fit type, is reported as code -1
                    // with the parser's message, and nothing else is called.
                    callback.onFail(-1, "bad result: " + e.getMessage());
                    return;
                }
                // Gson returns null for an empty body, which gives code -1 and "empty result". Any
                // other code except 1000 forwards the server's code and msg, including 0 when the
                // field is absent; e.g. {"code":2001,"msg":"x"} yields onFail(2001, "x").
                if (result == null || result.getCode() != 1000) {
                    callback.onFail(result == null ? -1 : result.getCode(), result == null ? "empty result" : result.getMsg());
                } else {
                    // data can still be null here if the server sent none.
                    callback.onSuccess(result.getData());
                }
            }

            @Override
            public void onFail(int errCode, String errMsg) {
                // Transport errors from ViseHttp pass through unchanged.
                callback.onFail(errCode, errMsg);
            }
        });
    }

    private static void post(Runnable runnable) {
        // A new Handler on the main looper per call, so the runnable runs later on the main thread
        // even when the caller is already on it.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void postFailed(final DownLoadCallback callback, final String isbn, final int code, final String message) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(isbn, code, message);
            }
        });
    }

    /**
     * 下载文件到 dirPath/&lt;url 中的文件名&gt;。onStart、onProgress(0..100)、onFinish(文件路径) 在下载线程回调；
     * onFailed 在主线程回调（code 0 为网络异常，否则为 HTTP 状态码），失败时删除未下完的文件。
     */
    public static void download(final String isbn, String url, final String dirPath, final DownLoadCallback callback) {
        LogUtils.i("下载：" + url);
        Request request;
        try {
            // Request.Builder.url throws on a malformed or non-HTTP URL; that is reported on the
            // main thread as code 0 instead of reaching the caller.
            request = new Request.Builder().url(url).build();
        } catch (Exception e) {
            postFailed(callback, isbn, 0, e.getMessage());
            return;
        }
        DOWNLOAD_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Also reached when cancleConnet cancels the call before a response arrives, so a
                // cancellation shows up as failure code 0.
                postFailed(callback, isbn, 0, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                List<String> segments = call.request().url().pathSegments();
                // The file name is the URL's last path segment, and the query is ignored; e.g. a
                // path /a/b.zip with any query string saves to dirPath/b.zip.
                File file = new File(dirPath, segments.get(segments.size() - 1));
                // try-with-resources closes the body, and so releases the connection, on every
                // exit path including the early return.
                try (ResponseBody body = response.body()) {
                    // A non-2xx status reports the HTTP code and reason before any file is opened,
                    // so there is nothing to delete.
                    if (!response.isSuccessful()) {
                        postFailed(callback, isbn, response.code(), response.message());
                        return;
                    }
                    // contentLength is -1 when the server sends no length; onStart receives it
                    // unchanged.
                    long total = body.contentLength();
                    callback.onStart(isbn, total);
                    // If the directory can't be created, FileOutputStream throws an IOException,
                    // which the catch below handles.
                    file.getParentFile().mkdirs();
                    InputStream in = body.byteStream();
                    byte[] buffer = new byte[64 * 1024];
                    long current = 0;
                    int len, last = -1;
                    try (OutputStream out = new FileOutputStream(file)) {
                        while ((len = in.read(buffer)) != -1) {
                            out.write(buffer, 0, len);
                            current += len;
                            // Percent of the known length; with an unknown or zero length it stays
                            // 0. E.g. total 2,000,000 and current 655,360 give 65,536,000 /
                            // 2,000,000 = 32.
                            int progress = total > 0 ? (int) (current * 100 / total) : 0;
                            // Reports only when the percent changes and is below 100, so each
                            // value arrives at most once. 100 is left for the explicit call after
                            // the loop, which runs only once the whole stream has been written.
                            if (progress != last && progress < 100) callback.onProgress(isbn, last = progress);
                        }
                    }
                    callback.onProgress(isbn, 100);
                } catch (IOException e) {
                    // Any read or write error, including one caused by cancleConnet mid-stream,
                    // removes the partial file before code 0 is reported.
                    file.delete();
                    postFailed(callback, isbn, 0, e.getMessage());
                    return;
                }
                // Reached only after the stream was fully written and 100 was reported; it runs on
                // the OkHttp worker thread.
                callback.onFinish(file.getPath());
            }
        });
    }

    /** 加载封面：优先用 facePath/&lt;isbn&gt;.jpg 缓存，否则下载并缓存；回调在主线程 */
    public static void downloadStartPage(final String isbn, final String url, final String facePath, final LoadBitmapCallback callback) {
        // A plain thread runs the blocking execute call, so the caller is not held up.
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(facePath, isbn + ".jpg");
                // A cached file that fails to decode leaves bitmap null and gets replaced by a
                // fresh download.
                Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
                String error = null;
                if (bitmap == null) {
                    try (Response response = DOWNLOAD_CLIENT.newCall(new Request.Builder().url(url).build()).execute()) {
                        // A non-2xx status becomes an IOException so that it shares the single
                        // error path.
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        byte[] bytes = response.body().bytes();
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        // The bytes are cached only after they decode as an image, so a bad
                        // response never overwrites the cache.
                        if (bitmap == null) throw new IOException("not an image: " + url);
                        file.getParentFile().mkdirs();
                        try (OutputStream out = new FileOutputStream(file)) {
                            // Writes the downloaded bytes as received, not a re-encoded bitmap.
                            out.write(bytes);
                        }
                    } catch (Exception e) {
                        // Catches every failure, from a bad URL to a failed write, and
                        // String.valueOf turns a null message into "null". If only the cache write
                        // fails, bitmap is already set, so onLoad still runs.
                        error = String.valueOf(e.getMessage());
                    }
                }
                final Bitmap result = bitmap;
                final String message = error;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) callback.onLoad(result);
                        else callback.onFailed(message);
                    }
                });
            }
        }).start();
    }

    /** 取消所有正在进行的下载 */
    public static void cancleConnet() {
        // Cancels queued and running calls on the download client, including a cover fetch in
        // progress; their callers then receive their failure callbacks.
        DOWNLOAD_CLIENT.dispatcher().cancelAll();
    }

    /** 下载回调，按需覆写 */
    public static abstract class DownLoadCallback {
        public void onStart(String isbn, long contentLength) {
        }

        public void onProgress(String isbn, int progress) {
        }

        public void onFinish(String filePath) {
        }

        public void onFailed(String isbn, int code, String message) {
        }

        public void onUpdate(boolean needUpdate) {
        }
    }

    /**
     * downloadStartPage calls exactly one of these per request, on the main thread.
     */
    public interface LoadBitmapCallback {
        void onLoad(Bitmap bitmap);

        void onFailed(String message);
    }
}
