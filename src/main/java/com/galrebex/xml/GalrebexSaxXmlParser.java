package com.galrebex.xml;

import android.os.Handler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses a result page: the root tag's attributes are the page info, and it holds
 * option → element → node → property. With a handler, the info is posted as RES_INFO when the
 * root starts and each option as UPDATE_UI when it ends, so the page is shown while it loads.
 */
public final class GalrebexSaxXmlParser extends DefaultHandler {

	private static final String RESULT = "result";
	private static final String OPTION = "option";
	private static final String ELEMENT = "element";
	private static final String NODE = "node";
	private static final String PROPERTY = "property";
	private static final String NAME = "name";

	private static final int UPDATE_UI = 1000;
	private static final int RES_INFO = 1001;

	private InputStream in;
	private Handler handler;

	private HashMap<String, String> info = new HashMap<String, String>();
	private List<GalrebexXmlOption> options = new ArrayList<GalrebexXmlOption>();

	private GalrebexXmlOption option;
	private GalrebexXmlElement element;
	private GalrebexXmlNode node;
	private String propertyName;
	private StringBuilder text = new StringBuilder();

	/**
	 * handler may be null; then the result is only returned by parse.
	 */
	public GalrebexSaxXmlParser(InputStream in, Handler handler) {
		this.in = in;
		this.handler = handler;
	}

	/**
	 * @return the info map first, then the list of options
	 */
	public List<Object> parse() throws Exception {
		SAXParserFactory.newInstance().newSAXParser().parse(in, this);
		List<Object> result = new ArrayList<Object>();
		result.add(info);
		result.add(options);
		return result;
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) {
		if (RESULT.equals(qName)) {
			info = toMap(attributes);
			if (handler != null) {
				handler.obtainMessage(RES_INFO, info).sendToTarget();
			}
		} else if (OPTION.equals(qName)) {
			option = new GalrebexXmlOption(toMap(attributes));
		} else if (ELEMENT.equals(qName)) {
			element = new GalrebexXmlElement(toMap(attributes));
			option.addElement(element);
		} else if (NODE.equals(qName)) {
			node = new GalrebexXmlNode(toMap(attributes));
			element.addNode(node);
		} else if (PROPERTY.equals(qName)) {
			propertyName = attributes.getValue(NAME);
			text.setLength(0);
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		// The text of one property may come in several chunks.
		if (propertyName != null) {
			text.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (PROPERTY.equals(qName)) {
			node.addProperty(new GalrebexXmlProperty(propertyName, text.toString().trim()));
			propertyName = null;
		} else if (OPTION.equals(qName)) {
			options.add(option);
			if (handler != null) {
				handler.obtainMessage(UPDATE_UI, option).sendToTarget();
			}
		}
	}

	/**
	 * A tag's attributes as name → value.
	 */
	static HashMap<String, String> toMap(Attributes attributes) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < attributes.getLength(); i++) {
			map.put(attributes.getQName(i), attributes.getValue(i));
		}
		return map;
	}
}
