/*
 * Signs the user in with a phone number and an SMS code. If a user id is already saved in the
 * "user" preferences, the screen is skipped and MainActivity opens. getCode checks the number,
 * asks the server to send a code and starts a 60-second TimeCount that locks the code button.
 * login posts the number and code, and on status 100 saves id, im and phone to the preferences
 * that other screens read userid from. onClick is public and takes a View, and no listener is set
 * on any view in this class.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: TODO(登录：手机号加短信验证码，首次登录即注册)
 * 
 */
public class LoginActivity extends Activity {
	private EditText et_phone, et_code;
	private Button btn_code;
	private CustomProgressDialog dialog;
	private SharedPreferences sharedPreferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
			}
			// 已保存用户时直接进入首页
			if (sharedPreferences.getInt("userid", -1) != -1) {
				startMain();
				return;
			}
			setContentView(R.layout.activity_login);
			setViews();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化
	 */
	private void setViews() {
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.bt_code);
		// Created once and reused for every login attempt.
		dialog = new CustomProgressDialog(this).createDialog(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.bt_code:
			getCode();
			break;
		case R.id.btn_login:
			login();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		final String phoneNumber = et_phone.getText().toString();
		if (!Tools.isMobileNO(phoneNumber)) {
			ToastUtil.toast(this, "手机号码为空或格式不正确");
		} else {
			// 60000 ms in total with a tick every 1000 ms.
			TimeCount time = new TimeCount(60000, 1000);
			RequestParams params = new RequestParams();
			params.put("code", "sendsms");
			params.put("mobile", phoneNumber);
			HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// Statuses 101 and 102 show the server's message, and any other status is
						// ignored.
						switch (response.getInt("status")) {

						case 100:
							ToastUtil.toast(LoginActivity.this, "获取成功");
							break;
						case 101:
						case 102:
							ToastUtil.toast(LoginActivity.this, response.getString("message"));
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			// The timer starts as soon as the request is sent, not when it succeeds, so the button
			// stays locked even if sending fails.
			time.start();
		}
	}

	/**
	 * 登录，新手机号在服务器端自动注册
	 */
	private void login() {
		final String phoneNumber = et_phone.getText().toString();
		final String codeEt = et_code.getText().toString();
		if (!Tools.isMobileNO(phoneNumber)) {
			ToastUtil.toast(this, "手机号码为空或格式不正确");
		} else if (codeEt.isEmpty()) {
			ToastUtil.toast(this, "验证码不能为空");
		} else {
			dialog.setMessage("登录中...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("code", "login");
			params.put("mobile", phoneNumber);
			params.put("verif_code", codeEt);
			HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					// Dismissed before parsing, so the dialog closes even when the JSON below
					// throws.
					dialog.dismiss();
					try {
						switch (response.getInt("status")) {

						case 100:
							// result is a JSON string that is parsed again to read id, im and
							// phone.
							JSONObject object = new JSONObject(response.getString("result"));
							// 保存用户信息，各界面从这里读取
							sharedPreferences.edit()
									.putInt("userid", object.getInt("id"))
									.putString("im", object.getString("im"))
									.putString("user_phone", object.getString("phone"))
									.commit();
							// commit above writes at once, so the new userid is stored before
							// MainActivity starts and reads it.
							ToastUtil.toast(LoginActivity.this, "登录成功");
							startMain();
							break;
						case 101:
						case 102:
							ToastUtil.toast(LoginActivity.this, response.getString("message"));
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String responseString, Throwable throwable) {
					// Both failure overloads, one for a text body and one for a JSON body, dismiss
					// the dialog, so a failed login does not leave it on screen.
					super.onFailure(statusCode, headers, responseString, throwable);
					dialog.dismiss();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						Throwable throwable, JSONObject errorResponse) {
					super.onFailure(statusCode, headers, throwable, errorResponse);
					dialog.dismiss();
				}
			});
		}
	}

	/**
	 * 进入首页
	 */
	private void startMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_code.setText("获取验证码");
			btn_code.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Clickable is turned off on every tick and turned back on only in onFinish; by
			// integer division, 45500 ms left shows (45)秒后重发.
			btn_code.setClickable(false);
			btn_code.setText("(" + millisUntilFinished / 1000 + ")秒后重发");
		}
	}
}
