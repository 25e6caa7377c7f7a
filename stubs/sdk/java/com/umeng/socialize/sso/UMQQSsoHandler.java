// Stand-in for the Umeng social SDK's com.umeng.socialize.sso.UMQQSsoHandler (not the real SDK): the
// QQ set-up; the app id and key are not checked.
package com.umeng.socialize.sso;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMQQSsoHandler extends UMSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(SHARE_MEDIA.QQ);
	}
}
