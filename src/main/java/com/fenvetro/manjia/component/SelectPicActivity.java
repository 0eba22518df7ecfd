/*
 * Lets the user take a photo or pick an image, copies the chosen image into a file in the app's
 * own folder, and returns that file's absolute path to the caller. onClick starts the camera or
 * the picker. For the camera it stores the output Uri in mCaptureUri, which is saved across
 * recreation because the activity may be destroyed while the camera runs. onActivityResult reads
 * from that Uri, or from the Uri the picker returns, and streams the bytes into the file before
 * finishing with RESULT_OK. A cancel or a missing Uri leaves the activity open with no result set.
 */
package com.fenvetro.manjia.component;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.fenvetro.manjia.R;
import com.fenvetro.manjia.util.FileUtils;
import com.fenvetro.manjia.util.MessageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 选择图片（拍照/从相册选择）。以 startActivityForResult 启动，extra "photoKey" 区分用途；
 * 成功时返回 RESULT_OK，extra "photo_path" = 本地图片文件的绝对路径。
 */
public class SelectPicActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "SelectPicActivity";
    /**
     * The two request codes tell onActivityResult which source to read the image from.
     */
    private static final int TAKE_PHOTO = 1;
    private static final int PICK_PHOTO = 2;
    /**
     * Bundle key under which mCaptureUri survives recreation.
     */
    private static final String KEY_CAPTURE_URI = "capture_uri";

    /** 拍照时相机写入的位置 */
    private Uri mCaptureUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_pic);
        findViewById(R.id.btn_take_photo).setOnClickListener(this);
        findViewById(R.id.btn_pick_photo).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Restores the camera target, so a result that arrives after recreation still knows where
        // the photo was written.
        if (savedInstanceState != null && savedInstanceState.getString(KEY_CAPTURE_URI) != null) {
            mCaptureUri = Uri.parse(savedInstanceState.getString(KEY_CAPTURE_URI));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mCaptureUri != null) {
            outState.putString(KEY_CAPTURE_URI, mCaptureUri.toString());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_photo:
                // 相机写入媒体库的新条目，没有媒体库时写入本应用的文件
                mCaptureUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new ContentValues());
                if (mCaptureUri == null) {
                    // The fallback file is always named capture.jpg, so each new capture
                    // overwrites the previous one.
                    mCaptureUri = Uri.fromFile(new File(getFolder(), "capture.jpg"));
                }
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                capture.putExtra(MediaStore.EXTRA_OUTPUT, mCaptureUri);
                // Lets the camera app write into a content Uri that this app created.
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startForResult(capture, TAKE_PHOTO);
                break;
            case R.id.btn_pick_photo:
                Intent pick = new Intent(Intent.ACTION_PICK);
                pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                try {
                    startActivityForResult(pick, PICK_PHOTO);
                } catch (ActivityNotFoundException e) {
                    // Used when no app handles ACTION_PICK. If GET_CONTENT has no handler either,
                    // startForResult shows a tip instead of crashing.
                    startForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                            .addCategory(Intent.CATEGORY_OPENABLE), PICK_PHOTO);
                }
                break;
            default:
                // Any other click, including the cancel button, closes the screen without setting
                // a result.
                finish();
        }
    }

    private void startForResult(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            MessageUtils.showMessageTip("没有可用的应用");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // 取消拍照时删除为相机建的空条目
            if (requestCode == TAKE_PHOTO && mCaptureUri != null && "content".equals(mCaptureUri.getScheme())) {
                getContentResolver().delete(mCaptureUri, null, null);
            }
            return;
        }
        // For a photo, the returned data is ignored because the camera wrote to mCaptureUri. For a
        // pick, the chosen item's Uri comes back in data.
        Uri uri = requestCode == TAKE_PHOTO ? mCaptureUri : (data == null ? null : data.getData());
        if (uri == null) {
            return;
        }
        // 复制到本应用的文件，调用方可以直接按路径读取
        String key = getIntent().getStringExtra("photoKey");
        // For example, photoKey "avatar" gives avatar.jpg, and no extra gives photo.jpg. An
        // existing file with that name is overwritten.
        File file = new File(getFolder(), (key == null ? "photo" : key) + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            // Copies in 8 KB chunks until read returns -1 at end of stream.
            for (int n; (n = in.read(buf)) != -1; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            Log.e(TAG, "图片读取失败。", e);
            MessageUtils.showMessageTip("图片读取失败");
            return;
        } finally {
            // Runs on success and on failure, so both streams are closed before returning.
            FileUtils.closeQuietly(in);
            FileUtils.closeQuietly(out);
        }
        setResult(RESULT_OK, new Intent().putExtra("photo_path", file.getAbsolutePath()));
        finish();
    }

    private File getFolder() {
        // getExternalFilesDir returns null when external storage is unavailable, so internal cache
        // is used instead.
        File folder = getExternalFilesDir(null);
        if (folder == null) {
            folder = getCacheDir();
        }
        // Creates the folder if needed, so the FileOutputStream and the capture file have a parent
        // directory.
        folder.mkdirs();
        return folder;
    }
}
