/*
 * Checks that an executer given an empty task stops reporting isRunning. It polls every 20 ms for
 * up to five seconds, since the task need not be finished when run() returns.
 */
package com.galrebex.util;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LongTimeTaskExecuterTest {

	@Test
	public void aFinishedTaskIsNoLongerRunning() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LongTimeTaskExecuter executer = new LongTimeTaskExecuter(activity, () -> { }, "…");
		executer.run();
		long end = System.currentTimeMillis() + 5000;
		while (executer.isRunning() && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertFalse(executer.isRunning());
	}
}
