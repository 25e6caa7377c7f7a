/*
 * A paged list of the user's own demands, in a pull-to-refresh list that loads in both directions.
 * page and list are shared state: pulling down and the UPDATE_MY_PUBLISH broadcast both clear the
 * list and load page 1, while pulling up advances page and appends to it. getMyPublish posts
 * my_required with type 2 and appends the parsed rows. On status 101 it shows the empty tip for
 * page 1, or a toast for later pages. The receiver is registered in onCreate and unregistered in
 * onDestroy.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.MyPublishListAdapter;
import com.mimefen.yumibangbang.bean.MyPublish;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.Sign;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的发布: my demands, newest first. A row opens its transaction progress; the list reloads on
 * "update_my_publish.broadcast.action".
 */
public class MyPublishActivity extends Activity {

	private PullToRefreshListView lv_my_publish;
	private MyPublishListAdapter adapter;
	private TextView tv_tip;
	private SharedPreferences sharedPreferences;
	private int userId;
	/**
	 * Pages start at 1.
	 */
	private int page = 1;
	private List<MyPublish> list = new ArrayList<MyPublish>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_my_publish);
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user",
						Context.MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("userid", -1);
			setViews();
			addListener();
			registerBoradcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		lv_my_publish = (PullToRefreshListView) findViewById(R.id.lv_my_publish);
		lv_my_publish.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new MyPublishListAdapter(this, list);
		lv_my_publish.setAdapter(adapter);
		// Shows the refresh indicator; the first load is then started directly with page 1.
		lv_my_publish.setRefreshing();
		getMyPublish(page);
	}

	/**
	 * 获取我的发布列表
	 */
	private void getMyPublish(final int page) {
		RequestParams params = new RequestParams();
		params.put("code", "my_required");
		params.put("user_id", userId);
		params.put("page", page);
		params.put("type", 2);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE);
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						// An empty array with status 100 is treated as the end of the data, just
						// like 101 on a later page.
						if (array.length() > 0) {
							list.addAll(JSONPaser.parseMyPublish(array));
						} else {
							ToastUtil.toast(MyPublishActivity.this, "没有更多信息了");
						}
						break;
					case 101:
						if (page == 1) {
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						} else {
							ToastUtil.toast(MyPublishActivity.this, "没有更多信息了");
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// These run after the try, so the list is redrawn and the indicator stops even
				// when parsing throws.
				adapter.notifyDataSetChanged();
				lv_my_publish.onRefreshComplete();
			}
		});
	}

	private void addListener() {
		lv_my_publish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				tv_tip.setVisibility(View.GONE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						Tools.getTime());
				// Cleared before the request is sent, so the rows disappear until the reply
				// arrives.
				list.clear();
				page = 1;
				getMyPublish(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page moves forward before the request: after pages 1 and 2, a pull up asks
				// for page 3.
				page = page + 1;
				getMyPublish(page);
			}
		});
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_overPriject: // 返回
			finish();
			break;
		}
	}

	// 更新我的发布
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Resets in the same way as a pull down, so a saved demand shows up without any action
			// by the user.
			if (intent.getAction().equals(Sign.UPDATE_MY_PUBLISH)) {
				tv_tip.setVisibility(View.GONE);
				list.clear();
				page = 1;
				getMyPublish(page);
			}
		}
	};

	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(Sign.UPDATE_MY_PUBLISH);
		registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
