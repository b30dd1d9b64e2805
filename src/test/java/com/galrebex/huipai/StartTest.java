/*
 * Checks the launch path. With the server up, the system address and image folder come from it and
 * a client id arrives. When settings cannot be read, or the server reports a newer version, a
 * ConfirmDialog shows the matching message and its cancel button still leads to Login.
 */
package com.galrebex.huipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.galrebex.AppCase;
import com.galrebex.config.Configure;
import com.galrebex.dialog.ConfirmDialog;

import org.junit.Test;

public class StartTest extends AppCase {

	@Test
	public void startReachesLoginWithTheServersSettings() throws Exception {
		start();
		assertEquals(server.base(), Configure.get("systemAddr"));
		assertEquals("/sdcard/huipai/images/", Configure.getImgDir());
		// The client id arrives after the start, so it is polled for up to five seconds.
		host.waitUntil(() -> Configure.get("client_id") != null, 5000);
	}

	@Test
	public void unreachableSettingsOfferTheDefaultsAndGoOnToLogin() throws Exception {
		server.stop();
		rightAnswerGoesOnToLogin(R.string.read_config_error);
	}

	@Test
	public void aNewerVersionAsksToUpdateAndLaterGoesOnToLogin() throws Exception {
		server.setVersion("2.5");
		rightAnswerGoesOnToLogin(R.string.update_version);
	}

	/** The start's dialog shows the message, and its right answer goes on to Login. */
	void rightAnswerGoesOnToLogin(int message) throws Exception {
		host = stub.Host.launch();
		host.waitFor(ConfirmDialog.class);
		assertEquals(host.current().getString(message), text("dialog_message_conntent"));
		host.click("dialog_message_cancel");
		host.waitFor(Login.class);
	}

	/**
	 * The cases expect 2.10 to count as above 2.4, which neither a single decimal nor a plain
	 * string comparison would give. 2.4.1, with its extra part, is above 2.4 as well.
	 */
	@Test
	public void versionRules() {
		assertTrue(Configure.isVersion("2.4"));
		assertTrue(Configure.isVersion("2.3"));
		assertTrue(Configure.isVersion("1.9"));
		assertTrue(Configure.isVersion("2"));
		assertFalse(Configure.isVersion("2.10"));
		assertFalse(Configure.isVersion("2.4.1"));
		assertFalse(Configure.isVersion("3.0"));
	}
}
