/*
 * A single shared instance, created lazily, wraps a DiskLruFileCache that init must set up before
 * any other call. getFile checks the disk cache for the URL first and reports a hit to the
 * listener. On a miss it downloads the whole response into memory, stores the bytes under the URL,
 * then reads the cached file back and reports either success or an error. Callbacks run
 * synchronously on the calling thread, so the download runs there too.
 */
package com.fenvetro.manjia.cache;

import android.content.Context;
import android.util.Log;

import com.fenvetro.manjia.util.FileUtils;
import com.fenvetro.manjia.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class FileCacheManager {

	private static final String TAG = "FileCacheManager";
	
	private DiskLruFileCache mDiskLruFileCache;
	private static FileCacheManager mInstance;

	public static FileCacheManager getInstance() {
		if(mInstance == null) {
			mInstance = new FileCacheManager();
		}
		return mInstance;
	}
	
	/**
	 * Each call replaces the cache object held by the shared instance.
	 */
	public void init(Context appContext, String uniqueName, int diskCacheSize) {
		mDiskLruFileCache = new DiskLruFileCache(appContext, uniqueName, diskCacheSize);
	}
	
	public void getFile(final String paramUrl,final FileListener fileListener) {
		try {
			Log.d(TAG,"GET URL = " + paramUrl);
			File file = mDiskLruFileCache.getFile(paramUrl);

			if (file != null) {
				if (fileListener != null)
					fileListener.onSuccess(file);
			} else {
				BufferedInputStream bis = null;
				try {
					Log.d(TAG,"REQUEST URL = " + paramUrl);
					URL url = new URL(paramUrl);
					URLConnection ucon = url.openConnection();
					InputStream is = ucon.getInputStream();
					bis = new BufferedInputStream(is);
					
					// 5000 is only the starting capacity; the buffer grows as bytes are appended.
					ByteArrayBuffer baf = new ByteArrayBuffer(5000);
			        int current = 0;
			        while ((current = bis.read()) != -1) {
			            baf.append((byte) current);
			        }
			        mDiskLruFileCache.putFile(paramUrl, baf.toByteArray());
				} catch (Exception e) {
					if (fileListener != null)
						fileListener.onError(e);
					// After a failed download the listener gets the exception and the re-read is
					// skipped; the finally block still closes the stream.
					return;
				} finally {
					FileUtils.closeQuietly(bis);
				}
				// The file is read back from the cache, so the listener receives the stored file
				// rather than the raw bytes.
				file = mDiskLruFileCache.getFile(paramUrl);
				if (file != null) {
					if (fileListener != null)
						fileListener.onSuccess(file);
				} else {
					if (fileListener != null)
						fileListener.onError(new Exception("错误缓存。"));
				}
			}
		} catch (NullPointerException e) {
			// 仅缓存未初始化时改报；其它（如监听器抛出的）原样抛出
			if (mDiskLruFileCache != null) throw e;
			Log.e(TAG,e.getMessage(),e);
			throw new IllegalStateException("Disk Cache Not initialized");
		}
	}
	
	public void putFile(String url, File file) {
		if (!StringUtils.isBlank(url) && file != null) {
			try {
				mDiskLruFileCache.putFile(url, file);
			} catch (NullPointerException e) {
				Log.e(TAG,e.getMessage(),e);
				throw new IllegalStateException("Disk Cache Not initialized");
			}
		}
	}
	
	public boolean containsKey(String key) {
		return mDiskLruFileCache.containsKey(key);
	}

	private String createKey(String url) {
		return StringUtils.encodeCacheKey(url);
	}

	/**
	 * Returns the folder on the filesystem containing the file.
	 */
	public File getCacheFolder() {
		return mDiskLruFileCache.getCacheFolder();
	}
	
	public long size() {
		return mDiskLruFileCache.size();
	}

	/**
	 * 清空缓存
	 * 
	 */
	public void clearCache() {
		mDiskLruFileCache.clearCache();
	}

}
