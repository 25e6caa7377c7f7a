/*
 * Edits the user's nickname. The current nickname and the other profile fields arrive as intent
 * extras. The edited text is posted together with the unchanged extras to userinfo_edit. On status
 * 100 the activity broadcasts "update_personal_info.broadcast.action", returns the new nickname as
 * RESULT_OK and closes.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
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
 * 
 * @ClassName: ModifyNicknameActivity
 * @Description: TODO(个人资料修改昵称)
 * 
 */
public class ModifyNicknameActivity extends Activity {

	private View parentView;
	private EditText et_userName;
	private String text; // 文本值
	private String names, icon, sex;
	private SharedPreferences sharedPreferences; // 个人资料
	private int userId; // 用户ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parentView = getLayoutInflater().inflate(R.layout.activity_modify_nickname, null);

		setContentView(parentView);

		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		// -1 when no id is stored; that value is still sent as the id.
		userId = sharedPreferences.getInt("userid", -1); // 用户ID

		// The nickName extra must be present, because setViews calls length on it.
		text = getIntent().getStringExtra("nickName");
		names = getIntent().getStringExtra("names");
		icon = getIntent().getStringExtra("icon");
		sex = getIntent().getStringExtra("sex");

		setViews();

		addListener();
	}

	private void setViews() {
		et_userName = (EditText) findViewById(R.id.et_userName);
		et_userName.setText(text);
		et_userName.setSelection(text.length()); // 将光标移动到文本末尾
	}

	private void addListener() {

	}

	/**
	 * Public and taking a View, the shape Android uses for click handlers declared in a layout;
	 * other view ids are ignored.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_cancel:
			this.finish();
			break;
		case R.id.btn_save:
			saveInfo();
			break;
		}
	}

	private void saveInfo() {

		String nickname = et_userName.getText().toString();

		// Only an empty string is rejected, so a name made only of spaces is still sent.
		if (nickname.isEmpty()) {
			ToastUtil.toast(this, "昵称还没有填写");

		} else {

			RequestParams params = new RequestParams();
			params.put("code", "userinfo_edit");
			params.put("id", userId);
			params.put("nickname", nickname); // 昵称
			// icon, sex and names are resent exactly as they came in the intent.
			params.put("icon", icon);
			params.put("sex", sex);
			params.put("names", names);

			HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						switch (response.getInt("status")) {
						case 100:
							// The broadcast lets MyActivity refetch its header, and the result
							// intent carries the nickname read again from the field.
							Intent intent2 = new Intent("update_personal_info.broadcast.action");
							ModifyNicknameActivity.this.sendBroadcast(intent2);
							Intent intent = new Intent();
							intent.putExtra("nickName", et_userName.getText().toString());
							setResult(RESULT_OK, intent);
							ModifyNicknameActivity.this.finish();
							break;
						// On 101 the screen stays open so the user can retry; other statuses do
						// nothing.
						case 101:
							ToastUtil.toast(ModifyNicknameActivity.this, "保存失败，请重试！");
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
