package org.dalvaria.stac.empire.sns;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.share.ShareApi;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.LikeView;
import com.facebook.share.widget.ShareDialog;

import org.dalvaria.IF.R;
import org.dalvaria.util.GameContext;

public class FBUtil {

	/** The type of the request waiting for a login; 5 is a feed. */
	public static int preRequest = 0;
	/** 1 posts the feed through Facebook's API (needs publish_actions), 0 through the feed dialog. */
	public static int feedType = 0;
	/** The feed that waits with preRequest 5. */
	public static ShareLinkContent pendingFeed;

	public static boolean isLogin;
	public static String loginId;
	public static String loginName;
	public static String loginToken;

	public static void nativeSetIsLogin(boolean login, String id, String name, String token) {
		isLogin = login;
		loginId = id;
		loginName = name;
		loginToken = token;
	}

	public static void rePublishFeedDialog() {
		if(feedType == 1){
			ShareApi.share(pendingFeed, null);
		}else{
			new ShareDialog(GameContext.getGameInstance()).show(pendingFeed, ShareDialog.Mode.FEED);
		}
		preRequest = 0;
	}

	public static void createLikeButton(Activity activity) {
		LikeView likeView = new LikeView(activity);
		likeView.setObjectIdAndType(activity.getString(R.string.fb_like_page), LikeView.ObjectType.PAGE);
		activity.addContentView(likeView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
