// Stand-in for the Umeng social SDK's com.umeng.socialize.controller.UMSocialService (not the real
// SDK, no QQ or WeChat): each platform has one account on this device, made up on first use and kept
// in the preferences "umeng_socialize_standin". Authorising a platform whose handler was added
// completes, on the main thread, with that account's id (Bundle "uid" and "openid"); getPlatformInfo
// then answers status 200 with "uid", "openid" and "screen_name" (WeChat also "nickname"). Sharing
// posts the share content to the log and completes with 200.
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMSocialService {

	/** Status of a successful call. */
	public static final int ST_CODE_SUCCESSED = 200;
	/** getPlatformInfo before the platform was authorised. */
	public static final int ST_CODE_SDK_NO_OAUTH = -101;
	/** A platform whose handler was not added. */
	public static final int ST_CODE_NOT_CONFIGURED = -102;

	private static final String PREFS = "umeng_socialize_standin";

	private final SocializeEntity entity = new SocializeEntity();
	private String shareContent;

	UMSocialService() {
	}

	public void doOauthVerify(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!UMSsoHandler.isAdded(platform)) {
					listener.onError(new SocializeException(platform + " is not set up"), platform);
					return;
				}
				String uid = accountId(context, platform);
				prefs(context).edit().putBoolean("authorised_" + platform, true).commit();
				Bundle value = new Bundle();
				value.putString("uid", uid);
				value.putString("openid", uid);
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(final Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!prefs(context).getBoolean("authorised_" + platform, false)) {
					listener.onComplete(ST_CODE_SDK_NO_OAUTH, null);
					return;
				}
				String uid = accountId(context, platform);
				String name = (platform == SHARE_MEDIA.QQ ? "QQ用户" : "微信用户")
						+ uid.substring(uid.length() - 4);
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("uid", uid);
				info.put("openid", uid);
				info.put("screen_name", name);
				if (platform == SHARE_MEDIA.WEIXIN) {
					info.put("nickname", name);
				}
				listener.onComplete(ST_CODE_SUCCESSED, info);
			}
		});
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public void postShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!UMSsoHandler.isAdded(platform)) {
					listener.onComplete(platform, ST_CODE_NOT_CONFIGURED, entity);
					return;
				}
				Log.d("UMSocialService", "shared to " + platform + ": " + shareContent);
				listener.onComplete(platform, ST_CODE_SUCCESSED, entity);
			}
		});
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/** This device's account on platform, made up the first time it is asked for. */
	private static String accountId(Context context, SHARE_MEDIA platform) {
		SharedPreferences prefs = prefs(context);
		String uid = prefs.getString("uid_" + platform, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
			prefs.edit().putString("uid_" + platform, uid).commit();
		}
		return uid;
	}
}
