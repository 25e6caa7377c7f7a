// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SHARE_MEDIA (not the real SDK): the
// platforms the stand-in can authorise and share to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, WEIXIN
}
