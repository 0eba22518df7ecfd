/*
 * Reads, compresses and saves JPEG bitmaps. decodeFile first reads only the image size, then
 * decodes with a power-of-two sample size chosen from the requested maximum side; MediaUtils also
 * calls it for thumbnails.
 */
package com.fenvetro.manjia.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
    private static final String TAG = "ImageUtils";
    /** 读入图片的最大边长 */
    private static final int MAX_SIDE = 1280;
    /** 压缩后的最大字节数 */
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * 读取图片文件（过大时缩小采样），读不出时返回null
     */
    public static Bitmap getBitmapForFile(String path) {
        return decodeFile(path, MAX_SIDE);
    }

    static Bitmap decodeFile(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and returns no
        // bitmap.
        decode(path, opts);
        int sample = 1;
        // Doubles the sample while the next halving would still reach maxSide, so a larger image
        // keeps a longest side of at least maxSide: a 5000x3000 image with maxSide 1280 checks
        // 5000/2 = 2500 (sample becomes 2), then 5000/4 = 1250 (stops), and decodes at 2500x1500.
        while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return decode(path, opts);
    }

    private static Bitmap decode(String path, BitmapFactory.Options opts) {
        FileInputStream in = null;
        try {
            in = new FileInputStream(path);
            // Only an IOException from opening the file is caught here; data that cannot be
            // decoded makes decodeStream return null.
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            return null;
        } finally {
            FileUtils.closeQuietly(in);
        }
    }

    /**
     * JPEG 质量逐步降低直到不超过100KB，返回压缩后的图片
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Quality drops by 10 per pass and stops at 10 even if the bytes still exceed 100 KB, so
        // the result can be larger than the limit.
        while (baos.size() > MAX_BYTES && quality > 10) {
            baos.reset();
            quality -= 10;
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        byte[] data = baos.toByteArray();
        // The returned bitmap is a new object decoded from the compressed bytes, so it carries the
        // JPEG loss while the input bitmap is left as it was.
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * 以JPEG保存图片（覆盖已有文件）
     */
    public static void saveBitmap(Bitmap bm, String path) {
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "图片保存失败。", e);
        } finally {
            FileUtils.closeQuietly(out);
        }
    }
}
