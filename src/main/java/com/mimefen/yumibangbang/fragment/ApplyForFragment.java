/*
 * Builds the home screen of the application side: it binds seven clickable rows, loads a nearby
 * summary from the server and updates badge icons from broadcasts. onCreateView reads the stored
 * user id, finds the views, requests the summary, wires the rows and registers the receiver, in
 * that order, because each later step uses views found by setViews. Three broadcast actions each
 * turn one row icon to its red variant, and clicking that row opens its screen and puts the normal
 * icon back. The receiver registered here is unregistered in onDestroyView, so the two calls pair
 * up each time the view is created.
 */
package com.mimefen.yumibangbang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.FindPersonAvtivity;
import com.mimefen.yumibangbang.MyApplication;
import com.mimefen.yumibangbang.MyApplyForActivity;
import com.mimefen.yumibangbang.MyEvaluateActivity;
import com.mimefen.yumibangbang.MyJobActivity;
import com.mimefen.yumibangbang.MyShareActivity;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.SearchDemandAvtivity;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请fragment
 */
public class ApplyForFragment extends Fragment implements View.OnClickListener {
    private View view;
    /**
     * Clickable rows; each one is routed by id in onClick to the screen it opens.
     */
    private RelativeLayout rl_required, rl_nearbyRequired, rl_searchRequired, rl_applyMessage, rl_applyEval, rl_applyShare, rl_myApply;
    /**
     * Three of these, iv_apply_eval, iv_nearby_demand and iv_applyfor, switch between a normal and
     * a red drawable in the receiver and onClick.
     */
    private ImageView iv_search, iv_nearby_demand, iv_apply_eval, iv_apply_messge, iv_applyfor;
    private TextView tv_text;
    private TextView tv_share;
    private SharedPreferences sharedPreferences;
    private int userId;
    private LinearLayout ll_apply;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Any exception during setup is only printed, and the view is returned anyway, possibly
        // with some steps left undone.
        try {
            view = inflater.inflate(R.layout.fragment_applyfor, null);
            if (sharedPreferences == null) {
                sharedPreferences = getActivity().getSharedPreferences("user", getActivity().MODE_PRIVATE);
            }
            // -1 when no user id is stored; getIndex sends it as uid unchanged.
            userId = sharedPreferences.getInt("userid", -1);

            setViews();
            getIndex();
            adddListener();
            registerBoradcastReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private void setViews() {
        rl_required = (RelativeLayout) view.findViewById(R.id.rl_required);
        rl_applyMessage = (RelativeLayout) view.findViewById(R.id.rl_applyMessage);
        rl_applyEval = (RelativeLayout) view.findViewById(R.id.rl_applyEval);
        rl_applyShare = (RelativeLayout) view.findViewById(R.id.rl_applyShare);
        rl_nearbyRequired = (RelativeLayout) view.findViewById(R.id.rl_nearbyRequired);
        rl_searchRequired = (RelativeLayout) view.findViewById(R.id.rl_searchRequired);
        rl_myApply = (RelativeLayout) view.findViewById(R.id.rl_myApply);

        tv_text = (TextView) view.findViewById(R.id.tv_text);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        iv_apply_messge = (ImageView) view.findViewById(R.id.iv_apply_messge);
        iv_apply_eval = (ImageView) view.findViewById(R.id.iv_apply_eval);
        iv_nearby_demand = (ImageView) view.findViewById(R.id.iv_nearby_demand);
        iv_search = (ImageView) view.findViewById(R.id.iv_search);
        iv_applyfor = (ImageView) view.findViewById(R.id.iv_applyfor);
        ll_apply = (LinearLayout) view.findViewById(R.id.ll_apply);
    }

    private void adddListener() {
        rl_required.setOnClickListener(this);
        rl_applyMessage.setOnClickListener(this);
        rl_applyEval.setOnClickListener(this);
        rl_applyShare.setOnClickListener(this);
        rl_nearbyRequired.setOnClickListener(this);
        rl_searchRequired.setOnClickListener(this);
        rl_myApply.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // rl_required and rl_nearbyRequired open the same search screen; the nearby row also
        // resets its badge icon first.
        switch (v.getId()) {
            case R.id.rl_required:// 搜索需求
                Intent intent_search = new Intent(getActivity(), SearchDemandAvtivity.class);
                startActivity(intent_search);
                break;
            case R.id.rl_applyMessage:// 查找人才
                Intent intent_find = new Intent(getActivity(), FindPersonAvtivity.class);
                startActivity(intent_find);
                break;
            case R.id.rl_applyEval:// 申请评价
                Intent intent_eval = new Intent(getActivity(), MyEvaluateActivity.class);
                startActivity(intent_eval);
                // Opening the screen clears the red badge set by the new_eval broadcast.
                iv_apply_eval.setImageResource(R.drawable.myevaluation);
                break;
            case R.id.rl_applyShare:// 申请分享
                Intent intent_share = new Intent(getActivity(), MyShareActivity.class);
                startActivity(intent_share);
                break;
            case R.id.rl_nearbyRequired:// 附近需求
                // Clears the red badge set by the new_demand broadcast.
                iv_nearby_demand.setImageResource(R.drawable.nearby_demand);
                Intent intent_demand = new Intent(getActivity(), SearchDemandAvtivity.class);
                startActivity(intent_demand);
                break;
            case R.id.rl_searchRequired:// 我的工作
                Intent intent_myjob = new Intent(getActivity(), MyJobActivity.class);
                startActivity(intent_myjob);
                break;
            case R.id.rl_myApply:// 我的申请
                // Clears the red badge set by the confirm_order broadcast.
                iv_applyfor.setImageResource(R.drawable.job);
                Intent intent_apply = new Intent(getActivity(), MyApplyForActivity.class);
                startActivity(intent_apply);
                break;
            default:
                break;
        }
    }

    // 首页数据
    private void getIndex() {
        // Coordinates come from the application object as stored at this moment; they are sent to
        // the server without checks.
        double longitude = MyApplication.getInstance().getLongitude();
        double latitude = MyApplication.getInstance().getLatitude();

        RequestParams params = new RequestParams();
        params.put("code", "index");
        params.put("uid", userId);
        params.put("longitude", longitude);
        params.put("latitude", latitude);
        // The callback runs after the response arrives, by which time setViews has filled tv_text
        // and tv_share.
        HttpUtil.post(params, new MyJsonHttpResponseHandler(getActivity()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                try {
                    int status = response.getInt("status");
                    switch (status) {
                        case 100:
                            // result holds a JSON object as text, so it is parsed again before its
                            // keys are read.
                            String result = response.getString("result");
                            JSONObject jsonObject = new JSONObject(result);
                            // getString throws if a key is missing, which skips the rest of this
                            // case, so none of the texts below are set unless all four keys are
                            // present.
                            String require_count = jsonObject.getString("require_count");// 需求数量
                            String require_sum = jsonObject.getString("require_sum");// 需求总金额
                            jsonObject.getString("apply_count");// 应征数量
                            String share_count = jsonObject.getString("share_count");// 分享数量

                            // A JSON null comes back from getString as the text null, so it is
                            // treated like an empty sum and shown as 0 yuan.
                            if (!require_sum.equals("null") && !require_sum.isEmpty()) {
                                // Sums under 10000 are shown in yuan as sent; larger ones are
                                // divided by 10000 and shown in units of ten thousand, for example
                                // 25000 becomes Tools.formatDouble1(2.5) followed by 万元.
                                if (Double.parseDouble(require_sum) < 10000) {
                                    tv_text.setText("您好，附近有" + require_count + "个需求(总预算" + require_sum + "元)");
                                } else {
                                    tv_text.setText("您好，附近有" + require_count + "个需求(总预算" + Tools.formatDouble1(Double.parseDouble(require_sum) / 10000) + "万元)");
                                }
                            } else {
                                tv_text.setText("您好，附近有" + require_count + "个需求(总预算0元)");
                            }
                            // share_count is shown as is, including the text null if the server
                            // sends a JSON null.
                            tv_share.setText("分享" + share_count + "人");
                            break;
                        // Any status other than 100 or 101 leaves both texts unchanged without
                        // notice.
                        case 101:
                            ToastUtil.toast(getActivity(), "首页信息失败,服务器错误");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //广播接收器
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("new_demand.broadcast.action")) {// 新需求
                iv_nearby_demand.setImageResource(R.drawable.nearby_demand_red);
            } else if (action.equals("new_eval.broadcast.action")) {
                iv_apply_eval.setImageResource(R.drawable.myevaluation_red);
            } else if (action.equals("confirm_order.broadcast.action")) {
                iv_applyfor.setImageResource(R.drawable.job_red);
            }
        }
    };

    // 注册广播
    private void registerBoradcastReceiver() {
        // One receiver is registered three times, once per filter, so it receives all three
        // actions. The single unregisterReceiver in onDestroyView removes every filter registered for
        // it.
        IntentFilter myIntentFilter1 = new IntentFilter();
        myIntentFilter1.addAction("new_eval.broadcast.action");// 新的评价
        IntentFilter myIntentFilter2 = new IntentFilter();
        myIntentFilter2.addAction("new_demand.broadcast.action");// 新需求
        IntentFilter myIntentFilter3 = new IntentFilter();
        myIntentFilter3.addAction("confirm_order.broadcast.action");// 确认接单

        // 注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter1);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter2);
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter3);
    }

    /**
     * Unregistering as the view goes away keeps the receiver from writing to icons of a destroyed
     * view and stops registrations from piling up when onCreateView runs again.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 注销广播（与注册它的视图一同释放）
        getActivity().unregisterReceiver(mBroadcastReceiver);
    }
}
