/*
 * Shows the user's invite code and the people who entered it, and shares the code through a social
 * share SDK. onCreate sets up the views and adds two share handlers. getMyShare runs on every
 * onResume, so coming back from YqCodeActivity refreshes the screen. It stores promote_code, which
 * share needs, so sharing does nothing until the first load succeeds.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.mimefen.yumibangbang.adapter.ShareGridViewAdapter;
import com.mimefen.yumibangbang.bean.MyShare;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的分享：我的邀请码、分享、我邀请的人，填写别人的邀请码
 */
public class MyShareActivity extends Activity implements View.OnClickListener {
	private ImageView back, iv_share;
	private TextView qt_code, tv_tip;
	private Button bt_code;
	private GridView gv_share;
	private List<MyShare> list = new ArrayList<MyShare>();
	private ShareGridViewAdapter adapter;
	private UMSocialService mController;
	private SharedPreferences sharedPreferences;
	private int userId;
	/**
	 * Null until getMyShare succeeds, and share returns early while it is null.
	 */
	private String promote_code;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_share);
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("userid", -1);

		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		iv_share.setOnClickListener(this);
		bt_code = (Button) findViewById(R.id.bt_code);
		bt_code.setOnClickListener(this);
		qt_code = (TextView) findViewById(R.id.qt_code);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		gv_share = (GridView) findViewById(R.id.gv_share);
		adapter = new ShareGridViewAdapter(this, list);
		gv_share.setAdapter(adapter);

		// The QQ and WeChat handlers are added to the SDK each time the activity is created,
		// before any share is posted.
		mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY")
				.addToSocialSDK();
		new UMWXHandler(this, "YOUR_WX_APP_ID", "YOUR_WX_APP_SECRET")
				.addToSocialSDK();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从填写邀请码返回时重新获取
		getMyShare();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.iv_share:
			share();
			break;
		case R.id.bt_code:
			startActivity(new Intent(this, YqCodeActivity.class));
			break;
		default:
			break;
		}
	}

	private void share() {
		if (promote_code == null) {
			return;
		}
		// which is the index of the tapped item: 0 (微信) maps to WEIXIN, and 1 (QQ) maps to QQ.
		new AlertDialog.Builder(this).setItems(new String[] { "微信", "QQ" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The text is built when the item is tapped, using the code from the
						// latest load.
						mController.setShareContent("快来帮帮忙，注册时填写我的邀请码："
								+ promote_code);
						mController.postShare(MyShareActivity.this,
								which == 0 ? SHARE_MEDIA.WEIXIN : SHARE_MEDIA.QQ,
								new SocializeListeners.SnsPostListener() {
									@Override
									public void onStart() {
									}

									@Override
									public void onComplete(SHARE_MEDIA platform,
											int eCode, SocializeEntity entity) {
										// Only eCode 200 counts as success; any other code shows
										// the failure toast.
										ToastUtil.toast(MyShareActivity.this,
												eCode == 200 ? "分享成功" : "分享失败");
									}
								});
					}
				}).show();
	}

	private void getMyShare() {
		RequestParams params = new RequestParams();
		params.put("code", "my_share");
		params.put("user_id", userId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						// Here result is read as a JSON object, not as a string to parse again.
						JSONObject result = response.getJSONObject("result");
						promote_code = result.getString("promote_code");
						qt_code.setText(promote_code);
						// Cleared before addAll, so each onResume load replaces the rows instead
						// of adding duplicates.
						list.clear();
						list.addAll(JSONPaser.parseMyshare(result
								.getJSONArray("list")));
						adapter.notifyDataSetChanged();
						// The tip shows only when no one has entered the code, and is hidden again
						// once someone has.
						if (list.isEmpty()) {
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("还没有人填写您的邀请码");
						} else {
							tv_tip.setVisibility(View.GONE);
						}
						break;
					// Status 101 shows the server message, any other status is ignored, and the
					// old code and list stay on screen.
					case 101:
						ToastUtil.toast(MyShareActivity.this,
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
}
