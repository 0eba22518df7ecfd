/*
 * Smack provider that builds a DistributeExtension from a distribute element by collecting each
 * child element's text by tag name; from, to and received are passed on, and a missing child
 * becomes null.
 */
package com.fenvetro.manjia.xmpp;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class DistributeExtensionProvider extends PacketExtensionProvider<DistributeExtension> {

	@Override
	public DistributeExtension parse(XmlPullParser parser, int initialDepth)
			throws XmlPullParserException, IOException, SmackException {
		// 各值是子元素（如 <from>…</from>），读到本元素的结束标签为止
		Map<String, String> values = new HashMap<String, String>();
		// Stops only at the end tag at the starting depth; a child's end tag sits one level
		// deeper, so the loop goes past it, and a repeated tag keeps its last text.
		while (parser.next() != XmlPullParser.END_TAG || parser.getDepth() != initialDepth) {
			if (parser.getEventType() == XmlPullParser.START_TAG) {
				values.put(parser.getName(), parser.nextText());
			}
		}
		String from = values.get("from");
		String to = values.get("to");
		String received = values.get("received");
		return new DistributeExtension(from, to,
				received);
	}
}
