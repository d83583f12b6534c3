/*
 * Checks under Robolectric that one install-referrer broadcast reaches four receivers, each
 * keeping the referrer in its own way, and that a receiver which throws does not stop the
 * receivers after it.
 */
package com.dalmelio.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultipleInstallReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Intent referrer(String value) {
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", value);
	}

	/**
	 * Reads the referrer a receiver stored in the named preferences, or null if none was stored.
	 */
	private String kept(String prefs) {
		return app.getSharedPreferences(prefs, 0).getString("referrer", null);
	}

	@Test
	public void broadcastReachesAllFourReceivers() {
		app.sendBroadcast(referrer("utm_source=a"));
		// Broadcast delivery is queued on the main looper, so idling it runs the receivers before
		// the asserts.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("utm_source=a", kept("appsflyer-data"));
		// One receiver passes the referrer on by starting a service, so the started service's
		// intent carries it.
		assertEquals("utm_source=a", shadowOf(app).getNextStartedService().getStringExtra("referrer"));
		assertEquals("utm_source=a", kept("analytics"));
		assertEquals("utm_source=a", kept("conversiontracking"));
	}

	@Test
	public void aThrowingReceiverLeavesTheLaterOnesRunning() {
		// Android 8 refuses a background service start: the analytics receiver throws.
		ContextWrapper context = new ContextWrapper(app) {
			@Override
			public ComponentName startService(Intent service) {
				throw new IllegalStateException("not allowed to start service");
			}
		};
		// Calls MultipleInstallReceiver directly with the wrapped context, so startService throws
		// inside one receiver; the two preferences checked next show that the later receivers
		// still ran.
		new MultipleInstallReceiver().onReceive(context, referrer("utm_source=b"));

		assertEquals("utm_source=b", kept("analytics"));
		assertEquals("utm_source=b", kept("conversiontracking"));
	}
}
