package com.galrebex.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.AppCase;
import com.galrebex.config.Image;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;

public class SnapTest extends AppCase {

	@Test
	public void aSnapFromHistoryIsShrunkStoredUploadedAndShown() throws Exception {
		signIn("me@example.com");
		snap("book");
		shows(Result.class);
		showsText("长河落日");
		assertEquals("林远", text("author"));
		assertFalse(host.view("tips").isShown());
		HashMap<String, String> image = Image.getAllImages().get(0);
		assertEquals("长河落日", image.get(Image.NAME));
		assertTrue(image.get(Image.URL).startsWith(server.base() + "result/?pid=1&"));
		File photo = new File(image.get(Image.PATH));
		assertTrue(photo.length() > 0 && photo.length() <= 15 * 1024);

		host.back();
		shows(History.class);
		ListView list = (ListView) host.view("list");
		assertEquals("长河落日", ((TextView) list.getChildAt(0).findViewById(R.id.history_title)).getText().toString());
		snap("cd");
		shows(Result.class);
		showsText("海风与灯塔");
		assertFalse(host.view("tips").isShown());
		assertEquals("官方主页", text("title"));
		assertEquals("星河唱片的专辑页面", text("label"));
		assertEquals(server.base() + "info/2", text("url"));
	}
}
