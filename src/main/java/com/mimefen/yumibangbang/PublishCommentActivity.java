/*
 * Lets the signed-in user rate another user for an order and shows that user's nickname and icon
 * at the top. The current user id comes from the "user" preferences, while the rated user id and
 * order number come from the launching intent. The radio group listener keeps grade current, and
 * the submit button posts grade and text to the server. On status 100 it sends a
 * "pay_success.broadcast.action" broadcast and closes.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

public class PublishCommentActivity extends Activity {

	private ImageView head;
	private TextView nickName;
	private String apply_user_id;
	private EditText et_comment;
	private Button submit;
	private int userId;
	private SharedPreferences sharedPreferences;
	private RadioGroup rg_eval;
	private RadioButton rbt_good;
	private RadioButton rbt_center;
	private RadioButton rbt_bad;
	/**
	 * Starts at 1 (good), so a submit without touching the radio group still sends a grade; the
	 * listener maps good, center and bad to 1, 2 and 3.
	 */
	private int grade = 1; // 评论等级，每个等级代表对应的好中差
	private String eval_content;
	private String order_num;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_comment);
		if (null == sharedPreferences) {
			sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
		}
		// Falls back to -1 when no id is stored, and that value is posted as user_id unchanged.
		userId = sharedPreferences.getInt("userid", -1);
		// Read once here; apply_user_id and order_num are reused by both the profile request and
		// the evaluation request.
		apply_user_id = getIntent().getStringExtra("apply_user_id");
		order_num = getIntent().getStringExtra("order_num");
		setViews();
		addListener();
		// Loads the profile of the person being rated (apply_user_id) for the header.
		getUserInfo();
	}

	private void setViews() {
		head = (ImageView) findViewById(R.id.iv_userImg);
		nickName = (TextView) findViewById(R.id.tv_userName);
		et_comment = (EditText) findViewById(R.id.et_comment);
		submit = (Button) findViewById(R.id.submit);
		rg_eval = (RadioGroup) findViewById(R.id.rg_eval);
		rbt_good = (RadioButton) findViewById(R.id.rbt_good);
		rbt_center = (RadioButton) findViewById(R.id.rbt_center);
		rbt_bad = (RadioButton) findViewById(R.id.rbt_bad);

	}

	private void addListener() {
		rg_eval.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any other checked id leaves grade at its previous value.
				switch (checkedId) {
				case R.id.rbt_good:
					grade = 1;
					break;
				case R.id.rbt_center:
					grade = 2;
					break;
				case R.id.rbt_bad:
					grade = 3;
					break;
				}
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSubmitComment();
			}
		});

	}

	/**
	 * Closes the screen only for the view with id image_overPriject; clicks from any other view
	 * fall through.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		}
	}

	private void getUserInfo() {
		RequestParams params = new RequestParams();
		params.put("code", "userinfo");
		params.put("id", apply_user_id);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					// Only status 100 fills the header; any other status leaves the layout's
					// defaults in place.
					switch (status) {
					case 100:
						String result = response.getString("result");
						// The result field holds JSON as a string, so it is parsed a second time
						// to reach id, nickname and icon.
						JSONObject jsonObject = new JSONObject(result);
						jsonObject.getInt("id");
						String nickname = jsonObject.getString("nickname");
						String icon = jsonObject.getString("icon");

						nickName.setText(nickname);
						// The icon field is a relative path joined onto the image host setting.
						ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + icon, head, OptionsUtil.getOptions("userImg_f"));

						break;
					}
				} catch (Exception e) {
					// A missing field or malformed result ends up here, so the header simply stays
					// unfilled.
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * 提交数据到后台服务器
	 */
	private void getSubmitComment() {
		// Trimming means whitespace-only input counts as empty; for example, "  " becomes "" and
		// is rejected with a toast instead of being posted.
		eval_content = et_comment.getText().toString().trim();
		if (eval_content.isEmpty()) {
			ToastUtil.toast(this, "请输入评价内容后再提交");
		} else {

			RequestParams params = new RequestParams();
			params.put("code", "add_eval");
			// The signed-in user is the evaluator (user_id) and apply_user_id is the user being
			// rated (eval_user_id).
			params.put("user_id", userId);
			params.put("eval_user_id", apply_user_id);
			params.put("grade", grade);
			params.put("eval_content", eval_content);
			params.put("order_num", order_num);

			HttpUtil.post(params, new MyJsonHttpResponseHandler(PublishCommentActivity.this) {
				@Override
				public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						int status = response.getInt("status");
						switch (status) {
						case 100:

							ToastUtil.toast(PublishCommentActivity.this, "评论成功");
							// The broadcast goes out before finish(), so any receiver registered
							// for this action is told that the evaluation was accepted.
							Intent intent = new Intent("pay_success.broadcast.action");
							PublishCommentActivity.this.sendBroadcast(intent);
							finish();

							break;
						// Status codes other than 100 and 101 give the user no feedback.
						case 101:
							ToastUtil.toast(PublishCommentActivity.this, "评论失败");
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

	}
}
