/*
 * Serves as Volley's in-memory bitmap cache through a single instance sized to an eighth of the
 * maximum heap and measured in bytes. Keys are normalised by stripping ImageLoader's size prefix,
 * so a bitmap stored under a plain URL is also found for a request with a size prefix.
 */
package com.fenvetro.manjia.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * 图片内存缓存（Volley ImageLoader 用），大小为可用内存的1/8。
 */
public class ImageCacheManager implements ImageLoader.ImageCache {

    private static ImageCacheManager mInstance;
    private final LruCache<String, Bitmap> mMemoryCache;

    /**
     * Synchronized lazy creation means threads calling at the same time still get one instance.
     */
    public static synchronized ImageCacheManager getInstance() {
        if (mInstance == null) {
            mInstance = new ImageCacheManager();
        }
        return mInstance;
    }

    private ImageCacheManager() {
        // For example, a 256 MB heap gives a 32 MB budget. The min guards the cast to int on very
        // large heaps.
        int cacheSize = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts bytes, matching the byte budget set above.
                return bitmap.getByteCount();
            }
        };
    }

    @Override
    public Bitmap getBitmap(String url) {
        return mMemoryCache.get(createKey(url));
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        // Null bitmaps are skipped, because LruCache rejects null values.
        if (bitmap != null) {
            mMemoryCache.put(createKey(url), bitmap);
        }
    }

    /**
     * ImageLoader 的 key 是 "#W<w>#H<h>#S<scaleType>" + url，去掉前缀后与直接 putBitmap(url) 的一致
     */
    private static String createKey(String url) {
        // For example, "#W100#H200#S3" followed by a URL becomes just the URL. The pattern is
        // anchored at the start and accepts one digit for the scale type.
        return url.replaceFirst("^#W\\d+#H\\d+#S\\d", "");
    }
}
