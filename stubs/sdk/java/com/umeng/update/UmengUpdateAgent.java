// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (not the real SDK, no update
// service): a check always finds no newer version, so the update dialog and its listener never come;
// an update listener hears UpdateStatus.No.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** The stand-in never shows the update dialog, so the listener is not kept. */
	public static void setDialogListener(UmengDialogButtonListener listener) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "checked " + context.getPackageName()
				+ (updateOnlyWifi ? " (wifi only)" : "") + ": no newer version");
		if (updateListener != null) {
			updateListener.onUpdateReturned(UpdateStatus.No, null);
		}
	}

	/** A check the user asked for; the same answer as update. */
	public static void forceUpdate(Context context) {
		update(context);
	}
}
