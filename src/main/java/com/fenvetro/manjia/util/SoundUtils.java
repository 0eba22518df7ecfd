/*
 * Plays recorded audio through one shared static MediaPlayer, fetches remote audio into local
 * files, and reads or formats audio durations. playRecordFile acts as a toggle: cur_filePath holds
 * the path it last started, so a second call with the same path stops playback instead of
 * restarting it. Results of downloads and cache lookups reach the caller as Handler messages whose
 * what is DOWNLOAD_SUCCESS or DOWNLOAD_FAILURE. On success the local file path is under the "path"
 * key of the data bundle. All state is static, so every caller shares the one player.
 */
package com.fenvetro.manjia.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fenvetro.manjia.cache.FileCacheManager;
import com.fenvetro.manjia.cache.FileListener;
import com.fenvetro.manjia.listener.MediaPlayerListener;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class SoundUtils {
	private static MediaPlayer mediaPlayer;
	public static final String TAG = "SoundUtils";
	private static String cur_filePath = "";
	private static boolean isPlaying = false;

	/**
	 * Builds a fresh player and wires its listeners. The field is simply overwritten, so callers
	 * release any earlier player before calling this.
	 */
	private static void initMediaPlay(
			final MediaPlayerListener mediaPlayerListener) {
		mediaPlayer = new MediaPlayer();
		mediaPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer mp) {
						try {
							if (mediaPlayerListener != null) {
								mediaPlayerListener.processCompletion(mp);
							}
						} catch (Exception ex) {
							Log.e(TAG, "处理媒体播放完成时发生异常。", ex);
						} finally {
							// This runs even if the listener throws, so the player is released and
							// the toggle path cleared. A later call with the same path then starts
							// playback again.
							mp.release();
							cur_filePath = "";
							isPlaying = false;
						}
					}
				});

		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				try {
					if (mediaPlayerListener != null) {
						mediaPlayerListener.processError(mp, what, extra);
					}
				} catch (Exception ex) {
					Log.e(TAG, "处理媒体播放错误时发生异常。", ex);
				} finally {
					mp.release();
				}

				// Returning false tells MediaPlayer the error was not handled, so it also invokes
				// the completion listener.
				return false;
			}
		});
	}

	/**
	 * 播放声音文件。
	 * 
	 * @param filePath
	 * @param mediaPlayerListener
	 */
	public static void playRecordFile(String filePath,
			final MediaPlayerListener mediaPlayerListener) {
		// When the path matches the one last started, the method reports completion, releases the
		// player and clears the path, so this call stops playback.
		if (cur_filePath.equals(filePath)) {
			if (mediaPlayerListener != null) {
				mediaPlayerListener.processCompletion(mediaPlayer);
			}
			if (mediaPlayer != null) {
				mediaPlayer.release();
				mediaPlayer = null;
			}
			cur_filePath = "";
			return;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		initMediaPlay(mediaPlayerListener);

		try {
			mediaPlayer.setDataSource(filePath);
			mediaPlayer.prepare();
			mediaPlayer.start();
			isPlaying = true;
			// The path is recorded only after start succeeds, so a failed prepare leaves nothing
			// to toggle off.
			cur_filePath = filePath;
		} catch (IOException ex) {
			Log.e(TAG, "", ex);
			if (mediaPlayerListener != null) {
				// An IO failure goes through the same processError callback as player errors, with
				// MEDIA_ERROR_IO as the extra code.
				mediaPlayerListener.processError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
			}
		}
	}

	/**
	 * 停止播放
	 */
	public static void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		isPlaying = false;
	}

	/**
	 * 后台下载文件
	 */
	public static final int DOWNLOAD_FAILURE = -1;
	public static final int DOWNLOAD_SUCCESS = 0;

	/**
	 * Blocks on network and file IO. The file in the external "xmls" folder is downloaded only
	 * when it is missing or empty. Otherwise the existing copy is reported at once.
	 */
	public static void DownloadFromUrl(String downloadUrl, String fileName,
			final Handler handler) {

		try {
			File root = android.os.Environment.getExternalStorageDirectory();

			File dir = new File(root.getAbsolutePath() + "/xmls");

			if (dir.exists() == false) {
				dir.mkdirs();
			}

			File file = new File(dir, fileName);

			if (file.exists() == false || file.length() == 0L) {

				URL url = new URL(downloadUrl);

				long startTime = System.currentTimeMillis();

				Log.d("DownloadManager", "download begining");
				Log.d("DownloadManager", "download url:" + url);
				Log.d("DownloadManager", "downloaded file name:" + fileName);

				/*
				 * Open a connection to that URL.
				 */
				URLConnection ucon = url.openConnection();

				/*
				 * Define InputStreams to read from the URLConnection.
				 */
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);

				/*
				 * Read bytes to the Buffer until there is nothing more to read(-1).
				 */
				ByteArrayBuffer baf = new ByteArrayBuffer(5000);
				int current = 0;
				// Reads one byte at a time into a growable buffer, so the whole response is held
				// in memory before anything is written to disk.
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				FileOutputStream fos = new FileOutputStream(file);

				fos.write(baf.toByteArray());
				fos.flush();
				fos.close();

				Log.d("DownloadManager", "download ready in"
						+ ((System.currentTimeMillis() - startTime) / 1000)
						+ " sec");

			}

			// Sent both after a fresh download and when an existing non-empty file is reused.
			Message msg = new Message();
			Bundle bundle = new Bundle();
			msg.what = DOWNLOAD_SUCCESS;
			msg.setData(bundle);
			bundle.putString("path", file.getAbsolutePath());
			handler.sendMessage(msg);

		} catch (IOException e) {
			Log.d("DownloadManager", "Error: " + e);
			// Failure messages carry no bundle, so there is no "path" to read for
			// DOWNLOAD_FAILURE.
			Message msg = new Message();
			msg.what = DOWNLOAD_FAILURE;
			handler.sendMessage(msg);
		}

	}

	/**
	 * 播放聊天语音
	 * 
	 * @param url
	 * @param handler
	 */
	public static void playChatAudio(String url, final Handler handler) {

		FileCacheManager.getInstance().getFile(url, new FileListener() {

			@Override
			public void onSuccess(File file) {
				Message msg = new Message();
				Bundle bundle = new Bundle();
				msg.what = DOWNLOAD_SUCCESS;
				msg.setData(bundle);
				bundle.putString("path", file.getAbsolutePath());
				handler.sendMessage(msg);
			}

			@Override
			public void onError(Exception ex) {

				Log.d(TAG, "读取失败", ex);
				handler.sendEmptyMessage(DOWNLOAD_FAILURE);
			}
		});

	}

	/**
	 * 获取录音长度
	 * 
	 * @param context
	 * @param audioPath
	 * @return
	 */
	public static long getDuration(Context context,String audioPath){
		// Returns 0 when create returns null or throws, since time then keeps its initial value.
		int time = 0;
		try{
			MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(audioPath)));
			if(player != null){
				time = player.getDuration();
				player.release();
			}
		}catch(Exception e){

		}
		return time;
	}
	/**
	 * 当前录音时长
	 * @param context
	 * @param audioPath
	 * @return
	 */
	public static String getDurationText(Context context,String audioPath){
		// On any failure, including create returning null, the exception is swallowed and "--" is
		// returned.
		String s = "--";
		int time = 0;
		try{
			MediaPlayer player = MediaPlayer.create(context, Uri.fromFile(new File(audioPath)));
			time = player.getDuration();
			player.release();
			s = formatDuration(time);
		}catch(Exception e){

		}
		return s;
	}
	
	/**
	 * Splits milliseconds with integer division. Minutes appear only when non-zero and seconds are
	 * not padded. For example, 125000 ms gives min 2 and sec (125000-120000)/1000 = 5, so "2′5",
	 * while 59999 ms gives "59".
	 */
	private static String formatDuration(int duration) {
		int min = duration / (1000 * 60);
		int sec = (duration-(min*1000*60))/1000;
		StringBuffer sb = new StringBuffer();
		if (min != 0) {
			sb.append(min +"′");
		}
		sb.append(sec);
		return sb.toString();
	}

}
