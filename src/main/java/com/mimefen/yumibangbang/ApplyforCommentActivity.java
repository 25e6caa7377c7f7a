/*
 * Shows a paged list of evaluations for the user whose id arrives in the intent extra "user_id",
 * filtered by a grade picked with four radio tabs. Every load goes through getCommentList, which
 * posts code "eval_info" with the grade and page; a successful reply appends rows to list and
 * refreshes the adapter. A tab change or a pull-down clears list and resets page to 1 before
 * loading, while a pull-up increments page and appends the next page. The fields page and tab are
 * shared by the tab listener, the refresh listener and the reply handlers.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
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
 * 申请者评价列表
 */
public class ApplyforCommentActivity extends Activity implements View.OnClickListener {
	private ImageView back;
	private TextView tv_tip;
	private PullToRefreshListView iView;
	private ApplyForEvaluateListAdapter mAdapter;
	/**
	 * Rows are added only by getCommentList's success handler and cleared on a tab change or
	 * pull-down; each change is followed by notifyDataSetChanged.
	 */
	private List<ApplyforComment> list=new ArrayList<ApplyforComment>();
	private RadioGroup radioGroup;
	/**
	 * Tab radio0..radio3 sets tab to 0..3, so the grade sent equals the tab index. For example,
	 * radio2 sends grade 2.
	 */
	private int grade[]={0,1,2,3};
	/**
	 * One-based page number. Reset to 1 by a tab change or pull-down, raised by pull-up, and
	 * stepped back after a failed request.
	 */
	private int page=1;
	/**
	 * Index into grade; it picks the grade for every request and for the stale-reply check in
	 * onSuccess.
	 */
	private int tab=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_applyfor);
		init();
		
	}
	private void init() {
		back=(ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		tv_tip=(TextView) findViewById(R.id.tv_tip);
		iView=(PullToRefreshListView) findViewById(R.id.comment_list);
		// BOTH turns on pull-down and pull-up, matching the two callbacks set in addListener.
		iView.setMode(PullToRefreshBase.Mode.BOTH);
		radioGroup=(RadioGroup) findViewById(R.id.rg);
		// radio0 is checked before the change listener is set below, so this initial check does
		// not start a second load.
		RadioButton btn=(RadioButton)radioGroup.findViewById(R.id.radio0);
		btn.setChecked(true);
		mAdapter=new ApplyForEvaluateListAdapter(this, list);
		iView.setAdapter(mAdapter);
		// Shows the refresh spinner for the first load; the reply handlers hide it again with
		// onRefreshComplete.
		iView.setRefreshing();
		// With tab 0 and page 1, the first request asks for grade 0, page 1.
		getCommentList(grade[tab],page);
		addListener();
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					// Clearing before the request keeps rows of the previous grade out of the new
					// tab; each case differs only in the tab it sets.
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					tab=0;
					getCommentList(grade[tab],page);
					addListener();
					break;
				case R.id.radio1:
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					tab=1;
					getCommentList(grade[tab],page);
					addListener();
					break;
				case R.id.radio2:
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					tab=2;
					getCommentList(grade[tab],page);
					addListener();
					break;
				case R.id.radio3:
					list.clear();
					mAdapter.notifyDataSetChanged();
					page=1;
					tab=3;
					getCommentList(grade[tab],page);
					addListener();
					break;

				default:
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

		default:
			break;
		}
	}
	private void addListener(){
		iView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Hides a "暂无信息" tip left by an earlier empty first page before reloading.
				tv_tip.setVisibility(View.GONE);
				// 更新时间
				String label = Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Pull-down restarts from page 1 with the current tab's grade, replacing what was
				// shown.
				list.clear();
				mAdapter.notifyDataSetChanged();
				page = 1;
				getCommentList(grade[tab],page);
			}
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
					// page is raised before the request. For example, after page 1 has loaded, a
					// pull-up sends page 2 with the current tab's grade.
					page++;
					Log.e("TAG", grade[tab]+"-----"+page);
					getCommentList(grade[tab], page);
			}
		});
	}
	/**
	 * The grade parameter shadows the field array, which is why the handler reaches the array as
	 * ApplyforCommentActivity.this.grade; page is final so the callbacks can read the value this
	 * request sent.
	 */
	public void getCommentList(int grade,final int page) {	
		RequestParams params = new RequestParams();
		params.put("code", "eval_info");
		// Falls back to -1 when the intent carries no user_id.
		params.put("user_id", getIntent().getIntExtra("user_id", -1));
		params.put("grade", grade);
		params.put("page", page);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// A late reply for a grade left since is dropped.
				if (grade != ApplyforCommentActivity.this.grade[tab]) {
					return;
				}
				try {
					// Status 100 carries rows and 101 means nothing to show; any other status only
					// refreshes the list view below.
					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE);
						response.getString("message");
						// result holds a JSON array as a string. It is parsed into a JSONArray,
						// turned into ApplyforComment rows by JSONPaser, and appended to what
						// earlier pages loaded.
						String result = response.getString("result");
						JSONArray jsonArray=new JSONArray(result);
						list.addAll(JSONPaser.parseApplyforComment(jsonArray));
						ToastUtil.toast(ApplyforCommentActivity.this, response.getString("message"));
						break;
					case 101:
						// An empty first page shows the tip in place of the list; an empty later
						// page only toasts, so the loaded rows stay visible.
						if(page==1){
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						}else{
							ToastUtil.toast(ApplyforCommentActivity.this,"没有更多信息了");
						}
						break;
					default:
						break;
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the switch and after a caught JSONException, so the spinner stops
				// even for a malformed reply.
				mAdapter.notifyDataSetChanged();
				iView.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The failed page is asked for again by the next pull-up.
				ApplyforCommentActivity.this.page = page - 1;
				// Stops the spinner so another pull can start.
				iView.onRefreshComplete();
			}
		});

	}
}
