// Stand-in for the Getui push SDK's com.igexin.sdk.PushManager (not the real SDK, no push server): the
// push service whose permission Manifest.java names ("getui.permission.GetuiService.<package>").
// deliver hands a pass-through message to the app as the push service would: a broadcast with action
// ACTION_MESSAGE to the app's own package, which only receivers holding that permission get, with the
// extras of PushConsts.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.Charset;

public class PushManager {

	/** The action of the push service's broadcasts to the app. */
	public static final String ACTION_MESSAGE = "com.igexin.sdk.action.MESSAGE";

	/** (stand-in only) Delivers a pass-through message with the text payload to the app. */
	public static void deliver(Context context, String payload) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConsts.CMD_ACTION, PushConsts.GET_MSG_DATA);
		intent.putExtra("payload", payload.getBytes(Charset.forName("UTF-8")));
		context.sendBroadcast(intent, "getui.permission.GetuiService." + context.getPackageName());
	}
}
