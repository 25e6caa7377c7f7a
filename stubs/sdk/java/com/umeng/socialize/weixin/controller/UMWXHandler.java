// Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.controller.UMWXHandler (not the real
// SDK): the WeChat set-up; the app id and secret are kept but not checked.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	private final String appId;
	private final String appSecret;
	private boolean refreshTokenAvailable = true;

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN);
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void setRefreshTokenAvailable(boolean available) {
		refreshTokenAvailable = available;
	}
}
