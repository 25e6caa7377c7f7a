/*
 * Shows which of three accounts (QQ, WEIXIN, phone) are bound to the stored user, and lets the
 * user bind or unbind each one through the server. A bind_list request fills a shared list that
 * backs the adapter, and a tap on a row either asks to unbind or starts binding. QQ and WEIXIN
 * binding first run OAuth through the Umeng controller and then post a bind with the openid, while
 * phone binding is handed to BindPhoneActivity. Each successful bind or unbind sends message 26 to
 * the handler, which clears the list and reloads it. This activity installs that handler into
 * BindPhoneActivity, so phone binding refreshes this list too.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimefen.yumibangbang.adapter.AccountBindAdapter;
import com.mimefen.yumibangbang.bean.AccountBind;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BindActivity extends Activity implements AdapterView.OnItemClickListener {

	private ListView bindList;
	private ImageView backView;
	private AccountBindAdapter mAdapter;
	/**
	 * Backs the adapter directly, so it is edited in place and followed by notifyDataSetChanged.
	 * Rows 0, 1 and 2 are read by position as QQ, WEIXIN and phone.
	 */
	private List<AccountBind> list = new ArrayList<AccountBind>();
	private CustomProgressDialog dialog;
	private SharedPreferences sharedPreferences;
	/**
	 * Read from the "user" preferences in onCreate, and -1 when no user id was stored. It is sent
	 * as user_id in every request.
	 */
	private int userId;
	private UMSocialService mController;
	/**
	 * Server type code of the current action: 1 for QQ, 2 for WEIXIN and 3 for phone, set just
	 * before a login or unbind.
	 */
	private int type;
	private String openId;

	/**
	 * Message 26 is the refresh signal sent after a successful bind or unbind, here or in
	 * BindPhoneActivity. The list is cleared first because getBindList only appends, so without
	 * the clear every row would appear twice.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 26:
				list.clear();
				getBindList();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		mController = UMServiceFactory.getUMSocialService("com.umeng.login");
		if (null == sharedPreferences) {
			sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("userid", -1);
		addPlatform();
		setViews();
		// Replaces the static handler of BindPhoneActivity so that its successful bind posts
		// message 26 here and reloads this list. This must happen before that activity can be
		// opened from a row tap.
		BindPhoneActivity.handler = handler;
		// The first load runs on a still-empty list, so no clear is needed here.
		getBindList();
		addListener();
	}

	/**
	 * 初始化
	 */
	private void addPlatform() {
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
				"YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();

		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WX_APP_ID",
				"YOUR_WX_APP_SECRET");
		wxHandler.addToSocialSDK();
		// 设置refreshToken不可用，则每次需要进行登录授权后才可以获取用户信息
		wxHandler.setRefreshTokenAvailable(false);
	}

	private void setViews() {
		bindList = (ListView) findViewById(R.id.listView);
		bindList.setOnItemClickListener(this);
		mAdapter = new AccountBindAdapter(this, list);
		bindList.setAdapter(mAdapter);
		dialog = new CustomProgressDialog(this).createDialog(this);
	}

	private void addListener() {

	}

	/**
	 * Handles clicks by view id: the image_overPriject view closes the screen, and any other id
	 * does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取绑定列表信息
	 */
	public void getBindList() {
		RequestParams params = new RequestParams();
		params.put("code", "bind_list");
		params.put("user_id", userId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 100 carries the accounts in "result" as a JSON array encoded inside a
					// string, so that string is parsed a second time. Status 101 shows the server
					// message, and a malformed reply is only logged, leaving the list unchanged.
					switch (response.getInt("status")) {

					case 100:
						response.getString("message");
						String result = response.getString("result");
						JSONArray json;
						json = new JSONArray(result);
						list.addAll(JSONPaser.parseAccountBind(json));
						mAdapter.notifyDataSetChanged();
						break;
					case 101:
						ToastUtil.toast(BindActivity.this,
								response.getString("message"));
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A status of 1 marks a bound row, which leads to unbinding; any other status leads to
		// binding.
		if (list.get(position).getStatus() == 1) {
			// An account may be unbound only while at least one of the other two rows has a
			// nonzero status, so one binding always remains. With statuses 1,0,0 a tap on row 0
			// shows the refusal dialog; with 1,1,0 it shows the unbind confirmation.
			switch (position) {
			case 0:
				if (list.get(1).getStatus() != 0 || list.get(2).getStatus() != 0) {
					unBindDialog(position);
				} else {
					forbidUnbindDialog();
				}
				break;
			case 1:
				if (list.get(0).getStatus() != 0 || list.get(2).getStatus() != 0) {
					unBindDialog(position);
				} else {
					forbidUnbindDialog();
				}
				break;
			case 2:
				if (list.get(0).getStatus() != 0 || list.get(1).getStatus() != 0) {
					unBindDialog(position);
				} else {
					forbidUnbindDialog();
				}
				break;
			default:
				break;
			}

		} else {
			// Rows 0 and 1 start OAuth for QQ (type 1) and WEIXIN (type 2). Row 2 opens the phone
			// screen, whose result comes back through message 26.
			switch (position) {
			case 0:
				type = 1;
				login(SHARE_MEDIA.QQ, type);
				break;
			case 1:
				type = 2;
				login(SHARE_MEDIA.WEIXIN, type);
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(this, BindPhoneActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Asks for confirmation, and only the positive button sends the unbind, mapping rows 0, 1 and
	 * 2 to types 1, 2 and 3.
	 */
	private void unBindDialog(final int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您确定要解绑吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (position) {
				case 0:
					type = 1;
					user_removeBind(type);
					break;
				case 1:
					type = 2;
					user_removeBind(type);
					break;
				case 2:
					type = 3;
					user_removeBind(type);
					break;
				default:
					break;
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Shown when unbinding would leave no bound account; it sends no request.
	 */
	private void forbidUnbindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("请至少保留一个绑定账号!");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();

	}

	/**
	 * Runs OAuth for the platform and, once a non-empty uid comes back, fetches the profile. For
	 * QQ the openid is taken from the auth bundle and bound here. WEIXIN is bound later, in
	 * getUserInfo, using the openid from the profile.
	 */
	private void login(final SHARE_MEDIA platform, final int loginType) {
		mController.doOauthVerify(BindActivity.this, platform,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {

					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						ToastUtil.toast(BindActivity.this, "授权错误");
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {

						// Checks for a null bundle before reading uid, so a missing bundle or an
						// empty uid skips both the profile fetch and the bind.
						String uid = value != null ? value.getString("uid") : null;
						if (value != null && !TextUtils.isEmpty(uid)) {
							// uid不为空，获取用户信息
							getUserInfo(platform, loginType);
							String openId = value.getString("openid");
							if (platform.equals(SHARE_MEDIA.QQ)) {
								user_Bind(loginType, openId);
							}
						}
					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						ToastUtil.toast(BindActivity.this, "取消授权");
					}
				});
	}

	/**
	 * 获取用户信息
	 * 
	 * @param platform
	 */
	private void getUserInfo(final SHARE_MEDIA platform, final int loginType) {
		mController.getPlatformInfo(BindActivity.this, platform,
				new SocializeListeners.UMDataListener() {

					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(int status, Map<String, Object> info) {
						if (status == 200 && info != null) {

							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString()
										+ "\r\n");
							}
							getJsonStr(info);
							if (platform.equals(SHARE_MEDIA.WEIXIN)) {
								openId = info.get("openid").toString();
								user_Bind(loginType, openId);
							}
							Log.d("TestData", sb.toString());
						} else {
							Log.d("TestData", "发生错误：" + status);
						}
					}
				});
	}

	/**
	 * Joins the map into a flat JSON-style object in which every value is quoted as a string and
	 * nothing is escaped. For {a=1, b=x} the loop builds {"a":"1","b":"x", and the substring drops
	 * the trailing comma before the closing brace is added. On an empty map the substring removes
	 * the opening brace instead, giving just }.
	 */
	protected String getJsonStr(Map<String, Object> map) {
		String jsonStr = "{";
		Set<?> keySet = map.keySet();
		for (Object key : keySet) {
			jsonStr += "\"" + key + "\":\"" + map.get(key) + "\",";
		}
		jsonStr = jsonStr.substring(0, jsonStr.length() - 1);
		jsonStr += "}";
		return jsonStr;
	}

	/**
	 * 绑定
	 */
	private void user_Bind(final int loginType, final String openId) {
		dialog.setMessage("绑定中...");
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("code", "bind");
		params.put("user_id", userId);
		params.put("openid", openId);
		params.put("type", loginType);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					switch (response.getInt("status")) {

					case 100:
						ToastUtil.toast(BindActivity.this, "绑定成功");
						handler.sendEmptyMessage(26);
						break;
					case 101:
						ToastUtil.toast(BindActivity.this, "绑定失败，服务器错误！");
						break;
					case 102:
						ToastUtil.toast(BindActivity.this, "绑定失败，此账号已被其他用户绑定！");
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Placed after the try so the dialog closes even when the reply cannot be parsed.
				dialog.dismiss();
			}
		});
	}

	/**
	 * Posts bind_del for the given type, handling the dialog the same way as user_Bind. Status 100
	 * reloads the list through message 26, and 101 reports a server error.
	 */
	private void user_removeBind(int loginType) {
		dialog.setMessage("解绑中...");
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("code", "bind_del");
		params.put("user_id", userId);
		params.put("type", loginType);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					switch (response.getInt("status")) {

					case 100:
						ToastUtil.toast(BindActivity.this, "解绑成功！");
						handler.sendEmptyMessage(26);
						break;
					case 101:
						ToastUtil.toast(BindActivity.this, "解绑失败，服务器错误！");
						break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
	}
}
