/*
 * Posts status-bar notifications that open an intent when tapped, cancels them, and gives a
 * one-shot sound or vibration cue that follows the phone's ringer mode. The cue in notify is
 * rate-limited through the static lastNotifyTime, which allowNotify reads and setLastNotifyTime
 * writes. A cue is skipped unless NOTIFY_INTERVAL_TIME milliseconds have passed since the last
 * one. vibrate instead checks the notification vibrate setting as well as the ringer mode, and it
 * has no rate limit.
 */
package com.fenvetro.manjia.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.fenvetro.manjia.R;

import java.util.Locale;

public class NotificationUtils {
    /** 不震动的模式 */
    public static final long[] NOVIBRATE_PATTERN = new long[]{0, 0};
    /** 普通的震动模式 */
    public static final long[] NORMAL_PATTERN = new long[]{100, 400, 100, 400};
    /** 通知间隔时间 */
    public static final long NOTIFY_INTERVAL_TIME = 5000;

    // 上一次通知时间
    private static long lastNotifyTime = 0l;
    /**
     * Builds a notification that cancels itself on tap and uses the system default sound,
     * vibration and lights, then posts it under id, so posting again with the same id replaces the
     * earlier one.
     */
    public static void displayNewNotification(Context context, int id
            , Intent intent, String title, String body) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.logo)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND | NotificationCompat.DEFAULT_VIBRATE | NotificationCompat.DEFAULT_LIGHTS)
                .setWhen(System.currentTimeMillis());
        // With a body the ticker reads "title: body"; with a null or empty body it is just the
        // title.
        if (!TextUtils.isEmpty(body)) {
            builder.setTicker(String.format(Locale.CHINA, "%s: %s", title, body));
        } else {
            builder.setTicker(title);
        }
        // The notification id is the request code, so notifications whose intents differ only in
        // extras keep their own PendingIntent; FLAG_UPDATE_CURRENT updates only the one of this id.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        NotificationManager nm = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, builder.build());
    }

    public static void cancel(Context context, int id) {
        NotificationManager nm = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }


    /**
     * Removes all of this app's notifications rather than a single one.
     */
    public static void cancelAll(Context context, int id) {
        NotificationManager nm = (NotificationManager) context .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    public static void vibrate(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode(); // 获取系统设置情景模式，有三种 NORMAL、VIBRATE、SILENT
        int vibrateSetting = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION); // 获取通知的震动设置

        // Ringer vibrate mode never returns here, so it always vibrates.
        if ((mode == AudioManager.RINGER_MODE_SILENT && vibrateSetting != AudioManager.VIBRATE_SETTING_ONLY_SILENT) || (mode == AudioManager.RINGER_MODE_NORMAL && vibrateSetting != AudioManager.VIBRATE_SETTING_ON )) {
            return; // 静音且未设置仅静音时震动，或普通模式且未开启震动时，不震动
        }

        Vibrator vibrator = (Vibrator) context .getSystemService(Context.VIBRATOR_SERVICE);
        // Repeat index -1 plays NORMAL_PATTERN once instead of looping.
        vibrator.vibrate(NORMAL_PATTERN, -1);
    }


    /** 当手机为震动模式时，震动一次，
     当为普通模式时，播放手机默认通知音一次，静音时不提醒。 */
    public static void notify(Context context) {
        // The check and the timestamp update happen before the ringer mode is read, so even a
        // silent-mode call starts a new 5000 ms window. For example, with the last cue at 10,000
        // ms, a call at 14,000 gives 4,000 < 5,000 and nothing happens, while a call at 15,000
        // plays the cue.
        if (allowNotify()) {
            setLastNotifyTime();
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int mode = audioManager.getRingerMode(); // 获取系统设置情景模式，有三种 NORMAL、VIBRATE、SILENT
            switch (mode) {
                case AudioManager.RINGER_MODE_VIBRATE:  {// 振动
                    Vibrator vibrator = (Vibrator) context .getSystemService(Context.VIBRATOR_SERVICE);
                    // 等待时间和震动时间交替：等待0.1秒、震动0.4秒、停止0.1秒、震动0.4秒
                    vibrator.vibrate(NORMAL_PATTERN, -1);
                    break;
                }
                case AudioManager.RINGER_MODE_NORMAL: {// 仅铃声
                    Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 获取默认通知音
                    // MediaPlayer.create prepares the player for the default notification sound,
                    // and the completion listener releases it after one play because no reference
                    // is kept.
                    MediaPlayer mediaPlayer = MediaPlayer.create(context, notification);
                    mediaPlayer.setLooping(false);
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            mp.release(); // 播放完释放
                        }
                    });
                    mediaPlayer.start(); //播放音频
                    break;
                }
                case AudioManager.RINGER_MODE_SILENT: {// 静音
                    break;
                }
            }
        }
    }

    /** 距上次通知超过间隔时间时允许通知 */
    public static boolean allowNotify() {
        long currentTime = System.currentTimeMillis();
        // lastNotifyTime starts at 0, so the first call after start always passes.
        return (currentTime - NotificationUtils.lastNotifyTime) >= NotificationUtils.NOTIFY_INTERVAL_TIME;
    }

    /** 记录最新通知的时间 */
    public static void setLastNotifyTime() {
        NotificationUtils.lastNotifyTime = System.currentTimeMillis();
    }
}
