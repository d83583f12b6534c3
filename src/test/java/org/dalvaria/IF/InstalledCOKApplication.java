package org.dalvaria.IF;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

/**
 * The program's Application as an install leaves it on a device: INTERNET, a normal permission,
 * is granted before onCreate (Robolectric grants none), and the Play services ad-id service,
 * absent here, cannot be bound. Named in robolectric.properties.
 */
public class InstalledCOKApplication extends COKApplication {

	@Override
	public void onCreate() {
		shadowOf(this).grantPermissions(Manifest.permission.INTERNET);
		shadowOf(this).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		super.onCreate();
	}
}
