package stub;

import java.io.File;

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
 * check:ID=true|false, item:LIST=ROW, rate:ID=STARS, tab:N, back, wait:SCREEN, picture:FILE (what
 * the camera takes next), news:TITLE=URL (news on the server).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPictureCamera.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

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
		try {
			Host host = Host.launch();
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
				} else if (verb.equals("tab")) {
					host.tab(Integer.parseInt(name));
				} else if (verb.equals("back")) {
					host.back();
				} else if (verb.equals("wait")) {
					host.waitFor(Class.forName(screenClass(name)).asSubclass(android.app.Activity.class));
				} else if (verb.equals("picture")) {
					System.setProperty("huipai.camera.picture", arg);
				} else if (verb.equals("news")) {
					server.addNews(name, name, value, new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
				} else {
					throw new IllegalArgumentException("unknown step " + step);
				}
				host.settle(1500);
			}
			for (String url : host.browsed) {
				Host.report("opened in the browser: " + url);
			}
			File shot = host.screenshot("target/screen.png");
			Host.report("screen: " + host.current().getClass().getName() + " (screenshot " + shot + ")");
		} finally {
			server.stop();
		}
	}

	static String screenClass(String name) {
		if (name.contains(".")) {
			return name;
		}
		return (name.endsWith("Dialog") ? "com.galrebex.dialog." : Host.PACKAGE + ".") + name;
	}
}
