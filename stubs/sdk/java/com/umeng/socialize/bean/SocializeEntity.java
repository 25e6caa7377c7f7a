// Stand-in for the Umeng social SDK's com.umeng.socialize.bean.SocializeEntity (not the real SDK): handed
// to SnsPostListener.onComplete; the app reads nothing from it.
package com.umeng.socialize.bean;

public class SocializeEntity {
}
