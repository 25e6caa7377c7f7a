/*
 * Runs the home screen. It reads the stored user id and chat account from the "user" preferences,
 * starts an update check, logs into the chat server, and shows two fragments in a ViewPager whose
 * pages stay in step with two radio buttons. Banner data comes from an HTTP post, is parsed into
 * the list field, is turned into ADInfo entries and is handed to the cycling image view; a banner
 * click looks up that same list by position, so the two collections share an order. A receiver for
 * "finish.broadcast.action" is registered in onCreate and removed in onDestroy, which lets another
 * screen close this one.
 */
package com.mimefen.yumibangbang;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.mimefen.yumibangbang.bean.Banner;
import com.mimefen.yumibangbang.fragment.ApplyForFragment;
import com.mimefen.yumibangbang.fragment.PublishFragment;
import com.mimefen.yumibangbang.utils.ActivityUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.view.ADInfo;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.mimefen.yumibangbang.view.ImageCycleView;
import com.mimefen.yumibangbang.view.ImageCycleView.ImageCycleViewListener;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MainActivity
 * @Description: TODO(主界面，发布需求)
 * 
 */
public class MainActivity extends FragmentActivity implements OnClickListener {

	private ImageCycleView mAdView; // 轮播广告
	/**
	 * Filled by initialize with one entry per Banner in list, in the same order, so a clicked
	 * position also indexes list.
	 */
	private ArrayList<ADInfo> infos = new ArrayList<ADInfo>(); // 轮播广告信息集合
	private RadioGroup radioGroup;
	private ViewPager viewPager;
	private RadioButton rbt_publish, rbt_applyfor;
	private ArrayList<Fragment> fragments;
	private SharedPreferences sharedPreferences;
	/**
	 * -1 when no id is stored, in which case getMyApply is not called.
	 */
	private int userId;
	/**
	 * Account name passed to loginHX; null when the "im" preference is absent.
	 */
	private String im;
	/**
	 * Appended to by getBanner and read by position in the banner click listener.
	 */
	private List<Banner> list = new ArrayList<Banner>(); // 轮播数据集合
	/**
	 * Created in onCreate before the update listener is set, because that listener shows it.
	 */
	private CustomProgressDialog dialog; // 加载框
	private ImageView message;
	private ImageView renzheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any exception during setup is only printed, and the steps after the failing one do not
		// run.
		try {
			setContentView(R.layout.activity_main);

			// Must run first, because the listeners and the pager setup below use the views it
			// binds.
			init();

			// A new instance starts with this field null, so the "user" preferences file is opened
			// here.
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
			}

			userId = sharedPreferences.getInt("userid", -1);
			im = sharedPreferences.getString("im", null);

			dialog = new CustomProgressDialog(this).createDialog(this);
			dialog.setMessage("下载中，请稍等...");

			// 取消验证低于wifi网络环境下更新
			UmengUpdateAgent.setUpdateOnlyWifi(false);

			// dialog里面的按钮点击监听
			UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {

				@Override
				public void onClick(int status) {
					// Status 5 shows the progress dialog and makes it non-cancellable, so only
					// keylistener reacts to back. Status 6 finishes the activity and ends the
					// process. Any other status does nothing.
					switch (status) {
					case 5: // 立即更新
						ToastUtil.toast(MainActivity.this, "开始更新");
						dialog.setCancelable(false);
						dialog.setOnKeyListener(keylistener);
						dialog.show();
						break;
					case 6: // 以后再说
						ToastUtil.toast(MainActivity.this, "取消更新");
						finish();
						System.exit(0);
						break;
					default:
						break;
					}
				}
			});
			// The check runs asynchronously, and the listener above handles the button the user
			// picks.
			UmengUpdateAgent.update(this);

			loginHX(im);

			// The order sets the page indices: 0 is PublishFragment and 1 is ApplyForFragment,
			// matching onClick and the page-change listener.
			fragments = new ArrayList<Fragment>();
			fragments.add(new PublishFragment());
			fragments.add(new ApplyForFragment());

			FragmentManager fm = getSupportFragmentManager();
			MyPagerAdapter adapter = new MyPagerAdapter(fm);

			viewPager.setAdapter(adapter);

			this.addListener();

			// 调用获取轮播图
			this.getBanner();

			// 技能信息未完善时提示（求职注册后）
			if (userId != -1) {
				this.getMyApply();
			}

			// 注册广播接收
			registerBoradcastReceiver();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 
	 * @Title: init
	 * @Description: TODO(初始化所有控件)
	 * @return void 返回类型
	 */
	private void init() {
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		renzheng = (ImageView) findViewById(R.id.renzheng);
		renzheng.setOnClickListener(this);
		message = (ImageView) findViewById(R.id.image_notice);
		message.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		rbt_publish = (RadioButton) findViewById(R.id.rbt_publish);
		rbt_publish.setOnClickListener(this);
		rbt_applyfor = (RadioButton) findViewById(R.id.rbt_applyfor);
		rbt_applyfor.setOnClickListener(this);
	}

	/**
	 * 
	 * @Title: getBanner
	 * @Description: TODO(首页获取轮播广告)
	 * @return void 返回类型
	 */
	private void getBanner() {
		RequestParams params = new RequestParams();
		params.put("code", "banner");

		// Only statuses 100 and 101 are handled, and any other status passes silently; a
		// JSONException is only printed.
		HttpUtil.post(params, new MyJsonHttpResponseHandler(MainActivity.this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:

						// The result is a JSON array encoded as a string, so it is parsed a second
						// time.
						String result = response.getString("result");

						// 解析
						JSONArray array = new JSONArray(result);
						list.addAll(JSONPaser.parseADVlist(array));

						// Passes the field itself, so infos gets one entry per element of list.
						initialize(list);

						break;
					case 101:
						ToastUtil.toast(MainActivity.this, "广告获取失败,服务器错误");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});

	}

	/**
	 * For each Banner it builds an ADInfo with the banner id, the image path prefixed with the
	 * image base URL, and a positional label; with two banners the labels are "top-->0" and
	 * "top-->1". The whole set is then given to the view together with the click and loading
	 * listener.
	 */
	private void initialize(List<Banner> list) {
		// 数据
		for (int i = 0; i < list.size(); i++) {
			ADInfo info = new ADInfo();
			info.setId(list.get(i).getId());
			info.setUrl(HttpUtil.getImageUrl() + list.get(i).getImages());
			info.setContent("top-->" + i);
			infos.add(info);
		}
		// 设置图片
		mAdView.setImageResources(infos, mAdCycleViewListener, true);
	}

	/**
	 * 轮播图点击事件
	 */
	private ImageCycleViewListener mAdCycleViewListener = new ImageCycleViewListener() {

		// Uses position to index list rather than reading info, which relies on infos and list
		// sharing order, and opens BannerActivity with that banner's address as an extra.
		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			Intent intent = new Intent();
			intent.setClass(MainActivity.this, BannerActivity.class);
			String address = list.get(position).getAddress();// 获取点击的那个图片的链接地址
			intent.putExtra("address", address);
			startActivity(intent);
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);// 使用ImageLoader对图片进行加装！
		}

		// Left empty: images are loaded only by URL through displayImage.
		@Override
		public void displayImageId(int id, ImageView imageView) {

		}

	};

	/**
	 * 
	 * @Title: getMyApply
	 * @Description: TODO(求职注册后弹出的提示)
	 * @return void 返回类型
	 */
	private void getMyApply() {
		// Posts my_apply for the stored user and prompts the user to fill in job-skill details
		// when the server answers 101.
		RequestParams params = new RequestParams();
		params.put("code", "my_apply");
		params.put("user_id", userId);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(MainActivity.this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Only status 101 shows the prompt; any other status, including success, shows
					// nothing.
					switch (response.getInt("status")) {
					case 101:
						registerDialog("为了让附近的需求者更快的找到您，请您尽快到我的技能里面完善您的求职技能信息哦！");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Shows a custom-layout dialog. Cancel only dismisses it, while confirm opens
	 * MyJobEditActivity and then dismisses it. The local final dialog hides the progress-dialog
	 * field inside this method.
	 */
	private void registerDialog(String msg) {
		View view = View.inflate(MainActivity.this, R.layout.dialog_applyedit_tip, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		tv_message.setText(msg);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityUtils.startAty(MainActivity.this, MyJobEditActivity.class);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		// The radio buttons switch pages here, and the page listener in addListener handles the
		// reverse direction after a swipe.
		switch (v.getId()) {
		case R.id.renzheng:
			Intent intent = new Intent(MainActivity.this, MyActivity.class);
			startActivity(intent);
			break;
		case R.id.rbt_publish:
			viewPager.setCurrentItem(0);
			break;
		case R.id.rbt_applyfor:
			viewPager.setCurrentItem(1);
			break;
		case R.id.image_notice:
			Intent intent1 = new Intent(MainActivity.this, NoticeMessageActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
		}
	}

	private void addListener() {

		// Checks the radio button that matches the selected page, so swiping keeps the tab bar in
		// step; pages other than 0 and 1 are ignored.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				switch (position) {
				case 0:
					rbt_publish.setChecked(true);
					break;
				case 1:
					rbt_applyfor.setChecked(true);
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Serves pages straight from fragments, so the page count and indices follow the list built in
	 * onCreate.
	 */
	class MyPagerAdapter extends FragmentPagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {

			return fragments.get(position);
		}

		@Override
		public int getCount() {

			return fragments.size();
		}

	}

	/**
	 * 
	 * @Title: onKeyDown
	 * @Description: TODO(重写返回键的点击事件)
	 * @return boolean 返回类型
	 */
	private long exitTime = 0;

	/**
	 * Back must be pressed twice to leave. A press more than 2000 ms after the last recorded one
	 * shows a hint and records the time, while a press within 2000 ms finishes and moves the task
	 * to the back. For example, presses at 0 and 1500 ms exit, but presses at 0 and 2500 ms only
	 * re-arm the timer. Both branches consume the key, and other keys go to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				ToastUtil.toast(getApplicationContext(), "再按一次返回键退出");
				exitTime = System.currentTimeMillis();
			} else {
				finish();

				moveTaskToBack(false);// 点击后退关闭程序但是并不退出客户端
				return true;
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void regHX() {

	}

	/**
	 * 
	 * @Title: loginHX
	 * @Description: TODO(登录聊天服务器)
	 * @return void 返回类型
	 */
	public void loginHX(String userName) {

		// Login is asynchronous. On success, groups and then conversations are loaded on the UI
		// thread, while onProgress and onError only write a log line.
		EMChatManager.getInstance().login(userName, "IM_PASSWORD_PLACEHOLDER", new EMCallBack() {

			@Override
			public void onSuccess() {
				MainActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {

						EMGroupManager.getInstance().loadAllGroups(); // 先加载群聊
						EMChatManager.getInstance().loadAllConversations();
						Log.d("TAG", "登陆聊天服务器成功！");
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
				Log.d("TAG", "登陆聊天服务器失败！");
			}

			@Override
			public void onError(int code, String message) {
				Log.d("TAG", "登陆聊天服务器失败！");
			}
		});

	}

	// 点击返回键时关闭弹出框并退出程序
	DialogInterface.OnKeyListener keylistener = new DialogInterface.OnKeyListener() {
		// Attached to the download dialog. The first back press, with repeat count 0, dismisses
		// the dialog, finishes the activity and ends the process. The method returns false in
		// every case.
		public boolean onKey(DialogInterface dialog, int keyCode,
				KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getRepeatCount() == 0) {
				dialog.dismiss();
				finish();
				System.exit(0);
				return false;
			} else {
				return false;
			}
		}
	};

	/**
	 * Finishes this screen when another screen, such as MyActivity on logout, broadcasts
	 * "finish.broadcast.action".
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context mContext, Intent intent) {
			if (intent.getAction().equals("finish.broadcast.action")) {
				finish();
			}
		}
	};
	/**
	 * Called once from onCreate, and onDestroy undoes it.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter1 = new IntentFilter();
		myIntentFilter1.addAction("finish.broadcast.action");
		//注册广播         
		registerReceiver(mBroadcastReceiver, myIntentFilter1);
	}
	/**
	 * Unregisters the receiver registered in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		 
	}
}
