/*
 * Drives the Manage screen through the stub host. Each test signs in, opens Manage and checks one
 * area: switches that outlive a relaunch, the folder picker, and the favourites list. The list
 * tests cover deleting one item or all of them, a load failure, and opening a favourite's result
 * page. `collect` puts items on the server before the favourites tab is tapped, so the list has
 * something to load.
 */
package com.galrebex.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galrebex.AppCase;
import com.galrebex.config.Configure;
import com.galrebex.config.User;
import com.galrebex.dialog.ConfirmDialog;
import com.galrebex.net.GalrebexNetConnection;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ManageTest extends AppCase {

	Manage manage() throws Exception {
		signIn("me@example.com");
		host.click("manage");
		return shows(Manage.class);
	}

	/** Collects the items as another client would, off the main thread. */
	void collect(final String... pids) throws Exception {
		// The pid is passed as both arguments. join() makes this method blocking, so the server
		// holds every item before the list is asked for.
		Thread t = new Thread(() -> {
			for (String pid : pids) {
				GalrebexNetConnection.collect(pid, pid);
			}
		});
		t.start();
		t.join();
	}

	/**
	 * The list loads in the background, so asserting at once could see zero rows. This polls host
	 * turns for up to ten seconds until exactly `rows` children exist. It also checks that the
	 * settings panel is hidden once the tab shows.
	 */
	ListView focusList(int rows) throws Exception {
		host.tap("我的收藏");
		assertFalse(host.view("setting").isShown());
		final ListView list = (ListView) host.view("focus_list");
		host.waitUntil(() -> list.getChildCount() == rows, 10000);
		return list;
	}

	@Test
	public void settingsShowTheUserAndKeepTheSwitches() throws Exception {
		manage();
		assertEquals("me@example.com", text("email"));
		assertEquals("/sdcard/huipai/images/", text("img_dir"));
		host.check("autoLogin", true);
		host.check("saveMode", true);
		assertTrue(User.isAutoLogin());
		assertTrue(Configure.isSaveMode());
		// With save mode on, fetching the server's cover picture is expected to give null.
		assertNull(GalrebexNetConnection.getImageFromUrl(server.base() + "img/book_cover.png"));
		host.click("help");
		// The help address is answered by no activity of the app, so the stub host records it in
		// browsed instead of opening it.
		assertEquals(host.current().getString(R.string.help_url), host.browsed.get(0));
		host.back();
		shows(History.class);

		// A new Host resets the app's static fields as a new process would. Ticked boxes after
		// this point therefore show that both settings were stored, not just held in memory.
		host = stub.Host.launch();
		shows(History.class);
		host.click("manage");
		shows(Manage.class);
		assertTrue(((CheckBox) host.view("autoLogin")).isChecked());
		assertTrue(((CheckBox) host.view("saveMode")).isChecked());
	}

	@Test
	public void theFolderPickerGoesInAndUpAndSelects() throws Exception {
		manage();
		host.click("img_dir");
		shows(FileExplorer.class);
		// Cancel must leave the stored folder unchanged.
		host.click("file_cancel");
		shows(Manage.class);
		assertEquals("/sdcard/huipai/images/", Configure.getImgDir());
		host.click("img_dir");
		shows(FileExplorer.class);
		host.tap("huipai");
		assertEquals("/sdcard/huipai", text("cur_idr"));
		host.tap("images");
		assertEquals("/sdcard/huipai/images", text("cur_idr"));
		// back goes up one level, here from images to huipai.
		host.click("back");
		assertEquals("/sdcard/huipai", text("cur_idr"));
		host.click("file_select");
		shows(Manage.class);
		// The chosen folder is stored and shown with a trailing slash, unlike the path shown while
		// browsing.
		assertEquals("/sdcard/huipai/", text("img_dir"));
		assertEquals("/sdcard/huipai/", Configure.getImgDir());
	}

	@Test
	public void focusedItemsAreListedAndDeletedOneOrAll() throws Exception {
		manage();
		collect("1", "2", "3");
		ListView list = focusList(3);
		assertEquals("长河落日", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
		// Deleting the first row goes through a confirm dialog. After OK, both the list and the
		// server hold 2 of the 3 items.
		host.click("manage_edit");
		host.click("edit_delete");
		shows(ConfirmDialog.class);
		host.click("dialog_message_ok");
		shows(Manage.class);
		host.waitUntil(() -> list.getChildCount() == 2, 10000);
		assertEquals(2, server.focus("me@example.com").size());
		// Leaving with manage_back also asks for confirmation and here empties the list on both
		// sides. The empty list then shows the no_data toast.
		host.click("manage_back");
		shows(ConfirmDialog.class);
		host.click("dialog_message_ok");
		shows(Manage.class);
		host.waitUntil(() -> list.getChildCount() == 0, 10000);
		assertTrue(server.focus("me@example.com").isEmpty());
		assertEquals(host.current().getString(R.string.no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFocusListThatCannotBeLoadedSaysSo() throws Exception {
		manage();
		// With the server down the tab gives get_data_error, and the progress bar must not be left
		// showing.
		server.stop();
		host.tap("我的收藏");
		expectMessage(R.string.get_data_error);
		assertEquals(View.GONE, host.view("tabProgressBar1").getVisibility());
	}

	@Test
	public void aFocusedItemOpensItsResultPage() throws Exception {
		manage();
		collect("2");
		focusList(1);
		host.item("focus_list", 0);
		shows(Result.class);
		showsText("海风与灯塔");
	}
}
