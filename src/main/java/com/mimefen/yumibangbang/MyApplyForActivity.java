/*
 * Shows the signed-in user's applications as a paged list that can be pulled in both directions,
 * loading each page from the server with code "my_rob". The list field is shared with the adapter
 * and filled in place. The page field tracks the last page asked for. A pull-down, a first load or
 * any of three order broadcasts clears the list and requests page 1. A pull-up requests the next
 * page and appends to the list. The receiver is registered in onCreate and unregistered in
 * onDestroy, so it only reacts while this activity exists.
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
import com.mimefen.yumibangbang.adapter.MyApplyListAdapter;
import com.mimefen.yumibangbang.bean.MyApply;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请列表
 */
public class MyApplyForActivity extends Activity {
	private PullToRefreshListView lv_my_apply; // 申请列表
	private MyApplyListAdapter adapter; // 适配器
	private TextView tv_tip; // 提示信息

	private SharedPreferences sharedPreferences; // 引用sharedPreferences
	private int userId;
	/**
	 * Page number of the most recent request: 1 on start and after any reload, and one higher
	 * after each pull-up.
	 */
	private int page = 1;

	/**
	 * The same instance is handed to the adapter, so rows are changed in place followed by
	 * notifyDataSetChanged; assigning a new list here would detach it from the adapter.
	 */
	private List<MyApply> list = new ArrayList<MyApply>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_my_applyfor);

			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user",
						Context.MODE_PRIVATE); // 获得user数据
			}
			// Is -1 when no user id is stored, and is sent unchanged as user_id.
			userId = sharedPreferences.getInt("userid", -1); // 获得userId

			setViews();
			addListener();

			// Registered after setViews, because onReceive reloads through getMyRob, which uses
			// the adapter and list view created there.
			registerBoradcastReceiver(); // 注册广播
		} catch (Exception e) {
			// Any failure during setup is only printed, so the activity stays open with whatever
			// views were already set.
			e.printStackTrace();
		}
	}

	private void setViews() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		lv_my_apply = (PullToRefreshListView) findViewById(R.id.lv_my_apply); // 获取下拉刷新
		lv_my_apply.setMode(PullToRefreshBase.Mode.BOTH); // 设置可上拉下拉
		adapter = new MyApplyListAdapter(this, list); // 储存适配器
		lv_my_apply.setAdapter(adapter);

		// Shows the refresh spinner for the first load; onRefreshComplete in the response callback
		// hides it.
		lv_my_apply.setRefreshing();

		getMyRob(page);
	}

	/**
	 * 获取申请列表
	 */
	private void getMyRob(final int page) {
		RequestParams params = new RequestParams();
		params.put("code", "my_rob");
		params.put("user_id", userId);
		params.put("page", page);

		// The page parameter is final, so the callback sees the page of this request rather than
		// the field, which a later pull may already have changed.
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 100 carries rows and 101 means no data; any other status leaves the
					// list unchanged but still falls through to the notify and refresh-complete
					// calls below.
					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE); // 隐藏

						String result = response.getString("result");
						// The result field holds a JSON text, which is parsed a second time into
						// an array.
						JSONArray array = new JSONArray(result);
						if (array.length() > 0) {
							// Rows are always appended, so a reload only replaces the list because
							// callers clear it before asking for page 1.
							list.addAll(JSONPaser.parseMyApply(array));
						} else {
							ToastUtil.toast(MyApplyForActivity.this,
									"没有更多信息了");
						}

						break;

					case 101: // 请求到网络了，但是没数据
						// On page 1 an empty result shows the "no information" tip in place of the
						// list; on later pages it only shows a toast.
						if (page == 1) { // 当刚进来就没数据，则显示暂无数据
							tv_tip.setVisibility(View.VISIBLE); // 显示
							tv_tip.setText("暂无信息");
						} else {// 当上拉时，没数据，则显示没有更多信息了
							ToastUtil.toast(MyApplyForActivity.this,
									"没有更多信息了");
						}
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every success response, including when parsing threw, so the spinner
				// is always stopped once a response arrives.
				adapter.notifyDataSetChanged();
				lv_my_apply.onRefreshComplete();
			}
		});
	}

	/**
	 * 监听器
	 */
	private void addListener() {
		lv_my_apply.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() { // 下拉刷新与上拉加载

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						tv_tip.setVisibility(View.GONE);// 刷新的时候先将暂无信息隐藏

						String label = Tools.getTime();
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label); // 显示当前时间

						// Clearing before the request makes the page-1 response replace the old
						// rows instead of being added to them.
						list.clear(); // 先将集合清除
						page = 1;
						getMyRob(page);
					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {

						// The page advances before the request, e.g. from 2 to 3 asks for page 3;
						// it advances on every pull-up whether or not the previous page had rows.
						page = page + 1; // 进行刷新一次，页面就数量就会+1
						getMyRob(page);
					}
				});
	}

	/**
	 * Public and taking a View so it can act as a layout click handler; no listener for it is set
	 * in this class.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject: // 返回
			finish();
			break;

		default:
			break;
		}
	}

	// 监听广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the three registered actions are delivered here, so action is set; all three do
			// the same reset to page 1 and reload.
			if (action.equals("confirm_order.broadcast.action")) { // 确认订单，刷新页面
				list.clear();
				page = 1;
				getMyRob(page);
			} else if (action.equals("pay_success.broadcast.action")) { // 支付成功，刷新页面
				list.clear();
				page = 1;
				getMyRob(page);
			} else if (action.equals("finish_order.broadcast.action")) { // 结束订单，刷新页面
				list.clear();
				page = 1;
				getMyRob(page);
			}
		}
	};

	/**
	 * 注册广播
	 */
	private void registerBoradcastReceiver() {
		// 确认订单
		IntentFilter myIntentFilter1 = new IntentFilter();
		// One receiver is registered three times with a separate filter each; the single
		// unregisterReceiver call in onDestroy removes all of its filters.
		myIntentFilter1.addAction("confirm_order.broadcast.action");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter1);

		// 支付成功
		IntentFilter myIntentFilter2 = new IntentFilter();
		myIntentFilter2.addAction("pay_success.broadcast.action");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter2);

		// 结束订单
		IntentFilter myIntentFilter3 = new IntentFilter();
		myIntentFilter3.addAction("finish_order.broadcast.action");
		// 注册广播
		registerReceiver(mBroadcastReceiver, myIntentFilter3);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregistering stops broadcasts from reaching this activity after it is destroyed,
		// including reloads that would touch its views.
		unregisterReceiver(mBroadcastReceiver);
	}
}
