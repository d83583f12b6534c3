/*
 * Starts Adjust in its sandbox environment with the app token from string resources, then
 * registers COKLifecycleCallbacks for the app's activities.
 */
package org.dalvaria.IF;

import android.app.Application;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;

public class COKApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		AdjustConfig config = new AdjustConfig(this, getString(R.string.adjust_app_token), AdjustConfig.ENVIRONMENT_SANDBOX);
		Adjust.onCreate(config);
		registerActivityLifecycleCallbacks(new COKLifecycleCallbacks());
	}
}
