/*
 * Lists the job seekers who have joined one requirement and refreshes that list on request.
 * onCreate reads the user id, "required_id" and "despoit", builds the adapter over a shared list
 * and fetches the entries with the "snap" request. One broadcast receiver closes the screen after
 * a payment, or clears the list and fetches it again when an update is announced. The receiver is
 * registered in onCreate and removed in onDestroy.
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
import android.widget.ListView;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.TransactionListAdapter;
import com.mimefen.yumibangbang.bean.Transaction;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TransactionProgressActivity extends Activity {

	private ListView lv_transaction;
	private View parentView;

	/**
	 * The adapter holds this same list, so it must be changed in place and followed by
	 * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
	 */
	private List<Transaction> list = new ArrayList<Transaction>();
	private TransactionListAdapter adapter;
	private TextView tv_tip;
	private SharedPreferences sharedPreferences;
	private int userId;
	private int requiredId;
	private TextView tv_content;
	/**
	 * Deposit amount from the intent, 0 when absent; it is only passed on to the adapter.
	 */
	private double despoit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception is only logged, which leaves the screen partly set up.
		try {
			parentView = getLayoutInflater().inflate(
					R.layout.activity_transaction_progress, null);
			setContentView(parentView);
			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("userid", -1);
			requiredId = getIntent().getIntExtra("required_id", -1);
			despoit = getIntent().getDoubleExtra("despoit", 0);
			setViews();
			addListener();

			registerBoradcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setViews() {
		tv_tip = (TextView) findViewById(R.id.tv_tip);
		tv_content = (TextView) findViewById(R.id.tv_content);
		lv_transaction = (ListView) findViewById(R.id.lv_transaction);

		// Needs requiredId, userId and despoit, so it must run after onCreate has read them.
		adapter = new TransactionListAdapter(this, list,
				requiredId, userId, despoit);
		lv_transaction.setAdapter(adapter);

		getSnap();
	}

	/**
	 * Appends the parsed entries without clearing, so callers clear the list first when
	 * refreshing.
	 */
	private void getSnap() {
		RequestParams params = new RequestParams();
		params.put("code", "snap");
		params.put("required_id", requiredId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {

					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE);
						// "result" holds JSON text that is parsed a second time; with three
						// elements the header reads "已有3位求职者…".
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						list.addAll(JSONPaser.parseTransaction(array));
						tv_content.setText("已有" + list.size()
								+ "位求职者参与了您的需求，请您选择合适的求职者与其合作，确认订单并支付定金。");
						adapter.notifyDataSetChanged();
						break;
					// 101 means nobody has joined yet; the hint view replaces the empty list.
					case 101:
						tv_content.setText("目前还没有求职者参与您的需求，请您稍后再来。");
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.setText("暂无信息");
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	private void addListener() {

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		}
	}

	/**
	 * One receiver is registered with two filters, one per action; the single unregister in
	 * onDestroy removes both.
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter1 = new IntentFilter();
		myIntentFilter1.addAction("pay_success.broadcast.action");
		registerReceiver(mBroadcastReceiver, myIntentFilter1);

		IntentFilter myIntentFilter2 = new IntentFilter();
		myIntentFilter2.addAction("update_roblist.broadcast.action");
		registerReceiver(mBroadcastReceiver, myIntentFilter2);
	}

	// 更新界面的广播
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// On an update the list is cleared and the adapter told before fetching again, so old
			// entries are not shown twice.
			if (action.equals("pay_success.broadcast.action")) {
				finish();
			} else if (action.equals("update_roblist.broadcast.action")) {
				list.clear();
				adapter.notifyDataSetChanged();
				getSnap();
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver);
	}
}
