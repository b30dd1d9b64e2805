package stub;

import java.io.File;
import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (run by `mvn test -Dtest=Start`, kept out of the test run):
 * brings up the server stand-in, points the JVM's proxy setting at it, launches the launcher
 * activity through Host, then does what "-Dsteps" asks as a user would, and reports which screen
 * shows, with a screenshot under target/. Steps are separated by ';': click:ID, tap:TEXT, type:ID=TEXT,
 * check:ID=true|false, item:LIST=ROW, rate:ID=STARS, back, wait:SCREEN, picture:FILE (what
 * the camera takes next), news:TITLE=URL (news on the server), restart (the app's process starts
 * again, with the same server). When the app calls System.exit, or leaves no screen, the run
 * ends normally and says so.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPictureCamera.class, ShadowRealTabActivity.class, ShadowRealTabHost.class,
		ShadowRealTabHost.ShadowRealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	/** What System.exit throws during the run, in place of ending this JVM. */
	static final class Exit extends SecurityException {
		Exit(int status) {
			super("System.exit(" + status + ")");
		}
	}

	@Test
	public void start() throws Exception {
		HuipaiServer server = HuipaiServer.start(Integer.getInteger("huipai.server.port", 8765));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		if (System.getProperty("huipai.camera.picture") == null) {
			System.setProperty("huipai.camera.picture", "stubs/pictures/book.jpg");
		}
		new File("/data/data").mkdirs();
		new File("/sdcard").mkdirs();
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new Exit(status);
			}
		});
		Host host = null;
		String quit = null;
		try {
			host = Host.launch();
			host.settle(1500);
			String steps = System.getProperty("steps", "");
			for (String step : steps.split(";")) {
				step = step.trim();
				if (step.isEmpty()) {
					continue;
				}
				Host.report("step " + step);
				String verb = step.replaceFirst(":.*", "");
				String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
				String name = arg.replaceFirst("=.*", "");
				String value = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1) : "";
				if (verb.equals("click")) {
					host.click(name);
				} else if (verb.equals("tap")) {
					host.tap(arg);
				} else if (verb.equals("type")) {
					host.type(name, value);
				} else if (verb.equals("check")) {
					host.check(name, Boolean.parseBoolean(value));
				} else if (verb.equals("item")) {
					host.item(name, Integer.parseInt(value));
				} else if (verb.equals("rate")) {
					host.rate(name, Integer.parseInt(value));
				} else if (verb.equals("back")) {
					host.back();
				} else if (verb.equals("wait")) {
					host.waitFor(Class.forName(screenClass(name)).asSubclass(android.app.Activity.class));
				} else if (verb.equals("picture")) {
					System.setProperty("huipai.camera.picture", arg);
				} else if (verb.equals("restart")) {
					Host old = host;
					host = Host.launch();
					host.browsed.addAll(old.browsed);
				} else if (verb.equals("news")) {
					server.addNews(name, name, value, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
				} else {
					throw new IllegalArgumentException("unknown step " + step);
				}
				host.settle(1500);
			}
		} catch (Throwable t) {
			Throwable cause = t;
			while (cause != null && !(cause instanceof Exit)) {
				cause = cause.getCause();
			}
			if (cause == null) {
				throw t;
			}
			quit = cause.getMessage();
		} finally {
			System.setSecurityManager(before);
			server.stop();
		}
		for (String url : host.browsed) {
			Host.report("opened in the browser: " + url);
		}
		if (quit != null) {
			Host.report("the app has quit (" + quit + "); no screen of the app shows");
		} else if (host.current() == null) {
			Host.report("no screen of the app shows");
		} else {
			File shot = host.screenshot("target/screen.png");
			Host.report("screen: " + host.current().getClass().getName() + " (screenshot " + shot + ")");
		}
	}

	static String screenClass(String name) {
		if (name.contains(".")) {
			return name;
		}
		return (name.endsWith("Dialog") ? "com.galrebex.dialog." : Host.PACKAGE + ".") + name;
	}
}
