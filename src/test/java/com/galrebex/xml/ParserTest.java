/*
 * Feeds small XML documents to the two SAX parsers. The result parser returns the result element's
 * attributes at index 0 and the option list at index 1. It also posts to the given Handler: 1001
 * with that same map, then 1000 once per option with the same option objects. The news parser
 * gives one map per message element, in document order.
 */
package com.galrebex.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ParserTest {
	/**
	 * One option holding one element of two nodes, the second empty, then an empty second option.
	 * The name property has padding and an escaped ampersand.
	 */
	static final String PAGE = "<result code=\"2\" title=\"书名\" pid=\"7\">"
			+ "<option styleid=\"baseinfo\" header=\"基本信息\"><element header=\"e\">"
			+ "<node styleid=\"baseinfo1\"><property name=\"name\"> 书 &amp; 名 </property>"
			+ "<property name=\"image\">http://x/1.png</property></node><node styleid=\"baseinfo3\"/>"
			+ "</element></option><option styleid=\"collect\"/></result>";

	@SuppressWarnings("unchecked")
	@Test
	public void resultPageGivesInfoAndOptionsAndPostsThem() throws Exception {
		final List<Message> posted = new ArrayList<Message>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Message.obtain copies the message, because the looper recycles the original once
				// handleMessage returns.
				posted.add(Message.obtain(msg));
			}
		};
		List<Object> result = new GalrebexSaxXmlParser(new ByteArrayInputStream(PAGE.getBytes("UTF-8")), handler).parse();
		HashMap<String, String> info = (HashMap<String, String>) result.get(0);
		assertEquals("书名", info.get("title"));
		assertEquals("7", info.get("pid"));
		List<GalrebexXmlOption> options = (List<GalrebexXmlOption>) result.get(1);
		assertEquals(2, options.size());
		assertEquals("baseinfo", options.get(0).getAttributes().get("styleid"));
		GalrebexXmlElement element = options.get(0).getElements().get(0);
		assertEquals("e", element.getAttributes().get("header"));
		assertEquals(2, element.getNodes().size());
		GalrebexXmlNode node = element.getNodes().get(0);
		assertEquals("baseinfo1", node.getAttributes().get("styleid"));
		// The text is unescaped and trimmed: " 书 &amp; 名 " becomes "书 & 名".
		assertEquals("书 & 名", node.getData().get("name").getText());
		assertEquals("http://x/1.png", node.getData().get("image").getText());
		assertEquals(0, options.get(1).getElements().size());

		// Posted messages only reach handleMessage when the main looper runs, so they are checked
		// after idling it.
		ShadowLooper.idleMainLooper();
		// Three messages: one for the info map plus one for each of the two options.
		assertEquals(3, posted.size());
		assertEquals(1001, posted.get(0).what);
		assertSame(info, posted.get(0).obj);
		assertEquals(1000, posted.get(1).what);
		assertSame(options.get(0), posted.get(1).obj);
		assertSame(options.get(1), posted.get(2).obj);
	}

	@Test
	public void newsGiveOneMapPerMessage() throws Exception {
		String news = "<messages><message title=\"t1\" content=\"c1\" url=\"http://x/1\" time=\"2026-12-01 10:00:00\"/>"
				+ "<message title=\"t2\" content=\"c2\" url=\"http://x/2\" time=\"2026-12-02 10:00:00\"/></messages>";
		// Two message elements give two maps, kept in document order.
		List<HashMap<String, String>> list = new MessageSaxXmlParser(new ByteArrayInputStream(news.getBytes("UTF-8"))).parse();
		assertEquals(2, list.size());
		assertEquals("t2", list.get(1).get("title"));
		assertEquals("c1", list.get(0).get("content"));
		assertEquals("http://x/2", list.get(1).get("url"));
		assertEquals("2026-12-01 10:00:00", list.get(0).get("time"));
	}
}
