/*
 * Background worker that drains a queue of chat message IDs and sends each one over XMPP. For each
 * ID it loads the ChatMessage. If the state is 3, it first uploads the local file, recompressing
 * images and timing voice clips, and stores the returned file reference through
 * updateChatMessageStatus before asking XMPPConnectionManager to send. Each outcome is written
 * back to the message and reported to the registered listeners. The loop ends once setStop(true)
 * is seen and clears its listeners on exit.
 */
package com.fenvetro.manjia.xmpp;

import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.fenvetro.manjia.BaseApplication;
import com.fenvetro.manjia.BuildConfig;
import com.fenvetro.manjia.ConfigURL;
import com.fenvetro.manjia.cache.FileCacheManager;
import com.fenvetro.manjia.cache.ImageCacheManager;
import com.fenvetro.manjia.chat.model.ChatMessage;
import com.fenvetro.manjia.config.UserInfo;
import com.fenvetro.manjia.model.BaseModel;
import com.fenvetro.manjia.util.GsonUtils;
import com.fenvetro.manjia.util.ImageUtils;
import com.fenvetro.manjia.util.MediaUtils;
import com.fenvetro.manjia.util.SoundUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.jivesoftware.smack.SmackException;

public class ChatMessageSender implements Runnable {

    private static final String TAG = "ChatMessageSender";

    /**
     * 发送消息队列。
     */
    private BlockingQueue<Long> messageQueue;

    /**
     * 发送停止标识。
     */
    private boolean stop = false;

    /**
     * 发送监听器列表。
     */
    private List<ChatMessageSendListener> sendListeners = new CopyOnWriteArrayList<ChatMessageSendListener>();

    /**
     * Every compressed image is written to the same temp.jpg in this folder, overwriting the
     * previous one.
     */
    private String PHOTO_FOLDER = new File(Environment.getExternalStorageDirectory(), "").getPath() + "/hefumanjia/hefuImages/";

    public ChatMessageSender(BlockingQueue<Long> messageQueue) {
        this.messageQueue = messageQueue;
    }

    /**
     * 添加发送监听器。
     *
     * @param sendListener
     */
    public void addSendListener(ChatMessageSendListener sendListener) {
        // Null and duplicate listeners are ignored, so a listener added twice is still called once
        // per event.
        if (sendListener != null && !sendListeners.contains(sendListener)) {
            sendListeners.add(sendListener);
        }
    }

    /**
     * 删除发送监听器。
     *
     * @param sendListener
     */
    public void removeSendListener(ChatMessageSendListener sendListener) {
        sendListeners.remove(sendListener);
    }

    /**
     * 通知发送成功。
     *
     * @param messageId
     */
    public void notifySendSuccess(Long messageId) {
        // Runs on the sender thread; screens add and remove listeners on the UI thread meanwhile,
        // so the list is copy-on-write.
        for (ChatMessageSendListener sendListener : sendListeners) {
            sendListener.onSuccess(messageId);
        }
    }

    /**
     * 通知发送失败。
     *
     * @param messageId
     * @param e
     */
    public void notifySendFailure(Long messageId, Exception e) {
        for (ChatMessageSendListener sendListener : sendListeners) {
            sendListener.onFailure(messageId, e);
        }
    }

    /**
     * Synchronized so a stop flag set from another thread is seen by the run loop.
     */
    public synchronized void setStop(boolean stop) {
        this.stop = stop;
    }

    public synchronized boolean isStop() {
        return stop;
    }

    @Override
    public void run() {
        Log.d(TAG, "开始。");
        // With a null queue the loop never runs and the thread ends at once.
        while (!isStop() && messageQueue != null) {
            try {
                // A timed poll rather than a blocking take, so the loop rechecks isStop at least
                // every 2 seconds even when the queue stays empty. A null result just loops again.
                Long messageId = messageQueue.poll(2, TimeUnit.SECONDS);
                if (messageId != null) {
                    if (BuildConfig.DEBUG) {
                        Log.d(TAG, "消息发送中 [ Message ID = " + messageId + "]");
                    }

                    ChatMessage chatMessage = null;
                    try {
                        chatMessage = ChatMessage
                                .getChatMessageById(messageId);
                        // Only messages in state 3 go through the upload branch; any other state
                        // is sent directly. If the row is missing, no upload happens but the XMPP
                        // send below is still attempted with the ID.
                        if (chatMessage != null
                                && 3 == chatMessage
                                .getState()) {
                            // 待发送消息中，需要处理文件
                            String filePath = chatMessage.getLocalFilePath();
                            String voiceDuration = "";
                            Log.d(TAG, "Upload File = " + filePath);
                            File file = new File(filePath);
                            // A missing or empty file raises FileNotFoundException. The catch
                            // below turns that into state 4 and a failure callback.
                            if (!file.exists() || file.length() <= 0) {
                                throw new FileNotFoundException(chatMessage.getLocalFilePath());
                            }
                            // For images, the original is decoded, compressed, rotated using the
                            // original file and saved as temp.jpg. filePath then points at that
                            // copy, so the compressed image is what gets uploaded and the source
                            // file is left unchanged.
                            if (chatMessage.getType() == 2) {
                                //压缩图片
                                File photoFolder = new File(PHOTO_FOLDER);
                                if (!photoFolder.exists()) {
                                    photoFolder.mkdirs();
                                }
                                filePath = PHOTO_FOLDER + "temp.jpg";
                                Bitmap bitmap = ImageUtils.getBitmapForFile(chatMessage.getLocalFilePath());
                                bitmap = ImageUtils.compressImage(bitmap);
                                /*调整图片旋转角度*/
                                bitmap = MediaUtils.adjustDegree(chatMessage.getLocalFilePath(), bitmap);
                                ImageUtils.saveBitmap(bitmap, filePath);
                            } else if (chatMessage.getType() == 3) {
                                //语音
                                voiceDuration = SoundUtils.getDurationText(BaseApplication.getInstance().getApplicationContext(),
                                        filePath);
                            }
                            // Voice clips carry a duration text computed from the file; other
                            // types keep an empty string. The upload's returned data is stored
                            // with state 0 before the XMPP send.
                            String fileUrl = uploadFile(filePath, chatMessage.getType());
                            ChatMessage.updateChatMessageStatus(messageId,
                                    0, chatMessage.getType(), fileUrl, voiceDuration);
                        }
                        XMPPConnectionManager.getInstance().sendMessage(
                                messageId);
                        // State 1 is written only after sendMessage returns without throwing, and
                        // listeners hear of success after that.
                        ChatMessage.updateChatMessage(messageId, true,
                                1);
                        notifySendSuccess(messageId);
                        if (BuildConfig.DEBUG) {
                            Log.d(TAG, "消息发送成功。[ Message ID = " + messageId + "]");
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "消息发送失败。[ Message ID = " + messageId + "]", e);
                        // A lost connection triggers a reconnect, but the message is not queued
                        // again; it is still marked failed below.
                        if (e instanceof SmackException.NotConnectedException) {
                            // 断开连接时处理
                            XMPPConnectionManager.getInstance().reconnect();
                        }
                        // If loading the row threw, nothing is written, but listeners are still
                        // told of the failure.
                        if (chatMessage != null) {
                            // This checks the state loaded before any update. So an upload message
                            // whose upload succeeded but whose send failed still gets 4, while a
                            // plain message gets 2.
                            if (3 == chatMessage.getState()) {
                                ChatMessage.updateChatMessage(messageId, true, 4);
                            } else {
                                ChatMessage.updateChatMessage(messageId, true, 2);
                            }
                        }
                        notifySendFailure(messageId, e);
                    }
                }
            } catch (InterruptedException e) {
                // An interrupted poll is only logged and the loop continues; only the stop flag or
                // a null queue ends it.
                Log.e(TAG, "消息队列中没有消息。", e);
            }
        }
        // Clearing here means a sender started later by init inherits no listeners.
        sendListeners.clear();
        Log.d(TAG, "结束。");
    }

    /**
     * Blocking network call, made from the run loop. It returns the data field of the JSON reply
     * when ret is "1" and throws otherwise.
     */
    public String uploadFile(String fileName, int type) throws Exception {
        // A new client is used for each call, and its connection manager is shut down in the
        // finally block on both success and failure.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            HttpPost httppost = new HttpPost(
                    ConfigURL.toServerUrl("https://www.api.example/api_app/common/bizcommon/sendFile"));
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();


            multipartEntityBuilder.addTextBody("token", UserInfo.getInstance().getToken());
            // Voice (type 3) sends fileType 20 and image (type 2) sends 14; any other type sends
            // no fileType part.
            if (type == 3) {
                multipartEntityBuilder.addTextBody("fileType", "20");
            } else if (type == 2) {
                multipartEntityBuilder.addTextBody("fileType", "14");
            }
            multipartEntityBuilder.addTextBody("fieldName", "chat_file_upload");

            // If the file is missing or unreadable, the request is still posted without the binary
            // part, and the outcome rests on the server's reply.
            if (fileName != null && !"".equals(fileName)) {
                File file = new File(fileName);
                if (file.exists() && file.isFile() && file.canRead()) {
                    multipartEntityBuilder.addBinaryBody("chat_file_upload", file);
                }
            }
            // 设置参数
            httppost.setEntity(multipartEntityBuilder.build());
            HttpResponse response = httpclient.execute(httppost);
            int code = response.getStatusLine().getStatusCode();
            // A non-200 status throws a generic error. A 200 reply whose ret is not "1" throws
            // with the server's msg.
            if (code == HttpStatus.SC_OK) {
                String resp = EntityUtils.toString(response.getEntity(),
                        "utf-8");
                if (BuildConfig.DEBUG) {
                    Log.d(TAG, "Response Text = " + resp);
                }
                BaseModel<String> result = GsonUtils.fromJson(resp,
                        BaseModel.class);
                // Caching failures after a successful upload are only logged, so the returned data
                // is unaffected.
                if ("1".equals(result.getRet())) {
                    // 如果成功，缓存文件到本地。
                    try {
                        // The voice recording is put into the file cache under the original-file
                        // URL built from the returned data, then deleted from its local path.
                        if (type == 3) {
                            File tmpFile = new File(fileName);
                            String fileUrl = ConfigURL.makeGetFileUrl(result.getData());
                            String originalFileUrl = ConfigURL.toOriginalImageUrl(fileUrl);
                            FileCacheManager.getInstance().putFile(originalFileUrl,
                                    tmpFile);
                            tmpFile.delete();
                        } else if (type == 2) {

                            // 把小的照片和大的照片都缓存到本地
                            String smallUrl = ConfigURL.makeGetFileUrl(result.getData());
                            // Two cache entries are made: a thumbnail under the small URL and the
                            // full bitmap under the original URL. Both are decoded from the
                            // uploaded compressed copy, not the source photo.
                            String originalImageUrl = ConfigURL.toOriginalImageUrl(smallUrl);
                            Bitmap originalBitmap = null;

                            //获取原图
                            originalBitmap = ImageUtils.getBitmapForFile(fileName);


                            ImageCacheManager.getInstance().putBitmap(smallUrl, MediaUtils.compressThumbnail(fileName));
                            ImageCacheManager.getInstance().putBitmap(originalImageUrl, originalBitmap);
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "本地缓存失败。", e);
                    }
                    return result.getData();
                } else {
                    Log.e(TAG, "文件上传失败。" + fileName);
                    throw new Exception(result.getMsg());
                }
            } else {
                Log.e(TAG, "文件上传失败。" + fileName);
                throw new Exception("文件上传失败。");
            }
        } finally {
            try {
                // Shutdown errors are swallowed so they cannot replace the returned value or the
                // exception already thrown.
                httpclient.getConnectionManager().shutdown();
            } catch (Exception ignore) {
                // ignore.
            }
        }
    }

}
