/*
 * Shows the current user's published requests in a pull-to-refresh list that loads them from the
 * server page by page. The user id comes from the private "user" preferences and the service
 * worker id from the launching intent; both feed the request and the adapter. Pull-down clears the
 * list and reloads page 1, while pull-up advances the page counter and appends the next page. Each
 * response updates the list the adapter reads and then ends the refresh animation. A handler
 * placed on the adapter closes the screen when it gets message code 28.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.HasBeenPublishListAdapter;
import com.mimefen.yumibangbang.bean.MyPublish;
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
 * @Description:已发布界面
 */
public class HashbeenPublishActivity extends Activity {

	private PullToRefreshListView lv_my_publish;
	private int userId;// 用户ID
	/**
	 * -1 when the intent carries no apply_user_id; it is passed unchanged to the adapter.
	 */
	private int apply_user_id;// 服务人员id
	private SharedPreferences sharedPreferences;
	private HasBeenPublishListAdapter adapter;
	/**
	 * Backing list shared with the adapter: responses append to it and pull-down clears it, so
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<MyPublish> list = new ArrayList<MyPublish>();
	/**
	 * Last page requested, starting at 1; the pull listeners move it forward and back.
	 */
	private int page = 1;
	private TextView tv_tip;// 提示

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_hasbeen_publish);
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user",
						Activity.MODE_PRIVATE);
			}
			// -1 when the preferences hold no "userid"; that value is still sent as user_id.
			userId = sharedPreferences.getInt("userid", -1);
			apply_user_id = getIntent().getIntExtra("apply_user_id", -1);
			setViews();
			addListener();
		} catch (Exception e) {
			// Any exception during setup is only printed, and the activity stays open with
			// whatever views were already bound.
			e.printStackTrace();
		}
	}

	private void setViews() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		lv_my_publish = (PullToRefreshListView) findViewById(R.id.lv_has_publish);
		// BOTH enables pull-down and pull-up, which the listener below maps to a reload and to the
		// next page.
		lv_my_publish.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new HasBeenPublishListAdapter(this, list, apply_user_id);
		lv_my_publish.setAdapter(adapter);
		lv_my_publish.setRefreshing();
		// The first load asks for page 1 and runs before the refresh listener is attached.
		getMyRequired(page);
		// Kept in a static field of the adapter, so each new instance of this screen replaces the
		// earlier handler, and the handler holds a reference to this activity.
		HasBeenPublishListAdapter.handler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 28) {
					ToastUtil.toast(HashbeenPublishActivity.this, "预约成功!已通知求职者");
					finish();
				}
			};
		};

	}

	/**
	 * The parameter shadows the page field, so the response handler sees the page this call asked
	 * for, not later changes to the field.
	 */
	private void getMyRequired(int page) {
		RequestParams params = new RequestParams();
		params.put("code", "my_required");// 代表 我的需求
		params.put("user_id", userId);// 用户id
		params.put("page", page);// 页
		params.put("type", 1);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(
				HashbeenPublishActivity.this) {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// 100 carries data and 101 means nothing was found; any other status changes
					// nothing except the refresh state below.
					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE);
						String result = response.getString("result");
						// result arrives as a string holding a JSON array, so it is parsed a
						// second time here.
						JSONArray jsonArray = new JSONArray(result);
						if (jsonArray.length() > 0) {
							list.addAll(JSONPaser.parseMyPublish(jsonArray));
						} else {
							ToastUtil.toast(HashbeenPublishActivity.this,
									"没有更多信息了");
						}
						break;
					case 101:
						// page here is the requested page, so only an empty first page shows the
						// placeholder text.
						if (page == 1) {//第一页为空返回
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						} else {
							//加载下一页提示没有更多信息
							ToastUtil.toast(HashbeenPublishActivity.this,
									"没有更多信息了");
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Outside the try, so the list redraws and the spinner stops even when parsing
				// throws.
				adapter.notifyDataSetChanged();
				lv_my_publish.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The failed page is asked for again by the next pull-up.
				HashbeenPublishActivity.this.page = page - 1;
				lv_my_publish.onRefreshComplete();
			}
		});

	}

	private void addListener() {
		// 监听
		lv_my_publish.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			// 下拉刷新
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				tv_tip.setVisibility(View.GONE);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						Tools.getTime());
				// Cleared and redrawn before the request is sent, so old rows never sit above the
				// new first page.
				list.clear();
				adapter.notifyDataSetChanged();
				page = 1;
				getMyRequired(page);
			}

			// 上拉加载
			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Advanced before the request and not rolled back when the page comes back empty
				// or with 101; a failed request steps it back.
				page = page + 1;
				// Example: with pages 1 and 2 shown, pull-up requests 3. If that request fails,
				// page drops back to 2 and the next pull-up asks for 3 again.
				getMyRequired(page);
			}

		});
	}

	/**
	 * Only the back image's id is handled, and it closes the screen.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_overPriject: // 返回
			finish();
			break;
		}
	}

}
