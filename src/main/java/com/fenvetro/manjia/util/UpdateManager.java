/*
 * Downloads an application package to external storage while showing a progress dialog, then opens
 * the system installer. doUpdate either asks the user first or calls downloadPackage directly. The
 * download runs in a TaskManager worker that posts progress, completion, error and cancel codes to
 * mUpdateHandler, which forwards them to mCallback to update or dismiss the dialog. The worker and
 * the handler share mProgress and mIsCanceled. Whatever the outcome, the worker finally finishes
 * the given activity and kills the package's background processes.
 */
package com.fenvetro.manjia.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.config.ApplicationPreferences;
import com.fenvetro.manjia.task.TaskManager;
import com.fenvetro.manjia.ui.AlertDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

public class UpdateManager {

	private ProgressDialog mUpdateProgressDialog;
	/**
	 * cancelUpdate sets this and the download loop reads it after each chunk, from different
	 * threads, hence the atomic type.
	 */
	private AtomicBoolean mIsCanceled = new AtomicBoolean(false);
	/**
	 * The worker writes this and the handler reads it when it handles a progress message, so the
	 * dialog shows the latest value, not the value at send time.
	 */
	private int mProgress;
	private static final String TAG = "UpdateManager";

	private static final int UPDATE_DOWNLOADING = 2;
	private static final int UPDATE_DOWNLOAD_ERROR = 3;
	private static final int UPDATE_DOWNLOAD_COMPLETED = 4;
	private static final int UPDATE_DOWNLOAD_CANCELED = 5;
	private Activity mActivity;
	private String mUpdateURL;
	private String mSaveName;
	private String mSaveFolder;

	private UpdateCallback mCallback;

	public UpdateManager(Activity activity, String updateURL, String saveName) {

		mActivity = activity;
		mUpdateURL = updateURL;
		mSaveName = saveName;
		// The folder is created up front so the download can open its output file there directly.
		mSaveFolder = new File(Environment.getExternalStorageDirectory(), "")
				.getPath() + "/hefumanjia/fmj";
		File saveFolder = new File(mSaveFolder);
		if (!saveFolder.exists()) {
			saveFolder.mkdirs();
		}
		mIsCanceled.set(false);
		// With this default callback, progress updates the dialog only while it is showing.
		// Success dismisses it and opens the installer, failure shows a tip, and cancel does
		// nothing.
		mCallback = new UpdateCallback() {

			@Override
			public void downloadProgressChanged(int progress) {
				if (mUpdateProgressDialog != null
						&& mUpdateProgressDialog.isShowing()) {

					mUpdateProgressDialog.setProgress(progress);
				}
			}

			@Override
			public void downloadCompleted(boolean isSuccess, String errorMsg) {
				if (mUpdateProgressDialog != null
						&& mUpdateProgressDialog.isShowing()) {
					mUpdateProgressDialog.dismiss();
				}

				if (isSuccess) {
					startUpdate();
				} else {
					MessageUtils.showMessageTip(mActivity.getString(R.string.update_error));
				}
			}

			@Override
			public void downloadCanceled() {

			}

		};

	}

	public void doUpdate(boolean isShowDialog, final Activity act) {

		if (isShowDialog) {

			DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only the click whose which equals R.id.tv_right starts the download.
					if (which == R.id.tv_right) {
						// Reset so an earlier cancelUpdate does not stop the new download at once.
						mIsCanceled.set(false);
						downloadPackage(act);
					}
				}
			};
			String updateInfo = ApplicationPreferences
					.getString("update_info");
			String version = ApplicationPreferences
					.getString("version");

			showChoiceMessageDialog(mActivity.getString(R.string.update_title),
					updateInfo, version, onClickListener);

		} else {
			mIsCanceled.set(false);
			downloadPackage(act);
		}

	}

	public void cancelUpdate() {

		mIsCanceled.set(true);
	}

	private void downloadPackage(final Activity act) {

		// Back and outside touches cannot dismiss the dialog. Its max of 100 matches the percent
		// computed in the loop below.
		mUpdateProgressDialog = new ProgressDialog(mActivity);
		mUpdateProgressDialog.setMessage(mActivity
				.getString(R.string.update_progress_message));
		mUpdateProgressDialog.setIndeterminate(false);
		mUpdateProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mUpdateProgressDialog.setProgressPercentFormat(null);
		mUpdateProgressDialog.setProgressNumberFormat("%1d%%");
		mUpdateProgressDialog.setMax(100);
		mUpdateProgressDialog.setProgress(0);
		mUpdateProgressDialog.setCanceledOnTouchOutside(false);

		mUpdateProgressDialog.setCancelable(false);

		mUpdateProgressDialog.show();

		TaskManager.executeSingle(new Runnable() {

			@Override
			public void run() {
				
				URL url;
				HttpURLConnection conn;
				InputStream input = null;
				FileOutputStream outputStream = null;
				int contentLength;
				int numread;
				int count;
				try {
					
					url = new URL(mUpdateURL);
					conn = (HttpURLConnection) url.openConnection();
					conn.connect();

					// 获取文件大小
					contentLength = conn.getContentLength();
					// 创建输入流
					input = conn.getInputStream();
					// A missing name is replaced by a timestamp name stored back in mSaveName, and
					// startUpdate later uses that name to find the same file.
					if (mSaveName == null || mSaveName.isEmpty()) {
						mSaveName = System.currentTimeMillis() + ".apk";
					}
					File apkFile = new File(mSaveFolder, mSaveName);
					if (apkFile.exists()) {
						apkFile.delete();
					}

					outputStream = new FileOutputStream(apkFile);

					count = 0;
					byte buf[] = new byte[512];
					do {

						numread = input.read(buf);
						// read returns -1 at end of stream, and max stops that from lowering the
						// count. For example, 256000 of 1024000 bytes gives 0.25 * 100 = 25. An
						// unknown length (getContentLength returns -1) keeps progress at 0.
						count += Math.max(numread, 0);
						mProgress = contentLength > 0 ? (int) (((float) count / contentLength) * 100) : 0;
						mUpdateHandler.sendMessage(mUpdateHandler
								.obtainMessage(UPDATE_DOWNLOADING));
						// A read of zero or less counts as the end, so the completion code is
						// posted and nothing is written for that read.
						if (numread <= 0) {
							mUpdateHandler
									.sendEmptyMessage(UPDATE_DOWNLOAD_COMPLETED);
							break;
						}
						outputStream.write(buf, 0, numread);
					} while (!mIsCanceled.get());
					// True when the loop stopped because the flag was set, and also when cancel
					// arrived right after the last read.
					if (mIsCanceled.get()) {
						mUpdateHandler
								.sendEmptyMessage(UPDATE_DOWNLOAD_CANCELED);
					}
				} catch (MalformedURLException e) {
					Log.e(TAG, "下载失败", e);
					mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} catch (IOException e) {
					Log.e(TAG, "下载失败", e);
					mUpdateHandler.sendMessage(mUpdateHandler.obtainMessage(
							UPDATE_DOWNLOAD_ERROR, e.getMessage()));
				} finally {
					if (null != outputStream) {
						try {
							outputStream.close();
						} catch (IOException e) {
						}
					}
					if (null != input) {
						try {
							input.close();
						} catch (IOException e) {
						}
					}
					// Runs after success, error or cancel alike.
					ApplicationUtils.finish(act);
					ActivityManager am = (ActivityManager) act
							.getSystemService(Context.ACTIVITY_SERVICE);
					am.killBackgroundProcesses(act.getPackageName());
				}
			}
		});
	}

	/**
	 * Created without a Looper argument, so it binds to the thread that constructs the
	 * UpdateManager, and the callbacks run there rather than on the worker.
	 */
	private Handler mUpdateHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWNLOADING:
				mCallback.downloadProgressChanged(mProgress);
				break;
			case UPDATE_DOWNLOAD_ERROR:
				mCallback.downloadCompleted(false, msg.obj.toString());
				break;
			case UPDATE_DOWNLOAD_COMPLETED:
				mCallback.downloadCompleted(true, "");
				break;
			case UPDATE_DOWNLOAD_CANCELED:
				mCallback.downloadCanceled();
				break;
			}
		}
	};

	private void startUpdate() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The installer is started from the application context, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(mSaveFolder, mSaveName)),
				"application/vnd.android.package-archive");
		mActivity.getApplicationContext().startActivity(intent);
	}

	/**
	 * Sets the host activity window alpha to 0.9, then shows a non-cancelable confirm/cancel
	 * dialog with the update notes and version.
	 */
	public void showChoiceMessageDialog(String title, String message,
			String message2, android.content.DialogInterface.OnClickListener onClickListener) {
		AlertDialogFragment dialog = new AlertDialogFragment();
		dialog.setTitle(title).setMessage(message).setMessage2(message2)
				.setOnButtonClickListener(onClickListener).setCanCancel(false);
		dialog.setButtons(mActivity.getString(R.string.confirm),
				mActivity.getString(R.string.cancel));
		Window w = mActivity.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.alpha = 0.9f;
		w.setAttributes(lp);
		dialog.show(mActivity.getFragmentManager(), "");
	}

	/**
	 * Receives download events on the handler's thread. For errors, downloadCompleted gets false
	 * plus the exception message, and for a normal end it gets true with an empty string.
	 */
	public static interface UpdateCallback {

		void downloadProgressChanged(int progress);

		void downloadCompleted(boolean isSuccess, String errorMsg);

		void downloadCanceled();

	}

}
