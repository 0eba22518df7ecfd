/*
 * Handles an XMPP connection that closes on error. A stream conflict is reported to the given
 * handler as a message. Any other error starts a fresh login with the stored credentials on a
 * background thread.
 */
package com.fenvetro.manjia.chat.listener;

import android.os.Handler;

import com.fenvetro.manjia.xmpp.ChatService;
import com.fenvetro.manjia.xmpp.XMPPUtils;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.util.Async;

/**
 * XMPPUtils的连接监听：异常断开时重新登录，重复登陆时通知handler（XMPP_CONN_MSG_CONFLT）。
 */
public class ReConnectionListener extends AbstractConnectionListener {

    /**
     * Kept for the listener's lifetime, so every reconnect reuses the same credentials and
     * handler.
     */
    private final String userName;
    private final String password;
    private final Handler handler;

    public ReConnectionListener(String userName, String password, Handler handler) {
        this.userName = userName;
        this.password = password;
        this.handler = handler;
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        // Only a stream error whose condition is conflict counts here; all other exceptions,
        // including other stream errors, fall through to re-login.
        if (e instanceof XMPPException.StreamErrorException
                && ((XMPPException.StreamErrorException) e).getStreamError().getCondition() == StreamError.Condition.conflict) {
            handler.sendEmptyMessage(ChatService.XMPP_CONN_MSG_CONFLT);
            return;
        }
        // 在新线程中重新登录
        Async.go(new Runnable() {
            @Override
            public void run() {
                XMPPUtils.login(userName, password, handler);
            }
        });
    }
}
