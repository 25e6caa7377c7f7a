/*
 * Shows the certification level of the user named by the intent extra "user_id". onCreate reads
 * the id, init binds the views and attaches a LevelListAdapter over list, and
 * getAuthenticationLevel then posts code "ide_info". A status-100 reply appends the parsed levels
 * to list, draws one star per entry into ll_level and refreshes the grid. A status-101 reply hides
 * both content areas and shows tips instead. init has to run before the request because the reply
 * handler uses the views and the adapter that init creates.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.LevelListAdapter;
import com.mimefen.yumibangbang.bean.AuthenticationLevel;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证等级
 */
public class AuthenticationLevelActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private int user_id;
	private GridView gv_level;
	private TextView tips;
	private TextView ide;
	private LinearLayout ll_level;
	private LinearLayout ll_01;
	private RelativeLayout rl_01;
	private LevelListAdapter adapter;
	/**
	 * Starts empty and is filled only by a status-100 reply.
	 */
	private List<AuthenticationLevel> list=new ArrayList<AuthenticationLevel>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authentication_level);
		// -1 when the extra is missing; the value is sent unchanged with the request.
		user_id = getIntent().getIntExtra("user_id", -1);
		init();
		
		// Called after init, since the reply touches ll_01, rl_01, tips, ll_level and adapter.
		getAuthenticationLevel();
		
	}
	
	private void init() {
		back=(ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		ll_level=(LinearLayout) findViewById(R.id.ll_level);
		ll_01=(LinearLayout) findViewById(R.id.ll_01);
		rl_01=(RelativeLayout) findViewById(R.id.rl_01);
		tips=(TextView) findViewById(R.id.tips);
		gv_level=(GridView) findViewById(R.id.gv_level);
		adapter=new LevelListAdapter(this, list);
		gv_level.setAdapter(adapter);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;

		default:
			break;
		}
		
	}
	public void getAuthenticationLevel(){
		RequestParams params = new RequestParams();
		params.put("code", "ide_info");
		params.put("user_id", user_id);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						// Shows both content areas and hides the empty-state tip.
						ll_01.setVisibility(View.VISIBLE);
						rl_01.setVisibility(View.VISIBLE);
						tips.setVisibility(View.GONE);
						response.getString("message");
						String result=response.getString("result");
						JSONArray jsonArray=new JSONArray(result);
						// Parsed entries are appended to list rather than replacing its contents.
						list.addAll(JSONPaser.parseAuthentication(jsonArray));
						// Runs after addAll, so the star count is the number of entries now in
						// list; for example, three parsed levels draw three stars.
						setViewPagerIndicator(list.size());
						adapter.notifyDataSetChanged();
						break;

					// No level data: the content areas are hidden and only the tips text stays
					// visible.
					case 101:
						ll_01.setVisibility(View.GONE);
						rl_01.setVisibility(View.GONE);
						tips.setVisibility(View.VISIBLE);
						break;
					// Other statuses, and replies that raise JSONException, leave the views as the
					// layout set them.
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * 
	 * @param size
	 *            星星的数量
	 */
	private void setViewPagerIndicator(int size) {

		// Removing the old stars first keeps repeated calls from stacking them; the loop then adds
		// exactly size stars, and none when size is 0.
		ll_level.removeAllViews();
		for (int i = 1; i <= size; i++) {
			ImageView imgView = new ImageView(this);
			imgView.setImageResource(R.drawable.star);
			// 每点之间在水平方向的差值
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The 20 px right margin keeps the stars apart.
			layoutParams.gravity = Gravity.CENTER;
			layoutParams.rightMargin = 20;
			imgView.setLayoutParams(layoutParams);
			// Stars are added in order, each wrapped to its image size and centred in ll_level.
			ll_level.addView(imgView);
		}
	}

}
