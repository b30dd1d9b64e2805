/*
 * Follows a snap from History to Result. The photo is stored on disk, shrunk to at most 15 KB, and
 * recorded in the local image list with its name and result address. A second snap from History
 * shows a different item's page. The other test covers Result started without a picture and an
 * upload while the server is down.
 */
package com.galrebex.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.AppCase;
import com.galrebex.config.Image;
import com.galrebex.dialog.MessagesDialog;

import java.io.File;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SnapTest extends AppCase {

	@Test
	public void aSnapFromHistoryIsShrunkStoredUploadedAndShown() throws Exception {
		signIn("me@example.com");
		snap("book");
		shows(Result.class);
		showsText("长河落日");
		assertEquals("林远", text("author"));
		assertFalse(host.view("tips").isShown());
		// After this first snap, entry 0 of the stored images is the one just taken.
		HashMap<String, String> image = Image.getAllImages().get(0);
		assertEquals("长河落日", image.get(Image.NAME));
		assertTrue(image.get(Image.URL).startsWith(server.base() + "result/?pid=1&"));
		File photo = new File(image.get(Image.PATH));
		// 15 * 1024 is 15360 bytes; the stored photo must be non-empty and no larger than that.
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

	@Test
	public void aResultWithNoPictureOrNoUploadStopsAtItsError() throws Exception {
		signIn("me@example.com");
		// Result is built directly with an intent that carries no picture. It must report
		// file_no_exsit, and after a second without changes the current screen is not a
		// MessagesDialog.
		Robolectric.buildActivity(Result.class, new Intent(host.current(), Result.class)).setup();
		expectMessage(R.string.file_no_exsit);
		host.settle(1000);
		assertFalse(host.current() instanceof MessagesDialog);

		// With the server down, the upload fails with net_error and nothing is logged under the
		// tag url.
		server.stop();
		snap("book");
		expectMessage(R.string.net_error);
		assertTrue(ShadowLog.getLogsForTag("url").isEmpty());
	}
}
