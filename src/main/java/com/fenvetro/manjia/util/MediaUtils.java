/*
 * Rotates bitmaps to match the EXIF orientation of their source file and builds small thumbnails.
 * compressThumbnail decodes through ImageUtils.decodeFile with a 200 px side, scales the result
 * down so its longest side is at most 200, then applies the same EXIF rotation.
 */
package com.fenvetro.manjia.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.IOException;

public class MediaUtils {
    private static final String TAG = "MediaUtils";
    /** 缩略图最大边长 */
    private static final int THUMBNAIL_SIDE = 200;

    /**
     * 按原图文件的EXIF方向旋转图片
     */
    public static Bitmap adjustDegree(String path, Bitmap bm) {
        int degree = 0;
        try {
            // Only the three pure rotations are handled; any other orientation value, or a failed
            // read, leaves degree at 0 and returns the bitmap unchanged.
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            Log.e(TAG, "读取图片方向失败。", e);
        }
        if (degree == 0 || bm == null) {
            return bm;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * 图片文件的缩略图（最大边长200px，已按方向旋转）
     */
    public static Bitmap compressThumbnail(String path) {
        Bitmap bm = ImageUtils.decodeFile(path, THUMBNAIL_SIDE);
        if (bm == null) {
            return null;
        }
        // Example: a decoded 400x300 bitmap gives scale 0.5 and becomes 200x150, while one already
        // within 200 px gives scale 1 and is kept as is.
        float scale = Math.min(1f, (float) THUMBNAIL_SIDE / Math.max(bm.getWidth(), bm.getHeight()));
        if (scale < 1f) {
            bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * scale)),
                    Math.max(1, Math.round(bm.getHeight() * scale)), true);
        }
        return adjustDegree(path, bm);
    }
}
