package com.galrebex.xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the news list: one map per message tag, with the keys title, content, url and time.
 */
public final class MessageSaxXmlParser extends DefaultHandler {

	private static final String MESSAGE = "message";
	private static final String[] KEYS = new String[] { "title", "content", "url", "time" };

	private InputStream in;

	private List<HashMap<String, String>> messages = new ArrayList<HashMap<String, String>>();

	public MessageSaxXmlParser(InputStream in) {
		this.in = in;
	}

	public List<HashMap<String, String>> parse() throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		return messages;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (MESSAGE.equals(qName)) {
			// A missing attribute is stored as null.
			HashMap<String, String> message = new HashMap<String, String>();
			for (String key : KEYS) {
				message.put(key, attributes.getValue(key));
			}
			messages.add(message);
		}
	}
}
