/*
 * Lets the signed-in user change a six-digit password. onCreate reads the user id from the "user"
 * preferences, then masks three fields and caps each at six characters. onClick dispatches on the
 * clicked view's id, either closing the screen or running savePwd. savePwd checks the old, new and
 * repeated passwords in a fixed order and stops at the first failure with a toast. Only when every
 * check passes does it post a mod_password request. On status 100 it broadcasts
 * update_personal_info.broadcast.action and finishes.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class PasswordActivity extends Activity{

	private View parentView;
	private EditText et_password0,et_password1,et_password2;

	/**
	 * Opened in onCreate on the "user" file that PersonalInfoActivity also reads.
	 */
	private SharedPreferences sharedPreferences;//本地存储
	/**
	 * Holds -1 when no "userid" is stored, and that value is still sent as user_id.
	 */
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			parentView = this.getLayoutInflater().inflate(R.layout.activity_password, null);
			setContentView(parentView);

			if(sharedPreferences == null)
				sharedPreferences = this.getSharedPreferences("user", MODE_PRIVATE);
			userId = sharedPreferences.getInt("userid", -1);

			setViews();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setViews() {
		et_password0 = (EditText) findViewById(R.id.et_password0);
		et_password1 = (EditText) findViewById(R.id.et_password1);
		et_password2 = (EditText) findViewById(R.id.et_password2);
		et_password0.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_password1.setTransformationMethod(PasswordTransformationMethod.getInstance());
		et_password2.setTransformationMethod(PasswordTransformationMethod.getInstance());
		//设置密码的输入框字符长度为6位数
		et_password0.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		et_password1.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		et_password2.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
	}

	/**
	 * Views other than btn_cancel and btn_save fall through without effect.
	 */
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_save:
				//保存密码
				savePwd();
				break;
		}
	}
	private void savePwd() {
		// Each value is trimmed before the empty and length checks, so surrounding spaces count
		// against the six-character limit while typing but not when validating.
		String pwd0 = et_password0.getText().toString().trim();
		String pwd1 = et_password1.getText().toString().trim();
		String pwd2 = et_password2.getText().toString().trim();
		if(pwd0.isEmpty()){
			ToastUtil.toast(this,"请输入原密码");
		}else if(pwd0.length() != 6){
			ToastUtil.toast(this,"密码长度不是6位");
		}else if(pwd1.isEmpty()){
			ToastUtil.toast(this,"请输入新密码");
		}else if(pwd1.length() != 6){
			ToastUtil.toast(this,"密码长度不是6位");
		}else if(pwd2.isEmpty()){
			ToastUtil.toast(this,"请再次输入新密码");
		}else if(pwd2.length() != 6){
			ToastUtil.toast(this,"密码长度不是6位");
		}else if(!pwd2.equals(pwd1)){
			ToastUtil.toast(this,"两次输入密码不一致");
		}else{
			RequestParams params = new RequestParams();
			params.put("code", "mod_password");
			params.put("user_id", userId);
			params.put("old_password", pwd0);
			params.put("password", pwd1);
			HttpUtil.post(params,
					new MyJsonHttpResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								// A missing "status" key throws JSONException, which is only
								// logged. A status other than 100, 101 or 102 shows nothing and
								// leaves the screen open.
								switch (response.getInt("status")){
									case 100://修改成功
										ToastUtil.toast(PasswordActivity.this,"保存成功");
										// Sent before finish so listeners for this action can
										// refresh after the password change.
										Intent intent = new Intent("update_personal_info.broadcast.action");
										PasswordActivity.this.sendBroadcast(intent);
										PasswordActivity.this.finish();
										break;
									case 101:
										ToastUtil.toast(PasswordActivity.this,"保存失败，服务器错误！");
										break;
									case 102://原密码错误，修改失败
										ToastUtil.toast(PasswordActivity.this,"修改失败，原密码错误");
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}
}
