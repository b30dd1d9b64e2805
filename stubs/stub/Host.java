package stub;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.RatingBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

/**
 * Stand-in for the Android host under Robolectric: it launches the manifest's launcher activity,
 * starts each activity that the app asks for (Robolectric only records the intent), hands results
 * back to the caller, idles the main looper while background work runs, and acts for the user
 * (clicks, typing, Back). Addresses that no activity of the app answers are kept in "browsed", as
 * a phone's browser would open them.
 */
public final class Host {
	static final String PACKAGE = "com.galrebex.huipai";

	static final class Screen {
		ActivityController<? extends Activity> controller;
		Activity activity;
		Intent intent;
		int requestCode;
		Screen caller;
		boolean paused;
		boolean stopped;
	}

	public final List<Screen> screens = new ArrayList<Screen>();
	public final List<String> browsed = new ArrayList<String>();
	Activity first;

	/** A new phone process: fresh app statics, a phone id and SIM operator, then the launcher. */
	public static Host launch() throws Exception {
		resetStatics();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(System.getProperty("huipai.phone.id", "860000000000001"));
		shadowOf(tm).setSimOperator("46000");
		Host host = new Host();
		host.start(new Intent(app, Class.forName(PACKAGE + ".Main")), -1);
		return host;
	}

	/** Removes the app's files on this machine, as a new install has none. */
	public static void wipe() {
		delete(new File("/data/data/" + PACKAGE));
		delete(new File("/sdcard/huipai"));
		new File("/data/data").mkdirs();
		new File("/sdcard").mkdirs();
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}

	/** Each process start gives the app's classes fresh static state. */
	public static void resetStatics() throws Exception {
		setStatic("com.galrebex.config.User", "currentUser", null);
		setStatic("com.galrebex.net.GalrebexNetConnection", "sessid", "");
		setStatic("com.galrebex.net.GalrebexNetConnection", "em", "");
		setStatic("com.galrebex.net.GalrebexNetConnection", "ip", null);
		Class<?> stack = Class.forName("com.galrebex.common.ActivityStack");
		Object s = stack.getMethod("getActivityStack").invoke(null);
		for (Field f : stack.getDeclaredFields()) {
			f.setAccessible(true);
			if (f.get(s) instanceof List) {
				((List<?>) f.get(s)).clear();
			}
		}
	}

	static void setStatic(String cls, String name, Object value) throws Exception {
		Field f = Class.forName(cls).getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	@SuppressWarnings("unchecked")
	void start(Intent intent, int requestCode) throws Exception {
		Screen top = top();
		Screen s = new Screen();
		s.intent = intent;
		s.requestCode = requestCode;
		s.caller = top;
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		if (top != null && !top.paused) {
			top.controller.pause();
			top.paused = true;
		}
		if (top != null && !top.stopped) {
			if (!cls.getName().startsWith("com.galrebex.dialog")) {
				top.controller.stop();
				top.stopped = true;
			}
		}
		s.controller = Robolectric.buildActivity(cls, intent);
		s.activity = s.controller.get();
		screens.add(s);
		if (first == null) {
			first = s.activity;
		}
		s.controller.setup();
	}

	Screen top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1);
	}

	/** The screen that shows now. */
	public Activity current() {
		Screen top = top();
		return top == null ? null : top.activity;
	}

	/** One host turn: runs due main-thread work, starts what was asked for, ends what finished. */
	boolean step() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		boolean changed = false;
		IntentForResult next;
		while ((next = shadowOf(screens.isEmpty() ? first : screens.get(0).activity).getNextStartedActivityForResult()) != null) {
			changed = true;
			Intent it = next.intent;
			if (it.getComponent() == null) {
				it.setPackage(PACKAGE);
				it.setComponent(it.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
			}
			if (it.getComponent() != null && it.getComponent().getClassName().startsWith("com.galrebex")) {
				start(it, next.requestCode);
			} else if (it.getData() != null) {
				browsed.add(it.getDataString());
			} else {
				report("no activity answers " + it);
			}
		}
		for (int i = screens.size() - 1; i >= 0; i--) {
			Screen s = screens.get(i);
			if (s.activity.isFinishing()) {
				changed = true;
				screens.remove(i);
				if (!s.paused) {
					s.controller.pause();
				}
				if (!s.stopped) {
					s.controller.stop();
				}
				s.controller.destroy();
				if (s.requestCode >= 0 && screens.contains(s.caller)) {
					shadowOf(s.caller.activity).callOnActivityResult(s.requestCode,
							shadowOf(s.activity).getResultCode(), shadowOf(s.activity).getResultIntent());
				}
				Screen top = top();
				if (top != null && i == screens.size()) {
					if (top.stopped) {
						top.controller.restart().start();
						top.stopped = false;
					}
					top.controller.resume();
					top.paused = false;
				}
			}
		}
		return changed;
	}

	/** Runs host turns until the condition holds, or fails after the timeout. */
	public void waitUntil(BooleanSupplier condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; the screen is " + current());
			}
			step();
			Thread.sleep(20);
		}
	}

	/** Runs host turns until the given screen shows, and returns it. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(final Class<T> cls) throws Exception {
		waitUntil(() -> cls.isInstance(current()), 15000);
		settle(300);
		return (T) current();
	}

	/** Runs host turns until nothing has changed for the given quiet time. */
	public void settle(long quietMillis) throws Exception {
		long quietSince = System.currentTimeMillis();
		long end = quietSince + 30000;
		while (System.currentTimeMillis() - quietSince < quietMillis && System.currentTimeMillis() < end) {
			if (step()) {
				quietSince = System.currentTimeMillis();
			}
			Thread.sleep(20);
		}
	}

	/** The view of the current screen with that id name (the app's ids first, then Android's). */
	public View view(String name) {
		Activity a = current();
		int id = a.getResources().getIdentifier(name, "id", PACKAGE);
		View v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
		if (v == null) {
			id = a.getResources().getIdentifier(name, "id", "android");
			v = id == 0 ? null : a.getWindow().getDecorView().findViewById(id);
		}
		if (v == null) {
			throw new AssertionError("no view " + name + " on " + a);
		}
		return v;
	}

	/** Taps the text shown on the current screen, as a user taps a row or a section header. */
	public void tap(String text) throws Exception {
		View v = find(current().getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no text " + text + " on " + current());
		}
		while (!v.hasOnClickListeners() && !(v.getParent() instanceof AbsListView) && v.getParent() instanceof View) {
			v = (View) v.getParent();
		}
		if (v.getParent() instanceof AbsListView) {
			AbsListView list = (AbsListView) v.getParent();
			int position = list.getPositionForView(v);
			list.performItemClick(v, position, list.getItemIdAtPosition(position));
		} else {
			v.performClick();
		}
		step();
	}

	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public void click(String name) throws Exception {
		View v = view(name);
		if (!v.performClick()) {
			throw new AssertionError(name + " did nothing");
		}
		step();
	}

	public void type(String name, String text) throws Exception {
		((TextView) view(name)).setText(text);
	}

	public void check(String name, boolean checked) throws Exception {
		CheckBox box = (CheckBox) view(name);
		if (box.isChecked() != checked) {
			box.performClick();
		}
		step();
	}

	public void rate(String name, int stars) throws Exception {
		((RatingBar) view(name)).setRating(stars);
		step();
	}

	/** Taps row "position" of the list with that id name. */
	public void item(String name, int position) throws Exception {
		AbsListView list = (AbsListView) view(name);
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		step();
	}

	public void back() throws Exception {
		Activity a = current();
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		step();
	}

	/** Saves what the current screen shows as a PNG file and returns the file. */
	public File screenshot(String path) throws Exception {
		View root = current().getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream os = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, os);
		os.close();
		return f;
	}

	static void report(String line) {
		System.out.println("[host] " + line);
	}
}
