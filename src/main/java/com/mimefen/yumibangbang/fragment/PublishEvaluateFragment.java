/*
 * Shows the current user's posted evaluations in a pull-to-refresh list, fetched page by page from
 * the server with code my_eval and type 1. onCreateView reads the user id from the "user"
 * preferences, binds the adapter to the list, shows a loading dialog and requests page 1.
 * addListener wires pull-down to clear the list and reload page 1, and pull-up to request the next
 * page. getMyEvaluate's handlers append parsed rows, refresh the adapter and close the indicator
 * and dialog, with the page field as the one counter both gestures and the failure handler move.
 */
package com.mimefen.yumibangbang.fragment;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.adapter.PublishEvaluateListAdapter;
import com.mimefen.yumibangbang.bean.MyEvaluate;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我发布的评价列表碎片
 */
public class PublishEvaluateFragment extends Fragment {

	/**
	 * Pull-to-refresh list; its indicator is closed by onRefreshComplete in the response handlers.
	 */
	private PullToRefreshListView lView;
	private PublishEvaluateListAdapter mAdapter;
	/**
	 * Passed to the adapter in onCreateView; rows are appended in onSuccess and cleared on
	 * pull-down, each change followed by notifyDataSetChanged.
	 */
	private List<MyEvaluate> list = new ArrayList<MyEvaluate>();
	/**
	 * Last page requested: pull-up increments it before the request, pull-down resets it to 1, and
	 * a failed request steps it back.
	 */
	private int page = 1;
	private int userId;
	private SharedPreferences sharedPreferences;
	private TextView tv_tip;
	private CustomProgressDialog dialog=null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_publish_evaluate, null);
		if (sharedPreferences == null) {
			sharedPreferences = getActivity().getSharedPreferences(
					"user", Activity.MODE_PRIVATE);
		}
		// -1 when no id is saved under userid; it is still sent as user_id.
		userId = sharedPreferences.getInt("userid", -1);
		tv_tip = (TextView) view.findViewById(R.id.tv_tip);
		lView = (PullToRefreshListView) view.findViewById(R.id.publish_evaluate_list);
		mAdapter = new PublishEvaluateListAdapter(getActivity(),
				list);
		lView.setAdapter(mAdapter);
		lView.setRefreshing();
		dialog=new CustomProgressDialog(getActivity()).createDialog(getActivity());
		dialog.setMessage("正在加载...");
		dialog.show();
		getMyEvaluate(page);
		addListener();
		return view;
	}

	private void addListener() {
		lView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				tv_tip.setVisibility(View.GONE);
				String label = Tools.getTime();

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Clearing before the request keeps the new page 1 rows from being appended after
				// the old ones.
				list.clear();
				mAdapter.notifyDataSetChanged();
				page = 1;
				getMyEvaluate(page);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				page++;
				getMyEvaluate(page);
			}
		});

	}

	/**
	 * The parameter shadows the field, so the callbacks read the page this request asked for; page
	 * == 1 means a first-page request even if the field has moved since.
	 */
	public void getMyEvaluate(int page) {
		RequestParams params = new RequestParams();
		params.put("code", "my_eval");
		params.put("type", 1);
		params.put("user_id", userId);
		params.put("page", page);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(getActivity()){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					switch (status) {
					case 100:
						// getString throws JSONException when message is absent, so a 100 reply
						// without it adds no rows.
						response.getString("message");
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						list.addAll(JSONPaser.parseMyEvaluate(array));
						break;
					case 101:
						if (page == 1) {
							tv_tip.setVisibility(View.VISIBLE);
							tv_tip.setText("暂无信息");
						}
						ToastUtil.toast(getActivity(),
								response.getString("message"));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try/catch, so the indicator and dialog close even when parsing
				// fails.
				mAdapter.notifyDataSetChanged();
				lView.onRefreshComplete();
				dialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				dialog.dismiss();
				ToastUtil.toast(getActivity(), "网络异常，请检查你的网络！");
				Log.e("Error", "网络异常，请检查你的网络！", throwable);
				// The failed page is asked for again by the next pull-up.
				PublishEvaluateFragment.this.page = page - 1;
				lView.onRefreshComplete();
			}
			
			
		});

	}
}
