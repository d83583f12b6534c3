/*
 * Reacts to Android activity lifecycle events, but only for activities of type IF; any other
 * activity is just logged. When that activity is created with Facebook enabled, it initializes the
 * Facebook SDK and lazily builds a profile tracker, a login callback manager and an event logger.
 * These objects live on this callback object and are handed to the game instance. Resume and pause
 * are forwarded to Adjust and to the game publisher as foreground and background events. Destroy
 * stops the profile tracker, and a later create starts it again.
 */
package org.dalvaria.IF;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.dalvaria.stac.empire.sns.FBUtil;
import org.dalvaria.util.GameContext;

@SuppressLint("NewApi")
public final class COKLifecycleCallbacks implements Application.ActivityLifecycleCallbacks{
	
	private static final String TAG = "COKLifecycleCallbacks";
	/**
	 * All three stay null until the main activity is first created with Facebook enabled, and are
	 * then kept across recreations of that activity.
	 */
	private CallbackManager callbackManager;
	private ProfileTracker profileTracker;
	private AppEventsLogger appEventsLogger;

	/**
	 * Instances of IF and its subclasses count as main; every callback below does its work only
	 * when this returns true.
	 */
	private boolean isMainActivity(Activity activity){
		boolean result = true;
		
		if( activity instanceof IF){
		}else{
			result = false;
			Log.d(TAG, "notMainActivity");
		}
		
		
		return result;
		
	}
	

	@Override
	public void onActivityCreated(Activity activity, @SuppressWarnings("unused") Bundle savedInstanceState) {
		Log.d(TAG, "onActivityCreated");
		if(isMainActivity(activity)){
			// Below API 15 the shared flag is cleared, which also stops the resume path from
			// activating app events; nothing here sets it back to true.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				GameContext.getGameInstance().facebookEnabled = false;
		    }
			
			if(GameContext.getGameInstance().facebookEnabled){
			    // The SDK is initialized before the tracker, manager and logger are built, since
			    // those objects depend on it.
			    FacebookSdk.sdkInitialize(GameContext.getGameInstance());
			    FacebookSdk.setApplicationName("Judgement : Human or AI");
			    initProfileTracker(activity);
			    initCallbackManager(activity);
			    initAppEventsLogger(activity);
			    FBUtil.createLikeButton(activity);
			}
	    }
		
	}

	@Override
	public void onActivityStarted(Activity activity) {
		Log.d(TAG, "onActivityStarted");
		if(isMainActivity(activity)){
			
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.d(TAG, "onActivityResumed");
		if(isMainActivity(activity)){
			// Paired with Adjust.onPause in onActivityPaused so session tracking matches the main
			// activity's visible time.
			Adjust.onResume();
			// A failure reading the app id or activating app events is swallowed, so the
			// foreground event below still fires.
			try{
				final String FACEBOOK_APP_ID = activity.getResources().getString(R.string.fb_app_id);
				if(GameContext.getGameInstance().facebookEnabled)	AppEventsLogger.activateApp(activity.getApplication(),	FACEBOOK_APP_ID);
			}catch(Exception e)
			{

			}
			GameContext.getGamePublisher().triggerEventAppForground();
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.d(TAG, "onActivityPaused");
		if(isMainActivity(activity)){
			Adjust.onPause();
			// Sent on every pause of the main activity, matching the foreground event sent on
			// resume.
			GameContext.getGamePublisher().triggerEventAppBackground();
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		Log.d(TAG, "onActivityStopped");
		if(isMainActivity(activity)){
			
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, @SuppressWarnings("unused") Bundle outState) {
		Log.d(TAG, "onActivitySaveInstanceState");
		if(isMainActivity(activity)){
			
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		Log.d(TAG, "onActivityDestroyed");
		if(isMainActivity(activity)){
			// The tracker is still null if Facebook was disabled when the activity was created.
			if(profileTracker != null){
				profileTracker.stopTracking();
			}
		}
	}
	
	
	private void initProfileTracker(@SuppressWarnings("unused") Activity activity){
		// Built once per callback object; a recreated main activity reuses the same tracker and
		// starts it again after the last destroy stopped it.
		if(profileTracker == null){
			// A Facebook ProfileTracker starts tracking as soon as it is constructed, so only
			// later calls need startTracking.
			profileTracker = new ProfileTracker() {
	            @Override
	            protected void onCurrentProfileChanged(Profile oldFbProfile,
	                    Profile currentFbProfile) {
	            	AccessToken accessToken = AccessToken.getCurrentAccessToken();
	            	// Login state is pushed only when both a profile and an access token exist;
	            	// otherwise the change is only logged.
	            	if(currentFbProfile != null && accessToken != null){

	            		Log.d(TAG, "fb onCurrentProfileChanged id " + currentFbProfile.getId());
		                Log.d(TAG, "fb onCurrentProfileChanged name " + currentFbProfile.getName());
		                Log.d(TAG, "fb change FBUtil.preRequest=" + FBUtil.preRequest);
	
		                // The values are copied into finals first because the runnable runs later
		                // on the GL thread.
		                final String tempId = currentFbProfile.getId();
		    			final String tempName =	currentFbProfile.getName();
		    			final String tmpAccessToken = accessToken.getToken();
		    			
		    			GameContext.getGameInstance().runOnGLThread(new Runnable(){
		    				
		    				public void run() {
		    					FBUtil.nativeSetIsLogin(true, tempId, tempName, tmpAccessToken);
		    				}
		    			});
		    			
		    			Log.d(TAG, "fb onCurrentProfileChanged FBUtil.preRequest="+FBUtil.preRequest);
		    			int requestType = FBUtil.preRequest;
		    			Log.d(TAG, "fb onCurrentProfileChanged requestType=" + requestType);
	                    if(requestType == 5){// pending feed request, retry it
	                    	Log.d(TAG, "fb onCurrentProfileChanged execute feed");
	    					// For example, feedType 1 without the publish_actions permission
	    					// becomes 0 before the feed dialog is published again.
	    					if(FBUtil.feedType == 1){
	    						if(AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
	    						}else{
	    							// fall back when publish permission is missing
	    							FBUtil.feedType = 0;
	    						}
	    					}
	    					
	    	            	FBUtil.rePublishFeedDialog();
	    	            }
	            	}else{
	            		Log.d(TAG, "fb onCurrentProfileChanged profile is null");
	            	}
	            } 
	        };
	        
	        // The pending request is cleared only when the tracker is first built, not when it is
	        // restarted.
	        FBUtil.preRequest = 0;
		}else if(!profileTracker.isTracking()){
			profileTracker.startTracking();
		}
	}
	private void initCallbackManager(@SuppressWarnings("unused") Activity activity){
		if(callbackManager == null)
		{
			callbackManager = CallbackManager.Factory.create();
			LoginManager.getInstance().registerCallback(callbackManager,
				    new FacebookCallback<LoginResult>() {
				        @Override
				        public void onSuccess(@SuppressWarnings("unused") LoginResult loginResult) {
				        }
				        @Override
				        public void onCancel() {
				        }
				        @Override
				        public void onError(@SuppressWarnings("unused") FacebookException exception) {
				        }
				    });
		}
		// Each game instance, a recreated one too, gets the same manager the login callback is registered on.
		GameContext.getGameInstance().setCallbackManager(callbackManager);
	}
	
	private void initAppEventsLogger(Activity activity){
		if(appEventsLogger == null){
			// If the resource lookup fails, the logger is still built, using this placeholder id.
			String FACEBOOK_APP_ID = "nullerr";
			try{
				FACEBOOK_APP_ID = activity.getResources().getString(R.string.fb_app_id);
			}catch(Exception e)
			{
			   System.out.println("getAppEventsLogger Exception getResources().getString");
			}
			appEventsLogger = AppEventsLogger.newLogger(GameContext.getGameInstance(), FACEBOOK_APP_ID, null);
			
		}
		// As with the callback manager, every new game instance receives the same logger.
		GameContext.getGameInstance().setAppEventsLogger(appEventsLogger);
	}
	

}
