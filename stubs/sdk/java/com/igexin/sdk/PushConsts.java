// Stand-in for the Getui push SDK's com.igexin.sdk.PushConsts (not the real SDK): the extras of the
// broadcast that PushManager.deliver sends to the app's push receiver.
package com.igexin.sdk;

public class PushConsts {

	/** The int extra telling what the broadcast carries. */
	public static final String CMD_ACTION = "action";
	/** CMD_ACTION of a pass-through message; its text is the byte[] extra "payload" (UTF-8). */
	public static final int GET_MSG_DATA = 10001;
}
