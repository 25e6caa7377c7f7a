/*
 * Shows the signed-in user's income records as a list that loads one page at a time, using the
 * user id stored in the "user" preferences. A pull down clears the list and loads page 1 again. A
 * pull up moves the page field forward and fetches the next page. Each reply is parsed and
 * appended to the list that the adapter shows. When a reply is empty, fails, or gives status 101
 * past page 1, the page field is stepped back so the next pull asks for the same page again.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.adapter.IncomeDetailListAdapter;
import com.mimefen.yumibangbang.bean.Income;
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
 * 我的收入明细
 */
public class MyIncomeDetailActivity extends Activity 
{
	private IncomeDetailListAdapter adapter;
	/**
	 * The adapter is built on this same list object, so rows appended here appear once
	 * notifyDataSetChanged is called.
	 */
	private List<Income> list = new ArrayList<Income>();
	private int userId;
	private SharedPreferences sharedPreferences;
	/**
	 * Number of the last page requested. Both pull listeners and the request callbacks read and
	 * write it.
	 */
	private int page = 1;
	private PullToRefreshListView lv_income_detail;
	private TextView tv_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income_detail);
		if(sharedPreferences==null){
			sharedPreferences=this.getSharedPreferences("user", Context.MODE_PRIVATE);
		}
		// The value is -1 when no id is stored, and it is still sent as user_id.
		userId=sharedPreferences.getInt("userid", -1);
		setViews();
		addListener();
	}

	private void setViews() 
	{
		tv_tip=(TextView) findViewById(R.id.tv_tip);
		lv_income_detail=(PullToRefreshListView) findViewById(R.id.lv_income_detail);
		// BOTH turns on both pull down and pull up.
		lv_income_detail.setMode(PullToRefreshBase.Mode.BOTH);
		adapter = new IncomeDetailListAdapter(this, list);
		lv_income_detail.setAdapter(adapter);
		getIncomeDetail(page);
	}

	/**
	 * The parameter hides the field. The callbacks use this captured value to roll the field back.
	 * For example, a pull up from page 2 sets the field to 3, and an empty array then sets it back
	 * to 2.
	 */
	private void getIncomeDetail(final int page) 
	{
		RequestParams params=new RequestParams();
		params.put("code", "my_income");
		params.put("user_id", userId);
		params.put("page",page);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// A missing status or result throws JSONException, which is caught. The list
					// is then left as it was, but the refresh is still completed below.
					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE);
						
						String result=response.getString("result");
						// The result value holds the array as a JSON string, so it is parsed a
						// second time.
						JSONArray mArray=new JSONArray(result);
						if (mArray.length()>0) {
							list.addAll(JSONPaser.parseMyIncome(mArray));
						}else{
							MyIncomeDetailActivity.this.page=page-1;
							ToastUtil.toast(MyIncomeDetailActivity.this, "没有更多信息了");
						}
						break;
						case 101:
							// Status 101 on page 1 means there are no records at all. On later
							// pages it only means paging has run out, and the next pull asks for
							// this page again.
							if (page==1) {
								tv_tip.setVisibility(View.VISIBLE);
								tv_tip.setText("暂无信息");
							}else{
								MyIncomeDetailActivity.this.page=page-1;
								ToastUtil.toast(MyIncomeDetailActivity.this, "没有更多信息了");
							}
							break;

					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// This runs after every success, including a JSON error, so the refresh indicator
				// always stops.
				adapter.notifyDataSetChanged();
				lv_income_detail.onRefreshComplete();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				// The failed page is asked for again by the next pull up.
				MyIncomeDetailActivity.this.page=page-1;
				lv_income_detail.onRefreshComplete();
			}
		});
	}

	private void addListener() 
	{
		lv_income_detail.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				tv_tip.setVisibility(View.GONE);
				String time=Tools.getTime();
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(time);
				// The rows are cleared before the request, so the list stays empty until page 1
				// arrives.
				list.clear();
				adapter.notifyDataSetChanged();
				page=1;
				getIncomeDetail(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// The page is moved forward before the request. The callbacks undo this if nothing
				// is added.
				page++;
				getIncomeDetail(page);
			}
		});
	}

	public void onClick(View view)
	{
		switch (view.getId()) 
		{
		case R.id.image_overPriject:
			finish();
			break;

		default:
			break;
		}
		
	}
}
