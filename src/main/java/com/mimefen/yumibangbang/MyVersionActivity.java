/*
 * Shows the installed app's label and version name, read from PackageManager, and runs an Umeng
 * update check when the update row is tapped, toasting some of the results. onCreate inflates the
 * layout, binds the views, then wires the clicks. The update listener is set on the static
 * UmengUpdateAgent just before each check and cleared in onDestroy, so no callback reaches a
 * finished activity.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.ToastUtil;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.umeng.update.UpdateStatus;

/**
 * 我的版本：应用名称、当前版本号，检查更新
 */
public class MyVersionActivity extends Activity implements View.OnClickListener {

	private ImageView backView;
	private TextView tv_appName; // 应用名称
	private TextView tv_version; // 当前版本
	private RelativeLayout rl_version_update; // 检查更新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_version);

		setViews();
		// Must follow setViews, which assigns the views these listeners are set on.
		addListener();
	}

	private void setViews() {
		backView = (ImageView) findViewById(R.id.image_overPriject);
		tv_appName = (TextView) findViewById(R.id.tv_appName);
		tv_version = (TextView) findViewById(R.id.tv_version);
		rl_version_update = (RelativeLayout) findViewById(R.id.rl_version_update);

		// Both labels are filled from this app's own PackageInfo; if the lookup throws, the texts
		// stay as the layout defines them.
		try {
			PackageManager manager = getPackageManager();
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			tv_appName.setText(info.applicationInfo.loadLabel(manager));
			tv_version.setText(getResources().getString(R.string.Current_version) + info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void addListener() {
		backView.setOnClickListener(this);
		rl_version_update.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.rl_version_update: // 检查更新
			// The listener is set before forceUpdate so it is in place when the check reports
			// back; each tap replaces the previous listener.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {

				@Override
				public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
					switch (updateStatus) {
					case UpdateStatus.No:
						ToastUtil.toast(MyVersionActivity.this, "当前已是最新版本");
						break;
					case UpdateStatus.NoneWifi:
						ToastUtil.toast(MyVersionActivity.this, "没有wifi连接，只在wifi下更新");
						break;
					case UpdateStatus.Timeout:
						ToastUtil.toast(MyVersionActivity.this, "检查更新超时，请稍后再试");
						break;
					// Any other status, including a found update, shows no toast here.
					default:
						break;
					}
				}
			});
			UmengUpdateAgent.forceUpdate(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the agent's listener, which would otherwise keep a reference to this activity
		// after it is gone.
		UmengUpdateAgent.setUpdateListener(null);
	}
}
