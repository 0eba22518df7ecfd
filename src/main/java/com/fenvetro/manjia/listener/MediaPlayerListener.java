package com.fenvetro.manjia.listener;

import android.media.MediaPlayer;

/**
 * 播放语音监听。
 */
public interface MediaPlayerListener {
    /**
     * 播放完后处理.
     */
    void processCompletion(MediaPlayer player);

    /**
     * 播放错误.
     *
     * @return true：错误已处理；false：错误未处理。
     */
    boolean processError(MediaPlayer player, int what, int extra);
}
