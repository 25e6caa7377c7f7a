/*
 * Binds a phone number to the stored user: the user requests an SMS code, enters it, and the
 * number is sent to the server as a type 3 binding. Requesting a code starts a 60-second countdown
 * on the code button, which blocks repeat requests until it ends. On success, the static handler
 * (which BindActivity replaces with its own) receives message 26 so the account list reloads, and
 * this screen closes.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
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

public class BindPhoneActivity extends Activity {
	/**
	 * Static so that BindActivity can install its own handler before this screen opens. The
	 * default handler set here ignores every message.
	 */
	public static Handler handler = new Handler();
	private EditText et_phone, et_code;
	private Button btn_code, bt_bind;
	private CustomProgressDialog dialog;
	private SharedPreferences sharedPreferences;
	private int userId;
	/**
	 * Countdown for the code button, created for each code request and cancelled in onDestroy.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {

			setContentView(R.layout.activity_bind_phone);
			if (null == sharedPreferences) {
				sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("userid", -1);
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
		bt_bind = (Button) findViewById(R.id.btn_bind);
		dialog = new CustomProgressDialog(this).createDialog(this);
	}

	/**
	 * Routes clicks by view id: close the screen, request a code, or bind.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.bt_code:
			getCode();
			break;
		case R.id.btn_bind:
			user_Bind();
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
			// Runs 60000 ms in total with a tick every 1000 ms, so the button stays blocked for
			// about a minute.
			time = new TimeCount(60000, 1000);
			RequestParams params = new RequestParams();
			params.put("code", "sendsms");
			params.put("mobile", phoneNumber);
			HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						switch (response.getInt("status")) {

						case 100:
							response.getString("message");
							ToastUtil.toast(BindPhoneActivity.this, "获取成功");
							break;
						case 101:
							ToastUtil.toast(BindPhoneActivity.this, response.getString("message"));
							break;
						case 102:
							ToastUtil.toast(BindPhoneActivity.this, response.getString("message"));
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			time.start();
		}
	}

	/**
	 * 绑定
	 */
	private void user_Bind() {
		final String phoneNumber = et_phone.getText().toString();
		final String codeEt = et_code.getText().toString();
		if (!Tools.isMobileNO(phoneNumber)) {
			ToastUtil.toast(this, "手机号码为空或格式不正确");
		} else if (codeEt.isEmpty()) {
			ToastUtil.toast(this, "验证码不能为空");
		} else {
			dialog.setMessage("绑定中...");
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("code", "bind");
			params.put("user_id", userId);
			params.put("openid", phoneNumber);
			params.put("type", 3);
			params.put("verif_code", codeEt);
			HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);

					try {
						switch (response.getInt("status")) {

						case 100:
							ToastUtil.toast(BindPhoneActivity.this, "绑定成功");
							// Tells BindActivity to clear and reload its list before this screen
							// closes.
							handler.sendEmptyMessage(26);
							finish();
							break;
						case 101:
							ToastUtil.toast(BindPhoneActivity.this, "绑定失败，服务器错误！");
							break;
						case 102:
							ToastUtil.toast(BindPhoneActivity.this, "绑定失败，该手机号已被其他用户绑定！");
							break;

						default:
							break;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Placed after the try so the dialog closes even if parsing fails.
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels a running countdown so it stops updating the button once the activity is gone;
		// time is null when no code was requested.
		if (time != null) {
			time.cancel();
		}
		super.onDestroy();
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
			// Each tick disables the button and shows the whole seconds left, so 59000 ms
			// remaining shows (59)秒后重发. onFinish then restores the label and makes the button
			// clickable again.
			btn_code.setClickable(false);
			btn_code.setText("(" + millisUntilFinished / 1000 + ")秒后重发");
		}
	}
}
