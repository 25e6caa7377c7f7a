// Stand-in for the Umeng social SDK's com.umeng.socialize.weixin.controller.UMWXHandler (not the real
// SDK): the WeChat set-up; the app id and secret are not checked.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
		super(SHARE_MEDIA.WEIXIN);
	}

	/** There are no tokens to refresh in the stand-in. */
	public void setRefreshTokenAvailable(boolean available) {
	}
}
