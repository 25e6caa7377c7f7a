/*
 * Shows the signed-in user's notices as a paged pull-to-refresh list. onCreate reads the user id
 * from the "user" preferences and init requests page 1 at once. Pull-down clears the list and
 * reloads page 1, pull-up asks for the next page, and every response appends parsed notices to the
 * list shared with TongZhiListAdapter and then notifies it. A failed request rolls page back so
 * the same page can be asked for again. The settings icon opens SetupActivity with the
 * Sign.MESSAGE flag.
 */
package com.mimefen.yumibangbang;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.TongZhiListAdapter;
import com.mimefen.yumibangbang.bean.MyMessage;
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

public class NoticeMessageActivity extends FragmentActivity implements
		View.OnClickListener {
	private ImageView back, setupView;
	private TongZhiListAdapter mAdapter;
	private TextView tv_tip;
	private PullToRefreshListView lv_notice;
	private List<MyMessage> list = new ArrayList<MyMessage>();
	/**
	 * One-based page number, shared by the pull handlers and the failure rollback.
	 */
	private int page = 1;
	private SharedPreferences sharedPreferences;
	private int userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_notice_message);
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user",
						Context.MODE_PRIVATE);
			}
			// Is -1 when no id is saved, and that value is sent as user_id unchanged.
			userId = sharedPreferences.getInt("userid", -1);
			init();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void init() {
		setupView = (ImageView) findViewById(R.id.setup);
		setupView.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		lv_notice = (PullToRefreshListView) findViewById(R.id.lv_notice);
		mAdapter = new TongZhiListAdapter(NoticeMessageActivity.this, list);
		// The request is answered asynchronously, so the adapter is set before rows arrive.
		getNoticeList(page);
		lv_notice.setAdapter(mAdapter);
	}

	/**
	 * The parameter shadows the field, so page == 1 below tests the requested page.
	 */
	public void getNoticeList(int page) {
		RequestParams params = new RequestParams();
		params.put("code", "notice_list");
		params.put("page", page);
		params.put("user_id", userId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				int status;
				try {
					status = response.getInt("status");
					switch (status) {
					case 100:
						String message = response.getString("message");
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						// A status-100 reply with an empty array only shows a toast and adds no
						// rows.
						if (array.length() > 0) {
							list.addAll(JSONPaser.parseNoticeList(array));
						} else {
							ToastUtil.toast(NoticeMessageActivity.this, "没有更多信息了");
						}
						break;
					case 101:
						// Only an empty first page shows the tip, and pull-down hides it again.
						if(page == 1){
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						}else{
							ToastUtil.toast(NoticeMessageActivity.this, "没有更多信息了");
						}
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after any status or JSON error, so the list redraws and the refresh header
				// closes in every success case.
				mAdapter.notifyDataSetChanged();
				lv_notice.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// If page 3 fails the field becomes 2, so the next pull-up asks for 3 again. A
				// failure on page 1 sets it to 0, and both pull-up and pull-down then request page
				// 1.
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The failed page is asked for again by the next pull-up.
				NoticeMessageActivity.this.page = page - 1;
				lv_notice.onRefreshComplete();
			}
		});
	}

	private void addListener() {
		lv_notice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				tv_tip.setVisibility(View.GONE);
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The rows are cleared and the adapter notified before the request, so the old
				// rows disappear at once.
				list.clear();
				mAdapter.notifyDataSetChanged();
				page = 1;
				getNoticeList(page);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				page++;
				getNoticeList(page);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			this.finish();
			break;
		case R.id.setup:
			Intent intent = new Intent(NoticeMessageActivity.this,
					SetupActivity.class);
			// The flag is passed to SetupActivity as the "flag" extra.
			intent.putExtra("flag", Sign.MESSAGE);
			startActivity(intent);
			break;
		}
	}

}
