/*
 * Lets the user enter a promotion code and sends it with the stored user id as a "share" request.
 * The back image or the submit button closes the screen; submit first queues the request, whose
 * reply message is shown as a toast.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class YqCodeActivity extends Activity implements View.OnClickListener {

	private SharedPreferences sharedPreferences;
	private ImageView back;
	private Button submit;
	private EditText code;
	/**
	 * -1 when no user id has been stored.
	 */
	private int user_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qy_code);
		init();
	}

	private void init() {
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		user_id = sharedPreferences.getInt("userid", -1);

		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		code = (EditText) findViewById(R.id.et_code);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.submit:
			// getCode only queues an asynchronous request, so the screen closes at once and the
			// reply's toast appears after it is gone.
			getCode();
			finish();
			break;
		default:
			break;
		}
	}

	private void getCode() {
		// Surrounding spaces are trimmed; an empty code is still sent.
		String qy_code = code.getText().toString().trim();
		RequestParams params = new RequestParams();
		params.put("code", "share");
		params.put("user_id", user_id);
		params.put("promote_code", qy_code);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					// For both 100 and 101 the server's "message" is shown unchanged; any other
					// status shows nothing.
					switch (response.getInt("status")) {
					case 100:
						response.getString("message");
						ToastUtil.toast(YqCodeActivity.this,
								response.getString("message"));
						break;
					case 101:
						ToastUtil.toast(YqCodeActivity.this,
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
