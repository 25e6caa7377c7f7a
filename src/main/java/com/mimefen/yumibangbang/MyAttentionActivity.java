/*
 * Shows the user's followed items in a paged grid that can be pulled in both directions, loaded
 * from the server with code "myfocus". The list field is shared with the adapter, and the page
 * field tracks the last page asked for. Pull-down clears the list and loads page 1, and pull-up
 * appends the next page. A handler stored in a static field on the adapter lets a
 * Sign.UPDATE_MYFOCUS message trigger the same clear-and-reload from outside the activity.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.mimefen.yumibangbang.adapter.AttentionGridViewAdapter;
import com.mimefen.yumibangbang.bean.MyAttention;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注界面
 */
public class MyAttentionActivity extends Activity {
	private PullToRefreshGridView gv_attention; // 关注界面
	private AttentionGridViewAdapter adapter; // 适配器
	private TextView tv_tip; // 提示信息
	private List<MyAttention> list = new ArrayList<MyAttention>();

	private SharedPreferences sharedPreferences; // 引用sharedPreferences
	private int userId;
	/**
	 * Last page requested: 1 on start and after a reload, incremented on each pull-up.
	 */
	private int page = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_my_attention);

			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user",
						Context.MODE_PRIVATE); // 获得user数据
			}
			// Is -1 when no user id is stored, and is sent unchanged as user_id.
			userId = sharedPreferences.getInt("userid", -1); // 获得userId

			setViews();
			addListener();

			// Assigned to a static field, so each new instance of this activity replaces the
			// previous handler. Created on the main thread in onCreate, so messages are handled
			// there.
			AttentionGridViewAdapter.handler = new Handler() {

				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
					// Clears the list and reloads page 1, the same reset as a pull-down but
					// without touching the tip view.
					case Sign.UPDATE_MYFOCUS: // 重新获取数据
						list.clear();
						page = 1;
						getMyattentionList(page);
						break;

					default:
						break;
					}
				}
			};

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		gv_attention = (PullToRefreshGridView) findViewById(R.id.gv_attention); // 获取下拉刷新

		gv_attention.setMode(PullToRefreshBase.Mode.BOTH); // 设置可上下拉
		adapter = new AttentionGridViewAdapter(this, list);
		gv_attention.setAdapter(adapter);

		// Unlike the apply list, there is no setRefreshing call, so the first load shows no
		// spinner.
		getMyattentionList(page);
	}

	/**
	 * 获取列表信息
	 */
	private void getMyattentionList(final int page) {
		RequestParams params = new RequestParams();
		params.put("code", "myfocus");
		params.put("user_id", userId);
		params.put("page", page);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE); // 隐藏

						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						if (array.length() > 0) {
							// Appends; a reload empties the list before requesting page 1.
							list.addAll(JSONPaser.parseMyFocus(array));
						} else {
							ToastUtil.toast(MyAttentionActivity.this, "没有更多信息了");
						}
						break;
					case 101: // 请求到网络了，但是没数据
						// The captured page decides the case: 1 shows the "no information" tip,
						// and later pages only show a toast.
						if (page == 1) { // 当刚进来就没数据，则显示暂无数据
							tv_tip.setVisibility(View.VISIBLE); // 显示
							tv_tip.setText("暂无信息");
						} else {// 当上拉时，没数据，则显示没有更多信息了
							ToastUtil.toast(MyAttentionActivity.this, "没有更多信息了");
						}
						break;

					default:

						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

				adapter.notifyDataSetChanged();
				gv_attention.onRefreshComplete(); // 刷新完成
			}

		});
	}

	/**
	 * 监听器
	 */
	private void addListener() {
		gv_attention.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				tv_tip.setVisibility(View.GONE);// 刷新的时候先将暂无信息隐藏

				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label); // 显示当前时间

				list.clear(); // 先将集合清除
				page = 1;
				getMyattentionList(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Advances before the request, e.g. from 1 to 2 asks for page 2.
				page = page + 1; // 进行刷新一次，页面就数量就会+1
				getMyattentionList(page);
			}
		});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject: // 返回
			finish();
			break;

		default:
			break;
		}
	}
}
