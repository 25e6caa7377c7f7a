// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SocializeEntity (not the real SDK): the
// share target a UMSocialService was made for, handed to SnsPostListener.onComplete.
package com.umeng.socialize.bean;

public class SocializeEntity {

	private final String descriptor;

	public SocializeEntity(String descriptor) {
		this.descriptor = descriptor;
	}

	public String getDescriptor() {
		return descriptor;
	}
}
