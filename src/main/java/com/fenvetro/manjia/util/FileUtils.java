/*
 * Copies a file's bytes into a caller-supplied stream, closes streams while only logging close
 * failures, and tests that a file is present and non-empty.
 */
package com.fenvetro.manjia.util;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * 传入一个文件对象和OutputStream，将该文件内容写到流里面
     * @return boolean true成功
     */
    public static boolean writeFile(File file, OutputStream out) {
        // Copies in 1024-byte chunks until read returns -1, and any exception, including a missing
        // file, is logged and becomes false. Only the input stream is closed here, so the caller
        // still owns out.
        BufferedInputStream bufIn = null;
        try {
            byte[] buf = new byte[1024];
            bufIn = new BufferedInputStream(new FileInputStream(file));
            for (int num; (num = bufIn.read(buf)) != -1; ) {
                out.write(buf, 0, num);
            }
            out.flush();

            return true;
        } catch (Exception e) {
            Log.e(TAG, "文件写入失败。", e);
            return false;
        } finally {
            closeQuietly(bufIn);
        }
    }

    /**
     * 关闭流，无异常。
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            Log.e(TAG, "不能关闭。", e);
        }
    }

    /**
     * 文件是否存在，且大小大于0
     */
    public static boolean exists(File file) {
        return !(file == null) && file.exists() && file.length() > 0;
    }
}
