/*
 * Starts the app's launcher activity under Robolectric, then keeps stepping and starts each newly
 * requested activity, and prints the class and texts of the last one.
 */
package com.pelviza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the manifest's launcher activity with the real MyApplication against the
 * server stand-in, follows the screens it opens until it settles, and prints the last one.
 */
public class Start extends AppRun {

	@Test
	public void start() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity activity = start(launch);
		// quiet resets whenever a new activity starts, so the loop ends only after 60 steps in a
		// row that open nothing.
		for (int quiet = 0; quiet < 60; quiet++) {
			step();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				activity = start(next);
				quiet = 0;
			}
		}
		System.out.println("Settled on " + activity.getClass().getName());
		for (String text : texts(activity.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
	}
}
