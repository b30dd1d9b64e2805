/*
 * Checks the Image, User and Message tables against a new copy of the config database made before
 * each test. Images are kept per user, so each check on them follows a User.sync that sets the
 * current owner.
 */
package com.galrebex.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galrebex.common.Common;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Host;

@RunWith(RobolectricTestRunner.class)
public class TablesTest {

	@Before
	public void newConfig() throws Exception {
		Host.wipe();
		// Static state left by an earlier test must not reach this one.
		Host.resetStatics();
		new File(Common.CONFIG_DIR).mkdirs();
		// This copy fails if the file is already there, so the wipe must come first.
		Files.copy(Paths.get("src/main/assets/config"), Paths.get(Common.CONFIG_DB));
	}

	@Test
	public void imagesBelongToTheirOwnerNewestFirstAndDeleteTakesTheFile() throws Exception {
		User.sync("a@example.com", "secret1", 0, 0);
		Image.insert("/sdcard/a1.jpg", "a1", "2026-12-01 10:00:00", "");
		Image.insert("/sdcard/a2.jpg", "a2", "2026-12-03 10:00:00", "");
		User.sync("b@example.com", "secret1", 0, 0);
		File b1 = new File("/sdcard/b1.jpg");
		b1.createNewFile();
		Image.insert(b1.getPath(), "b1", "2026-12-02 10:00:00", "");
		List<HashMap<String, String>> images = Image.getAllImages();
		// Only b's image is listed, though a's two were stored earlier.
		assertEquals(1, images.size());
		assertEquals("b1", images.get(0).get(Image.NAME));
		Image.delete(b1.getPath());
		// Deleting the row also deletes its file.
		assertFalse(b1.exists());
		assertEquals(0, Image.getAllImages().size());
		User.sync("a@example.com", null, null, null);
		images = Image.getAllImages();
		// Switching back to a lists a2 before a1, the later time first.
		assertEquals("a2", images.get(0).get(Image.NAME));
		assertEquals("a1", images.get(1).get(Image.NAME));
	}

	@Test
	public void syncAfterANewStartUpdatesTheStoredUser() throws Exception {
		User.sync("a@example.com", "secret1", 0, 0);
		Host.resetStatics();
		// After the restart, syncing the same user with a last argument of 1 is read back by
		// isAutoLogin.
		User.sync("a@example.com", null, null, 1);
		assertTrue(User.isAutoLogin());
	}

	@Test
	public void theLatestMessageIsTheNewestUnreadOne() {
		Message.insert("old", "c", "http://x/1", "2026-12-01 10:00:00");
		Message.insert("new", "c", "http://x/2", "2026-12-02 10:00:00");
		assertEquals("new", Message.getLastestMessage().get(Message.TITLE));
		Message.setRead("new");
		// A message marked read is no longer the latest; once both are read there is none.
		assertEquals("old", Message.getLastestMessage().get(Message.TITLE));
		Message.setRead("old");
		assertNull(Message.getLastestMessage());
	}
}
