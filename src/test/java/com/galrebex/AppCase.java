package com.galrebex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.galrebex.huipai.GalrebexCamera;
import com.galrebex.huipai.History;
import com.galrebex.huipai.Login;
import com.galrebex.huipai.R;

import java.security.Permission;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stub.Host;
import stub.HuipaiServer;
import stub.ShadowPictureCamera;
import stub.ShadowRealTabActivity;
import stub.ShadowRealTabHost;

/**
 * Each test starts from a new install, with the server stand-in up and the proxy set to it. As on a
 * phone, the main thread may not use the network.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPictureCamera.class, ShadowRealTabActivity.class, ShadowRealTabHost.class,
		ShadowRealTabHost.ShadowRealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppCase {
	protected HuipaiServer server;
	protected Host host;
	private SecurityManager oldSecurity;

	@Before
	public void setUpApp() throws Exception {
		Host.wipe();
		server = HuipaiServer.start(0);
		server.clearNews();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		picture("book");
		final Thread main = Thread.currentThread();
		oldSecurity = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkConnect(String host, int port) {
				if (Thread.currentThread() == main) {
					throw new SecurityException("network on the main thread");
				}
			}
		});
	}

	@After
	public void stopServer() {
		System.setSecurityManager(oldSecurity);
		server.stop();
	}

	protected static void picture(String name) {
		System.setProperty("huipai.camera.picture", "stubs/pictures/" + name + ".jpg");
	}

	/** Starts the app and waits for the login screen. */
	protected Login start() throws Exception {
		host = Host.launch();
		return host.waitFor(Login.class);
	}

	/** Starts the app and signs in with a new account, ending on History. */
	protected History signIn(String email) throws Exception {
		server.addAccount(email, "secret1");
		start();
		host.type("username", email);
		host.type("password", "secret1");
		host.click("login");
		return host.waitFor(History.class);
	}

	/** On History: snaps the named picture of stubs/pictures with the app's camera. */
	protected void snap(String name) throws Exception {
		picture(name);
		host.click(host.current().findViewById(R.id.snap) != null ? "snap" : "book");
		shows(GalrebexCamera.class);
		host.click("shutter_button");
	}

	/** Waits until the current screen shows the text. */
	protected void showsText(String text) throws Exception {
		host.waitUntil(() -> Host.find(host.current().getWindow().getDecorView(), text) != null, 10000);
	}

	protected <T extends Activity> T shows(Class<T> cls) throws Exception {
		return host.waitFor(cls);
	}

	protected String text(String id) {
		return ((TextView) host.view(id)).getText().toString();
	}

	/** Waits for a message dialog and checks its text. */
	protected void expectMessage(int stringId) throws Exception {
		Activity dialog = host.waitFor(com.galrebex.dialog.MessagesDialog.class);
		assertEquals(dialog.getString(stringId), text("dialog_message_conntent"));
		host.click("dialog_message_ok");
		host.settle(100);
	}
}
