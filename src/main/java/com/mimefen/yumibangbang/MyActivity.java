/*
 * Shows the personal center. When a user id is stored, it posts user_index and fills the avatar,
 * name and level from the result, and its receiver repeats that request whenever
 * "update_personal_info.broadcast.action" arrives, as after a nickname edit. onClick routes each
 * row to another screen. Logout clears the "user" preferences, opens LoginActivity and broadcasts
 * "finish.broadcast.action" so MainActivity closes as well.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.ActivityUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.Sign;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: MyActivity
 * @Description: TODO(个人中心)
 * 
 */
public class MyActivity extends Activity {

	private ImageCircleView iv_userImg; // 用户头像
	private TextView tv_userName; // 用户姓名
	private TextView tv_level; // 用户星级

	private SharedPreferences sharedPreferences;
	/**
	 * -1 when no id is stored; no profile request is made then.
	 */
	private int userId;
	/**
	 * Shown, minus its first five characters, when the nickname is empty.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Exceptions during setup are only printed, and any step after the failing one is skipped.
		try {
			setContentView(R.layout.activity_my);

			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("userid", -1); // 获取该用户ID号
			phone = sharedPreferences.getString("user_phone", null);
			this.setViews();
			if (userId != -1) { // 该用户存在时才去获取个人中心首页的信息
				this.getUserIndex();
			}
			
			 //注册广播接收  
	        registerBoradcastReceiver();  

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		iv_userImg = (ImageCircleView) findViewById(R.id.iv_userImg);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		tv_level = (TextView) findViewById(R.id.tv_level);
	}

	/**
	 * 
	 * @Title: getUserIndex
	 * @Description: TODO(获取个人中心首页信息)
	 * @return void 返回类型
	 */
	private void getUserIndex() {
		RequestParams params = new RequestParams();
		params.put("code", "user_index");
		params.put("id", userId);

		// Handles status 100 by filling the views and 101 with a toast; other statuses are
		// ignored, and a JSONException is only printed.
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						String result = response.getString("result");
						JSONObject object = new JSONObject(result);
						// The value is discarded, but a missing "id" key throws and skips all
						// display below.
						object.getInt("id");
						String nickname = object.getString("nickname");
						String icon = object.getString("icon");
						String level = object.getString("level");

						// 加载用户头像
						ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + icon, iv_userImg,
								OptionsUtil.getOptions("userImg"));
						
						// With an empty nickname and phone "12345678901", the name shown is
						// "678901"; a phone shorter than five characters would throw here.
						if(StringUtils.isEmpty(nickname)&&phone!=null){
							tv_userName.setText(phone.substring(5));
						}else{
							tv_userName.setText(nickname);
						}
						
						tv_level.setText(level);

						break;

					case 101:
						ToastUtil.toast(MyActivity.this, "获取失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * Public and taking a View, the handler shape for layout-declared clicks; each row id maps to
	 * one destination screen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_overPriject:
			this.finish();
			break;
		case R.id.rl_my_Info: // 个人资料
			ActivityUtils.startAty(this, PersonalInfoActivity.class);
			break;
		case R.id.rl_certification: // 实名认证
			ActivityUtils.startAty(this, AuthenticationUpLoadActivity.class);
			break;
		case R.id.rl_my_attention: // 我的关注
			ActivityUtils.startAty(this, MyAttentionActivity.class);
			break;
		case R.id.rl_my_income: // 收入总计
			ActivityUtils.startAty(this, MyIncomeActivity.class);
			break;
		case R.id.rl_bind: // 账户绑定
			ActivityUtils.startAty(this, BindActivity.class);
			break;
		case R.id.rl_push_set: // 推送设置
			Intent intent = new Intent(this, SetupActivity.class);
			// Sign.PUSH tells SetupActivity which settings to show.
			intent.putExtra("flag", Sign.PUSH);
			startActivity(intent);
			break;
		case R.id.rl_help: // 帮助中心
			ActivityUtils.startAty(this, MyHelpActivity.class);
			break;
		case R.id.rl_my_version: // 我的版本
			ActivityUtils.startAty(this, MyVersionActivity.class);
			break;
		case R.id.btn_exit_login: // 退出当前账号
			View layout = View.inflate(this, R.layout.dialog_over_service, null);
			final AlertDialog dialog2 = new AlertDialog.Builder(this).setView(layout).create();

			TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
			Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
			Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);

			tv_message.setText("您确定要退出当前登录账号吗？");

			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog2.dismiss();
				}
			});

			btn_sure.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Clears the whole "user" file, userid and im included, before the login
					// screen opens.
					sharedPreferences.edit().clear().commit(); // 清空用户信息
					ActivityUtils.startAty(MyActivity.this, LoginActivity.class);
					//退出时发送广播的action  
			        Intent intent = new Intent(  
			                "finish.broadcast.action");  
			        // MainActivity's receiver finishes that screen when this broadcast arrives.
			        sendBroadcast(intent);  
					MyActivity.this.finish();
					dialog2.dismiss();
				}
			});
			dialog2.show();
			break;
		}
	}
	
	/**
	 * Refetches the profile when a profile edit screen reports a change.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        //如果接收到广播执行下面代码
        public void onReceive(Context mContext, Intent intent) {
       // 判断广播消息  
		if (intent.getAction().equals("update_personal_info.broadcast.action")) {  
		 //重新获取个人中心信息  
			MyActivity.this.getUserIndex();
		} 
      }
    };
	/**
	 * Registered once in onCreate, and onDestroy removes it.
	 */
	private void registerBoradcastReceiver() {
        IntentFilter myIntentFilter1 = new IntentFilter();
        myIntentFilter1.addAction("update_personal_info.broadcast.action");
        //注册广播         
        registerReceiver(mBroadcastReceiver, myIntentFilter1);
    }
	/**
	 * Unregisters the receiver from onCreate so it no longer fires after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
		 
	}
}
