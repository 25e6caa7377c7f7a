/*
 * Shows the current user's evaluations of the application kind in a pull-to-refresh list, fetched
 * page by page from the server. onCreateView reads the stored user id, binds the shared list to
 * the adapter, shows a progress dialog and requests page 1. The listeners then reset to page 1 on
 * pull-down or ask for the next page on pull-up. The success callback appends to the same list,
 * refreshes the adapter and ends the refresh animation, so the list, the adapter and the page
 * counter stay in step.
 */
package com.mimefen.yumibangbang.fragment;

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
import com.mimefen.yumibangbang.adapter.MyEvaluateListAdapter;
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
 * 申请的 -评价
 */
public class ApplyForEvaluateFragment extends Fragment {
    private PullToRefreshListView lView;
    private View view;
    private List<MyEvaluate> list = new ArrayList<MyEvaluate>();
    private SharedPreferences sharedPreferences;
    private int userId;
    private MyEvaluateListAdapter mAdapter;
    /**
     * Number of the last page requested; raised before each pull-up request and lowered again if
     * that request fails.
     */
    private int page = 1;
    private CustomProgressDialog dialog = null;
    private TextView tv_tip;    // 没有历史记录提示

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_applyfor_evaluate, null);
        if (sharedPreferences == null) {
            sharedPreferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
        }
        // -1 when no user id has been saved; it is still sent to the server as is.
        userId = sharedPreferences.getInt("userid", -1);

        tv_tip = (TextView) view.findViewById(R.id.tv_tip);
        lView = (PullToRefreshListView) view.findViewById(R.id.applyfor_evaluate_list);
        mAdapter = new MyEvaluateListAdapter(getActivity(), list);
        lView.setAdapter(mAdapter);

        lView.setRefreshing();
        // The dialog shown here is dismissed in both the success and the failure callback of the
        // request.
        dialog = new CustomProgressDialog(getActivity()).createDialog(getActivity());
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
                // Do work to refresh the list here.
                tv_tip.setVisibility(View.GONE);
                String label = Tools.getTime();
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Clearing before the request makes page 1 replace the list instead of being
                // appended to old rows.
                list.clear();
                mAdapter.notifyDataSetChanged();
                page = 1;
                getMyEvaluate(page);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Do work to refresh the list here.
                page++;
                getMyEvaluate(page);
            }

        });
    }

    /**
     * 获取我的评价数据
     */
    public void getMyEvaluate(int page) {
        RequestParams params = new RequestParams();
        params.put("code", "my_eval");
        params.put("type", 2);//0找活1派活2申请3认证
        params.put("user_id", userId);
        params.put("page", page);

        // page inside this callback is the method parameter, the page that was requested, which
        // shadows the field of the same name.
        HttpUtil.post(params, new MyJsonHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    switch (status) {
                        case 100:
                            response.getString("message");
                            // result holds a JSON array as text, so it is parsed a second time
                            // here.
                            String result = response.getString("result");
                            JSONArray jsonArray = new JSONArray(result);
                            // Rows are appended, so successive pages build one long list.
                            list.addAll(JSONPaser.parseMyEvaluate(jsonArray));
                            break;
                        // The server message is shown and the list is left as it was; on the first
                        // page the empty-history tip shows too. Any other status is ignored without
                        // notice.
                        case 101:
                            if (page == 1) {
                                tv_tip.setVisibility(View.VISIBLE);
                                tv_tip.setText("暂无信息");
                            }
                            ToastUtil.toast(getActivity(), response.getString("message"));
                            break;
                    }
                } catch (JSONException e) {
                    // After a parse error the steps below still run, so the dialog and refresh
                    // animation are cleared either way.
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                lView.onRefreshComplete();
                dialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                // Unlike the success path, the adapter is not notified here; a failed request
                // leaves the list unchanged.
                dialog.dismiss();
                ToastUtil.toast(getActivity(), "网络异常，请检查你的网络！");
                Log.e("Error", "网络异常，请检查你的网络！", throwable);
                // The failed page is asked for again by the next pull-up.
                ApplyForEvaluateFragment.this.page = page - 1;
                lView.onRefreshComplete();
            }
        });
    }

}
