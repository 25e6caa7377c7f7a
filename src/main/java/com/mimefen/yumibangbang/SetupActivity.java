/*
 * Shows a yes/no switch for one notification setting and keeps the choice in the "user"
 * preferences under "is_push". onCreate reads the intent's "flag" and the stored user id, then
 * init wires the views and paints the switch from the saved choice. Each checked change repaints
 * the switch, stores the new value and, only when the flag is Sign.PUSH, sends it to the server
 * through setPush. The shared status field carries the choice from onCheckedChanged into the
 * request.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.Sign;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SetupActivity extends Activity implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener {
	/**
	 * Picks the screen's texts from the intent; -1 when the extra is absent, which matches neither
	 * case and leaves the layout's own texts.
	 */
	private int flag;
	private ImageView back;
	private TextView tv_title;// 标题
	private TextView tv_content;
	private RadioGroup radioGroup;
	private RadioButton yes;
	private RadioButton no;
	/**
	 * Stays 0 until the first checked change, so setPush must only run after onCheckedChanged has
	 * set it.
	 */
	private int status;// yes=1,no=2
	private SharedPreferences sharedPreferences;
	/**
	 * -1 when no user id has been stored; it is still sent to the server as is.
	 */
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setup);
		flag = getIntent().getIntExtra("flag", -1);
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("userid", -1);

		init();
	}

	private void init() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_content = (TextView) findViewById(R.id.tv_content);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		radioGroup.setOnCheckedChangeListener(this);
		yes = (RadioButton) findViewById(R.id.radio_yes);
		yes.setOnClickListener(this);
		no = (RadioButton) findViewById(R.id.radio_no);
		no.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		switch (flag) {
		case Sign.MESSAGE:
			tv_title.setText(getResources().getString(R.string.receive_message));
			tv_content.setText(getResources().getString(R.string.notice));
			break;
		case Sign.PUSH:
			tv_title.setText(getResources().getString(R.string.push_settings));
			tv_content.setText(getResources().getString(
					R.string.receive_push_message));
			break;

		default:
			break;
		}
		// Both flags read and write this same key; the default of true shows "yes" as selected
		// before any choice is saved.
		boolean is_push = sharedPreferences.getBoolean("is_push", true);
		if (is_push) {
			radioGroup.setBackgroundResource(R.drawable.yes);
			yes.setTextColor(Color.parseColor("#FFFFFF"));
			no.setTextColor(Color.parseColor("#6D6D6D"));
		} else {
			radioGroup.setBackgroundResource(R.drawable.no);
			yes.setTextColor(Color.parseColor("#6D6D6D"));
			no.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {

		// The preference is committed before the request, so the local choice is kept even when
		// the server call fails.
		switch (checkedId) {
		case R.id.radio_yes:
			radioGroup.setBackgroundResource(R.drawable.yes);
			yes.setTextColor(Color.parseColor("#FFFFFF"));
			no.setTextColor(Color.parseColor("#6D6D6D"));
			status = 1;
			sharedPreferences.edit().putBoolean("is_push", true).commit();
			if (flag == Sign.PUSH) {
				setPush();
			}
			break;
		case R.id.radio_no:
			radioGroup.setBackgroundResource(R.drawable.no);
			yes.setTextColor(Color.parseColor("#6D6D6D"));
			no.setTextColor(Color.parseColor("#FFFFFF"));
			status = 2;
			sharedPreferences.edit().putBoolean("is_push", false).commit();
			if (flag == Sign.PUSH) {
				setPush();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request from fields rather than arguments, so userId and status must already hold
	 * the values to send, e.g. status 2 turns push off.
	 */
	private void setPush() {
		RequestParams params = new RequestParams();
		params.put("code", "is_apush");
		params.put("user_id", userId);
		params.put("status", status);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 100 is logged as success and 101 as a server error; any other code is
					// ignored. The outer status is read when the reply arrives, so a later toggle
					// changes which success message is logged.
					switch (response.getInt("status")) {
					case 100:
						if (SetupActivity.this.status == 1) {
							Log.i("TAG", "开启推送成功");
						} else {
							Log.i("TAG", "关闭推送成功");
						}
						break;
					case 101:
						Log.i("TAG", "设置推送失败，服务器错误");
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
	public void onClick(View v) {
		// Clicks on the yes and no buttons land in the default branch; their effect comes from
		// onCheckedChanged.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}
}
