/*
 * Keeps downloaded or copied files on disk with a size limit, tracked by file name in an
 * access-ordered map together with a running byte total. On construction it rebuilds the map from
 * the files on disk, oldest modification time first. Each write goes to a .tmp file first and is
 * then renamed into place. After a write, the least recently used files are deleted until the
 * total fits. The public methods that touch the map or the total are synchronized, and the private
 * helpers are only called from them.
 */
package com.fenvetro.manjia.cache;

import android.content.Context;
import android.util.Log;

import com.fenvetro.manjia.util.FileUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 文件磁盘缓存：<cache dir>/<uniqueName> 下每个 url 一个文件（文件名 = StringUtils.encodeCacheKey(url)），
 * 总大小超过 maxSize 时删除最久未使用的文件。
 */
public class DiskLruFileCache {
    private static final String TAG = "DiskLruFileCache";

    private final File mCacheFolder;
    /**
     * Compared against mSize after each write; as an int, the constructor argument limits the size
     * to about 2 GB.
     */
    private final long mMaxSize;
    /**
     * Always meant to equal the sum of the lengths in mEntries; write, remove, trimToSize and
     * clearCache all keep the two in step.
     */
    private long mSize;
    /** 文件名 → 大小，按访问顺序排列（最久未使用的在前） */
    private final LinkedHashMap<String, Long> mEntries = new LinkedHashMap<String, Long>(16, 0.75f, true);

    public DiskLruFileCache(Context ctx, String uniqueName, int diskCacheSize) {
        mCacheFolder = new File(ctx.getCacheDir(), uniqueName);
        // The directory is created up front; write calls mkdirs again in case it was removed
        // later.
        mCacheFolder.mkdirs();
        mMaxSize = diskCacheSize;
        // 已有文件按修改时间恢复使用顺序
        File[] files = mCacheFolder.listFiles();
        if (files != null) {
            // Sorting oldest first makes the order in which entries are put match
            // least-recently-used order.
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            for (File f : files) {
                // A leftover .tmp file comes from a write that never finished, so it is deleted
                // rather than counted.
                if (f.getName().endsWith(".tmp")) {
                    f.delete();
                } else {
                    // Existing files are only counted here; if they already exceed the limit, the
                    // cache is trimmed on the next write.
                    mEntries.put(f.getName(), f.length());
                    mSize += f.length();
                }
            }
        }
    }

    /**
     * 缓存中的文件，没有时返回null
     */
    public synchronized File getFile(String url) {
        String key = StringUtils.encodeCacheKey(url);
        File file = new File(mCacheFolder, key);
        // get() also marks the entry as just used. If the entry exists but the file is gone,
        // remove corrects the total; for a key that is not tracked, remove does nothing.
        if (mEntries.get(key) == null || !file.exists()) {
            remove(key);
            return null;
        }
        // The new modification time keeps this use in effect for the ordering rebuilt in the
        // constructor.
        file.setLastModified(System.currentTimeMillis());
        return file;
    }

    public void putFile(String url, byte[] data) {
        write(url, null, data);
    }

    /**
     * 复制文件到缓存（原文件之后可以删除）
     */
    public void putFile(String url, File file) {
        write(url, file, null);
    }

    private synchronized void write(String url, File src, byte[] data) {
        String key = StringUtils.encodeCacheKey(url);
        // Writing to a temporary name means a reader of the final name never sees a partial file.
        File tmp = new File(mCacheFolder, key + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            mCacheFolder.mkdirs();
            out = new FileOutputStream(tmp);
            if (data != null) {
                out.write(data);
            } else {
                in = new FileInputStream(src);
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) != -1; ) {
                    out.write(buf, 0, n);
                }
            }
            // The stream is closed before the rename so all data is on disk, and it is set to null
            // so the finally block does not close it again.
            out.close();
            out = null;
            // The old entry is removed first, which deletes its file and subtracts its size,
            // because renameTo is not required to replace an existing file. If the rename then
            // fails, the old version stays deleted.
            remove(key);
            File file = new File(mCacheFolder, key);
            if (!tmp.renameTo(file)) {
                throw new IOException("rename failed: " + file);
            }
            mEntries.put(key, file.length());
            mSize += file.length();
            // The new file is last in access order, so it is only evicted if it alone exceeds the
            // limit. For example, with a 50 MB limit a 60 MB file is written, every older file is
            // deleted, and then the new one is too.
            trimToSize();
        } catch (IOException e) {
            Log.e(TAG, "缓存文件写入失败。", e);
            // On failure the partial temporary file is removed.
            tmp.delete();
        } finally {
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
    }

    public synchronized boolean containsKey(String key) {
        // Takes a URL like the other methods and encodes it. containsKey on the map does not count
        // as a use, so the LRU order does not change.
        String name = StringUtils.encodeCacheKey(key);
        return mEntries.containsKey(name) && new File(mCacheFolder, name).exists();
    }

    public File getCacheFolder() {
        return mCacheFolder;
    }

    public synchronized long size() {
        return mSize;
    }

    public synchronized void clearCache() {
        // Only tracked files are deleted; any untracked file in the folder stays.
        for (String key : mEntries.keySet()) {
            new File(mCacheFolder, key).delete();
        }
        mEntries.clear();
        mSize = 0;
    }

    /**
     * Not synchronized itself; safe only because getFile and write, which call it, are
     * synchronized.
     */
    private void remove(String key) {
        Long len = mEntries.remove(key);
        if (len != null) {
            mSize -= len;
            new File(mCacheFolder, key).delete();
        }
    }

    private void trimToSize() {
        // The iteration starts with the least recently used entry. For example, with a 50 MB
        // limit, a 55 MB total and oldest entries of 3 MB and 4 MB, both are removed and 48 MB
        // remains.
        Iterator<Map.Entry<String, Long>> it = mEntries.entrySet().iterator();
        while (mSize > mMaxSize && it.hasNext()) {
            Map.Entry<String, Long> e = it.next();
            mSize -= e.getValue();
            new File(mCacheFolder, e.getKey()).delete();
            it.remove();
        }
    }
}
