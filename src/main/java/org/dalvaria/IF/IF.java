package org.dalvaria.IF;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.appevents.AppEventsLogger;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.dalvaria.util.GameContext;

/**
 * The game's main activity. COKLifecycleCallbacks sets up Facebook for it when it is created.
 */
public class IF extends Cocos2dxActivity {

	public boolean facebookEnabled = true;
	CallbackManager callbackManager;
	AppEventsLogger appEventsLogger;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Android calls onActivityCreated from inside super.onCreate, so the game instance is set first.
		GameContext.setGameInstance(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(callbackManager != null){
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public void setCallbackManager(CallbackManager callbackManager) {
		this.callbackManager = callbackManager;
	}

	public void setAppEventsLogger(AppEventsLogger appEventsLogger) {
		this.appEventsLogger = appEventsLogger;
	}
}
