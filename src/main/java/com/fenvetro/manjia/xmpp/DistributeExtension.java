/*
 * Holds the distribute packet extension as three named string values, from, to and received, which
 * the constructor sets and the getters read back.
 */
package com.fenvetro.manjia.xmpp;

import org.jivesoftware.smack.packet.DefaultPacketExtension;

public class DistributeExtension extends DefaultPacketExtension {

	public static final String ELEMENT = "distribute";

	public static final String NAMESPACE = "http://of.wistronits.com/";

	private static final String SEND = "false";

	public DistributeExtension(String from, String to, String received) {
		super(ELEMENT, NAMESPACE);
		setValue("from", from);
		setValue("to", to);
		setValue("received", received);
	}

	public String getFrom() {
		return getValue("from");
	}

	public String getTo() {
		return getValue("to");
	}

	/**
	 * True only when received is exactly "false"; ChatService treats that as a copy of a message
	 * this account sent.
	 */
	public boolean isSend() {
		return SEND.equals(getValue("received"));
	}
}
