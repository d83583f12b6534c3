package org.dalvaria.util;

/**
 * The game publisher's side of the app: it records whether the app is in the foreground.
 */
public class GamePublisher {

	private boolean appForeground;

	public void triggerEventAppForground() {
		appForeground = true;
	}

	public void triggerEventAppBackground() {
		appForeground = false;
	}

	public boolean isAppForeground() {
		return appForeground;
	}
}
