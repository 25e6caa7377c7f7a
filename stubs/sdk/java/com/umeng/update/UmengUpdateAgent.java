// Stand-in for the Umeng update SDK's com.umeng.update.UmengUpdateAgent (not the real SDK, no update
// service): a check compares the installed versionCode with the latest one, told through the System
// property umeng.update.latest (unset: there is none). On a newer one it shows its update dialog,
// whose buttons 立即更新 and 以后再说 call the dialog listener with 5 and 6, and an update listener
// hears UpdateStatus.Yes; otherwise UpdateStatus.No.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.util.Log;

public class UmengUpdateAgent {

	/** The System property that tells the latest versionCode. */
	private static final String LATEST = "umeng.update.latest";

	private static boolean updateOnlyWifi = true;
	private static UmengDialogButtonListener dialogListener;
	private static UmengUpdateListener updateListener;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		dialogListener = listener;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	public static void update(Context context) {
		int installed;
		try {
			installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		int latest = Integer.getInteger(LATEST, 0);
		boolean newer = latest > installed;
		Log.d("UmengUpdateAgent", "checked " + context.getPackageName() + " " + installed
				+ (updateOnlyWifi ? " (wifi only)" : "") + ": " + (newer ? "version " + latest : "no newer version"));
		if (newer) {
			new AlertDialog.Builder(context).setTitle("发现新版本").setMessage("最新版本 " + latest)
					.setPositiveButton("立即更新", button(5)).setNegativeButton("以后再说", button(6)).show();
		}
		if (updateListener != null) {
			updateListener.onUpdateReturned(newer ? UpdateStatus.Yes : UpdateStatus.No, null);
		}
	}

	/** A check the user asked for; the same answer as update. */
	public static void forceUpdate(Context context) {
		update(context);
	}

	private static DialogInterface.OnClickListener button(final int status) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (dialogListener != null) {
					dialogListener.onClick(status);
				}
			}
		};
	}
}
