/*
 * Callbacks that the sender invokes on its own thread after each send attempt succeeds or fails.
 */
package com.fenvetro.manjia.xmpp;

public abstract class ChatMessageSendListener {

	public abstract void onSuccess(Long messageId);

	public abstract void onFailure(Long messageId, Exception e);

}
