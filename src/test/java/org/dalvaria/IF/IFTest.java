/*
 * Drives the game activity IF under Robolectric, with COKApplication as the application, to check
 * what its lifecycle sets up. That covers the game instance in GameContext, the Facebook SDK, the
 * callback manager and event logger, a like button, and the publisher's foreground flag. It also
 * covers a profile listener that passes login state and waiting feeds to FBUtil. Each test
 * launches the activity through setup(). tearDown destroys it and clears the static Facebook and
 * FBUtil state, which would otherwise leak into later tests.
 */
package org.dalvaria.IF;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;

import org.dalvaria.stac.empire.sns.FBUtil;
import org.dalvaria.util.GameContext;
import org.dalvaria.util.GamePublisher;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class IFTest {

	/**
	 * One static instance shared by all tests, so its flag carries over from one test to the next.
	 */
	private final GamePublisher publisher = GameContext.getGamePublisher();
	private ActivityController<IF> controller;

	private IF launch() {
		controller = Robolectric.buildActivity(IF.class).setup();
		return controller.get();
	}

	@After
	public void tearDown() {
		// Facebook and the game keep static state between tests: stop this test's tracker and clear it.
		if (controller != null && !controller.get().isDestroyed()) {
			controller.pause().stop().destroy();
		}
		AccessToken.setCurrentAccessToken(null);
		Profile.setCurrentProfile(null);
		FacebookSdk.setApplicationName(null);
		FBUtil.loginToken = null;
	}

	private static void changeProfile(String... permissions) {
		// The token gets the given permissions and user id 42, the same id as the profile.
		AccessToken.setCurrentAccessToken(new AccessToken("token-1", FacebookSdk.getApplicationId(), "42",
				Arrays.asList(permissions), null, null, null, null));
		Profile.setCurrentProfile(new Profile("42", "Ann", null, "Lee", "Ann Lee", Uri.parse("https://example.org/ann")));
		// Idling the main looper lets whatever listens for these changes run before the test reads
		// FBUtil.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A feed of type 1 waits for the login; then the profile changes with the given permission. */
	private IF republishPendingApiFeed(String permission) {
		IF activity = launch();
		// Per FBUtil's fields, preRequest 5 marks a waiting feed and feedType 1 asks for the API
		// path instead of the dialog.
		FBUtil.preRequest = 5;
		FBUtil.feedType = 1;
		FBUtil.pendingFeed = new ShareLinkContent.Builder().setContentUrl(Uri.parse("https://example.org/feed")).build();
		changeProfile(permission);
		return activity;
	}

	@Test
	public void mainActivityLifecycleSetsUpFacebookAndPublisher() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof COKApplication);
		IF activity = launch();

		assertSame(activity, GameContext.getGameInstance());
		assertTrue(FacebookSdk.isInitialized());
		assertEquals("Judgement : Human or AI", FacebookSdk.getApplicationName());
		assertNotNull(activity.callbackManager);
		assertNotNull(activity.appEventsLogger);
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The like button is added to the content view last, so it is its final child.
		assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof LikeView);
		assertTrue(publisher.isAppForeground());

		// Pausing and resuming alone turn the publisher's flag off and on again.
		controller.pause();
		assertFalse(publisher.isAppForeground());
		controller.resume();
		assertTrue(publisher.isAppForeground());

		controller.pause().stop().destroy();
		changeProfile();
		// After destroy, a profile change no longer reaches FBUtil, so token-1 is not copied into
		// loginToken.
		assertNotEquals("token-1", FBUtil.loginToken);

		// Recreated, as after a configuration change: the tracker runs again and the new instance gets the managers.
		Profile.setCurrentProfile(null);
		IF recreated = launch();
		// The recreated activity is handed the same manager and logger objects, not new ones.
		assertSame(activity.callbackManager, recreated.callbackManager);
		assertSame(activity.appEventsLogger, recreated.appEventsLogger);
		changeProfile();
		assertEquals("token-1", FBUtil.loginToken);
	}

	@Test
	public void otherActivitiesAreIgnored() {
		// With no game instance registered and the flag off, a plain Activity's full setup must
		// leave the flag off.
		GameContext.setGameInstance(null);
		publisher.triggerEventAppBackground();
		Robolectric.buildActivity(Activity.class).setup();
		assertFalse(publisher.isAppForeground());
	}

	@Test
	public void profileChangeGivesTheGameTheLoginState() {
		launch();
		changeProfile("public_profile");
		assertTrue(FBUtil.isLogin);
		assertEquals("42", FBUtil.loginId);
		assertEquals("Ann Lee", FBUtil.loginName);
		assertEquals("token-1", FBUtil.loginToken);
	}

	@Test
	public void pendingFeedWithoutPublishPermissionFallsBackToTheFeedDialog() {
		IF activity = republishPendingApiFeed("public_profile");

		// Without publish_actions, feedType falls back to 0 and the dialog opens as a
		// FacebookActivity; preRequest is cleared on both paths.
		assertEquals(0, FBUtil.feedType);
		assertEquals(0, FBUtil.preRequest);
		Intent dialog = shadowOf(activity).getNextStartedActivity();
		assertEquals(FacebookActivity.class.getName(), dialog.getComponent().getClassName());
	}

	@Test
	public void pendingFeedWithPublishPermissionIsPostedThroughTheApi() {
		IF activity = republishPendingApiFeed("publish_actions");

		// With publish_actions the feed is posted through the API: no activity starts and feedType
		// stays 1.
		assertEquals(1, FBUtil.feedType);
		assertEquals(0, FBUtil.preRequest);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void loginResultReachesTheCallbackManager() {
		IF activity = launch();
		LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
		// The login starts an activity for result, and the test hands back the result a successful
		// login would give. The token can reach AccessToken only if onActivityResult passes the
		// result to the callback manager.
		ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();

		Bundle values = new Bundle();
		values.putString("access_token", "token-2");
		values.putString("expires_in", "3600");
		// The part after the dot is URL-safe base64 of JSON that carries user id 42.
		values.putString("signed_request", "sig." + Base64.encodeToString(
				"{\"user_id\":\"42\"}".getBytes(), Base64.URL_SAFE | Base64.NO_WRAP));
		Intent data = new Intent(login.intent);
		LoginManager.setSuccessResult(data, values);
		shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, data);

		assertEquals("token-2", AccessToken.getCurrentAccessToken().getToken());
	}
}
