/*
 * Drives the History screen through the app, each test on a new install with the server running:
 * the list of snapped images, opening one as a result, deleting in edit mode, the quit question on
 * back, and news shown after login. Image rows are inserted into the table directly instead of
 * snapped.
 */
package com.galrebex.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.AppCase;
import com.galrebex.config.Image;
import com.galrebex.config.Message;
import com.galrebex.dialog.ConfirmDialog;
import com.galrebex.dialog.UserMessageDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class HistoryTest extends AppCase {

	/** Signs in, stores two snapped images, and comes back to History through Manage. */
	File[] historyOfTwo() throws Exception {
		signIn("me@example.com");
		File[] files = { new File("/sdcard/huipai/images/1.jpg"), new File("/sdcard/huipai/images/2.jpg") };
		for (File f : files) {
			Files.copy(Paths.get("stubs/pictures/book.jpg"), f.toPath());
		}
		Image.insert(files[0].getPath(), "older", "2026-12-01 10:00:00", "");
		Image.insert(files[1].getPath(), "newer", "2026-12-02 10:00:00", server.base() + "result/?pid=1&imgid=1");
		host.click("manage");
		shows(Manage.class);
		host.back();
		shows(History.class);
		return files;
	}

	/**
	 * Title of the i-th row child the list currently holds.
	 */
	String row(int i) {
		ListView list = (ListView) host.view("list");
		return ((TextView) list.getChildAt(i).findViewById(R.id.history_title)).getText().toString();
	}

	@Test
	public void historyListsNewestFirstAndOpensAnImage() throws Exception {
		historyOfTwo();
		assertEquals("newer", row(0));
		assertEquals("older", row(1));
		host.item("list", 0);
		Result result = shows(Result.class);
		assertEquals("/sdcard/huipai/images/2.jpg", result.getIntent().getStringExtra("path"));
		// The row's stored path and result url are passed on to Result.
		assertEquals(server.base() + "result/?pid=1&imgid=1", result.getIntent().getStringExtra("url"));
		host.back();
		shows(History.class);
		server.stop();
		host.item("list", 0);
		// With the server stopped, opening the row shows the network error, and Result is still
		// reached.
		expectMessage(R.string.net_error);
		shows(Result.class);
	}

	@Test
	public void editDeletesOneThenAll() throws Exception {
		File[] files = historyOfTwo();
		host.click("history_edit");
		assertEquals(View.VISIBLE, host.view("edit_delete").getVisibility());
		// The first delete button belongs to the newer row, so confirming it leaves only the older
		// one and removes its file.
		host.click("edit_delete");
		shows(ConfirmDialog.class);
		host.click("dialog_message_ok");
		shows(History.class);
		assertEquals(1, ((ListView) host.view("list")).getChildCount());
		assertEquals("older", row(0));
		assertFalse(files[1].exists());
		// Still in edit mode, Manage asks to delete everything; confirming removes the other file
		// and every row.
		host.click("manage");
		shows(ConfirmDialog.class);
		host.click("dialog_message_ok");
		shows(History.class);
		host.view("book");
		assertFalse(files[0].exists());
		assertTrue(Image.getAllImages().isEmpty());
	}

	@Test
	public void backAsksToQuit() throws Exception {
		signIn("me@example.com");
		host.back();
		shows(ConfirmDialog.class);
		assertEquals(host.current().getString(R.string.quit), text("dialog_message_conntent"));
		host.click("dialog_message_cancel");
		shows(History.class);
	}

	@Test
	public void newsShowOnceAndSeeOpensTheLink() throws Exception {
		server.addNews("旧消息", "内容", server.base() + "info/1", "2026-12-15 09:00:00");
		server.addNews("新消息", "内容", server.base() + "info/2", "2026-12-16 09:00:00");
		start();
		host = stub.Host.launch();
		shows(Login.class);
		// Waits up to five seconds for the news from the server to be stored before signing in.
		host.waitUntil(() -> Message.getLastestMessage() != null, 5000);
		server.addAccount("me@example.com", "secret1");
		host.type("username", "me@example.com");
		host.type("password", "secret1");
		host.click("login");
		shows(UserMessageDialog.class);
		// The newer unread message is shown first.
		assertEquals("新消息", text("title"));
		host.click("see");
		shows(History.class);
		// See opens the message's link in the browser.
		assertTrue(host.browsed.contains(server.base() + "info/2"));
		host.click("manage");
		shows(Manage.class);
		host.back();
		shows(UserMessageDialog.class);
		// Back from Manage, the message already seen is not shown again; the older one comes next.
		assertEquals("旧消息", text("title"));
	}
}
