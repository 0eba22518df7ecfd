package com.fenvetro.manjia.xmpp;

import java.io.IOException;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DistributeExtensionProvider extends PacketExtensionProvider<DistributeExtension> {

	@Override
	public DistributeExtension parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		String from = parser.getAttributeValue(null, "from");
		String to = parser.getAttributeValue(null, "to");
		String received = parser.getAttributeValue(null, "received");
		DistributeExtension distributeExtension = new DistributeExtension(from, to,
				received);
		return distributeExtension;
	}
}
