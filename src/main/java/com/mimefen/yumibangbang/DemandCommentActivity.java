/*
 * Shows a paged list of comments on the user's posted demands, filtered by four grade tabs and
 * loaded with pull-to-refresh in both directions. The list, page and tab fields are shared by the
 * tab listener, the refresh listener and the request callback. Changing the tab or pulling down
 * clears the rows and requests page 1, while pulling up requests the next page. Successful replies
 * append rows, and a failed request moves page back one.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.ApplyForEvaluateListAdapter;
import com.mimefen.yumibangbang.bean.ApplyforComment;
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
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布的需求被评论列表
 */
public class DemandCommentActivity extends Activity implements View.OnClickListener {

	private ImageView back;
	private PullToRefreshListView iView;
	private ApplyForEvaluateListAdapter mAdapter;
	/**
	 * Backing list owned jointly with the adapter; every change to it is followed by
	 * notifyDataSetChanged.
	 */
	private List<ApplyforComment> list = new ArrayList<ApplyforComment>();
	private TextView tv_tip;

	private RadioGroup radioGroup;
	/**
	 * Maps a tab index to the grade value sent to the server; here each index maps to itself, 0 to
	 * 3.
	 */
	private int[] grade = { 0, 1, 2, 3 };
	/**
	 * Last page requested. It is reset to 1 by a tab change or a pull-down, raised by a pull-up,
	 * and lowered by a failed request.
	 */
	private int page = 1;
	private int tab = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_demand);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		iView = (PullToRefreshListView) findViewById(R.id.comment_list);
		// BOTH turns on pull-down to reload and pull-up to load more.
		iView.setMode(PullToRefreshBase.Mode.BOTH);
		radioGroup = (RadioGroup) findViewById(R.id.rg);
		RadioButton radioButton1 = (RadioButton) radioGroup
				.findViewById(R.id.radio0);
		radioButton1.setChecked(true);

		mAdapter = new ApplyForEvaluateListAdapter(this, list);
		iView.setAdapter(mAdapter);

		// Shows the refresh header for the first request, which is tab 0, page 1.
		iView.setRefreshing();
		getCommentList(grade[tab], page);
		addListener();

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					// Each tab case clears the rows, resets page, records the tab, and then
					// requests. The tab must be set before the request, because the reply is
					// checked against grade[tab].
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					tab = 0;
					getCommentList(grade[tab], page);
					// Registers the refresh listener again; it reads tab and page when a pull
					// happens.
					addListener();
					break;
				case R.id.radio1:
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					tab = 1;
					getCommentList(grade[tab], page);
					addListener();
					break;
				case R.id.radio2:
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					tab = 2;
					getCommentList(grade[tab], page);
					addListener();
					break;
				case R.id.radio3:
					list.clear();
					mAdapter.notifyDataSetChanged();
					page = 1;
					tab = 3;
					getCommentList(grade[tab], page);
					addListener();
					break;

				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		}

	}

	private void addListener() {
		iView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				tv_tip.setVisibility(View.GONE);
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull-down discards the loaded rows and reloads from page 1.
				list.clear();
				mAdapter.notifyDataSetChanged();
				page = 1;
				getCommentList(grade[tab], page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// A pull-up appends the next page; for example, after page 2 it requests page 3.
				page = page + 1;
				Log.e("TAG", grade[tab] + "-----" + page);
				getCommentList(grade[tab], page);
			}
		});
	}

	/**
	 * 获取评论列表
	 * 
	 * @param page
	 */
	public void getCommentList(int grade, final int page) {
		RequestParams rParams = new RequestParams();
		rParams.put("code", "eval_info");
		// Taken from the "user_id" intent extra; it is -1 when the extra is absent.
		rParams.put("user_id", getIntent().getIntExtra("user_id", -1));
		rParams.put("grade", grade);
		rParams.put("page", page);
		HttpUtil.post(rParams, new MyJsonHttpResponseHandler(this) {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A late reply for a grade left since is dropped.
				if (grade != DemandCommentActivity.this.grade[tab]) {
					return;
				}
				try {
					int status = response.getInt("status");
					switch (status) {
					case 100:// 获取信息成功
						response.getString("message");
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						// Rows are appended, so a page-1 reply fills a list that was just cleared.
						list.addAll(JSONPaser.parseApplyforComment(array));
						mAdapter.notifyDataSetChanged();
						tv_tip.setVisibility(View.GONE);
						ToastUtil.toast(DemandCommentActivity.this, response.getString("message"));
						break;
					case 101:
						// Status 101 on page 1 means there are no comments at all; on a later page
						// it means the end of the list.
						if (page == 1) {
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						} else {
							ToastUtil.toast(DemandCommentActivity.this,
									"没有更多信息了");
						}
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Stops the refresh animation after any status, including a parse error.
				iView.onRefreshComplete();

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The failed page is asked for again by the next pull-up.
				DemandCommentActivity.this.page = page - 1;
				iView.onRefreshComplete();
			}
		});
	}
}
