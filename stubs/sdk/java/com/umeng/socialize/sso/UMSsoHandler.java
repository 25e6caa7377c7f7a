// Stand-in for the Umeng social SDK's com.umeng.socialize.sso.UMSsoHandler (not the real SDK): a
// platform's sign-in set-up; addToSocialSDK makes its platform usable by UMSocialService.
package com.umeng.socialize.sso;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumSet;
import java.util.Set;

public abstract class UMSsoHandler {

	private static final Set<SHARE_MEDIA> added = EnumSet.noneOf(SHARE_MEDIA.class);

	private final SHARE_MEDIA platform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public void addToSocialSDK() {
		synchronized (added) {
			added.add(platform);
		}
	}

	/** Whether a handler for platform has been added. */
	public static boolean isAdded(SHARE_MEDIA platform) {
		synchronized (added) {
			return added.contains(platform);
		}
	}
}
