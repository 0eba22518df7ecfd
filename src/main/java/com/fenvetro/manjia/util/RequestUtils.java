/*
 * Routes the app's HTTP traffic through a single Volley queue: form and multipart POSTs whose
 * UTF-8 text replies go to a BaseResponseListener, plus image loading into ImageViews.
 * getRequestQueue lazily creates the queue and the ImageLoader together, and rebuilds both when
 * BaseApplication.getInstance returns a different object than the one they were built for. Every
 * POST passes through add, which sets a 15-second timeout, no retries and no caching. showImage
 * remembers the pending load per ImageView so a newer call can cancel the older one.
 */
package com.fenvetro.manjia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.ConfigURL;
import com.fenvetro.manjia.cache.ImageCacheManager;
import com.fenvetro.manjia.net.BaseResponseListener;
import com.fenvetro.manjia.net.ImageResponseListener;
import com.fenvetro.manjia.net.RequestDto;
import com.fenvetro.manjia.requestdto.UploadFileRequestDto;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 网络请求（Volley）.
 */
public class RequestUtils {

    private static final String TAG = "RequestUtils";

    // 超时（毫秒）；POST不自动重发
    private static final int TIMEOUT = 15000;

    /**
     * The application the current queue was built for, compared by identity to detect a new
     * application instance.
     */
    private static BaseApplication queueOwner;
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    /**
     * Weak keys let entries for views that are no longer referenced elsewhere drop out without
     * explicit removal.
     */
    private static final Map<ImageView, ImageLoader.ImageContainer> imageRequests = new WeakHashMap<ImageView, ImageLoader.ImageContainer>();

    private static synchronized RequestQueue getRequestQueue() {
        BaseApplication application = BaseApplication.getInstance();
        // On a change of application the old queue is stopped, then a new queue and a matching
        // ImageLoader replace it together, so both always use the same queue.
        if (queueOwner != application) {
            if (requestQueue != null) {
                requestQueue.stop();
            }
            queueOwner = application;
            requestQueue = Volley.newRequestQueue(application);
            imageLoader = new ImageLoader(requestQueue, ImageCacheManager.getInstance());
        }
        return requestQueue;
    }

    private static void add(Request<?> request, BaseResponseListener<?> listener) {
        listener.setRequestUrl(request.getUrl());
        request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT, 0, 1f));
        // Keeps responses out of Volley's cache, so each call reaches the server.
        request.setShouldCache(false);
        getRequestQueue().add(request);
    }

    /**
     * 表单POST请求，应答交给listener.
     */
    public static void sendRequest(String url, RequestDto dto, BaseResponseListener<?> listener) {
        final Map<String, String> params = dto.toMap();
        // The listener is passed as both the success and the error listener, so it must implement
        // both Volley listener interfaces.
        add(new StringRequest(Request.Method.POST, ConfigURL.toServerUrl(url), listener, listener) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                // Decodes the body as UTF-8 whatever charset the response headers declare.
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }
        }, listener);
    }

    /**
     * 带文件的multipart请求：文字参数来自dto，文件参数来自files.
     */
    public static void sendRequest(String url, RequestDto dto, UploadFileRequestDto files, final BaseResponseListener<?> listener) {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        ContentType text = ContentType.create("text/plain", StandardCharsets.UTF_8);
        for (Map.Entry<String, String> entry : dto.toMap().entrySet()) {
            builder.addTextBody(entry.getKey(), entry.getValue(), text);
        }
        for (Map.Entry<String, File> entry : files.toMap().entrySet()) {
            builder.addBinaryBody(entry.getKey(), entry.getValue());
        }
        // Built once so that getBodyContentType and getBody report the same multipart boundary.
        final HttpEntity entity = builder.build();
        add(new Request<String>(Request.Method.POST, ConfigURL.toServerUrl(url), listener) {
            @Override
            public String getBodyContentType() {
                return entity.getContentType().getValue();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try {
                    entity.writeTo(out);
                } catch (IOException e) {
                    // Volley's getBody may only throw AuthFailureError, so a write failure is
                    // wrapped in one.
                    throw new AuthFailureError(e.getMessage(), e);
                }
                return out.toByteArray();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return Response.success(new String(response.data, StandardCharsets.UTF_8),
                        HttpHeaderParser.parseCacheHeaders(response));
            }

            @Override
            protected void deliverResponse(String response) {
                // Request leaves deliverResponse abstract, so success is forwarded to the listener
                // here; errors go to the listener given to the constructor.
                listener.onResponse(response);
            }
        }, listener);
    }

    public static void showImage(ImageView iv, String url) {
        showImage(iv, url, 0);
    }

    /**
     * 显示网络图片；地址为空时显示defaultResId（为0时不变）.
     */
    public static void showImage(ImageView iv, String url, int defaultResId) {
        // Cancels any load still pending for this view, so a reused view cannot later show an
        // image meant for an older URL.
        ImageLoader.ImageContainer previous = imageRequests.remove(iv);
        if (previous != null) {
            previous.cancelRequest();
        }
        if (StringUtils.isBlank(url)) {
            if (defaultResId != 0) {
                iv.setImageResource(defaultResId);
            }
            return;
        }
        // Called for its side effect of making sure imageLoader exists and belongs to the current
        // application.
        getRequestQueue();
        // The default resource serves as both the loading and the error image.
        imageRequests.put(iv, imageLoader.get(url, ImageLoader.getImageListener(iv, defaultResId, defaultResId)));
    }

    /**
     * 取得网络图片，结果交给listener.
     */
    public static void getRemoteImage(String url, Bitmap.Config config, ImageResponseListener listener) {
        // This request bypasses add, so it keeps Volley's default retry and cache settings and the
        // listener is not given the URL.
        getRequestQueue().add(new ImageRequest(url, listener, 0, 0,
                config == null ? Bitmap.Config.ARGB_8888 : config, listener));
    }

    /**
     * 同步取得网络图片，失败时为null.
     */
    public static Bitmap getHttpBitmap(String url) {
        try {
            // Runs on the calling thread, so it cannot be used from the main thread; only the
            // connect timeout is set.
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "图片取得失败：" + url, e);
            return null;
        }
    }

    /**
     * 把图片放入缓存，之后showImage(url)显示这张图片.
     */
    public static void putImage(String url, Bitmap bitmap) {
        // Null bitmaps are skipped, so a failed getHttpBitmap result can be passed straight in.
        if (bitmap != null) {
            ImageCacheManager.getInstance().putBitmap(url, bitmap);
        }
    }
}
