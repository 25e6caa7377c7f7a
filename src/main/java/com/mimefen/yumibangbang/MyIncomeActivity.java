/*
 * Fetches the user's current balance with code "income" and shows it in tv_cash. The balance text
 * is kept in now_money and handed to CashActivity as the "money" extra when withdrawal is tapped.
 * The click handler also opens the income detail screen or goes back.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.ActivityUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIncomeActivity extends Activity {
	private TextView tv_cash;
	private Button btn_cash;
	
	private SharedPreferences sharedPreferences;	//user
	private int userId;
	/**
	 * Holds the balance text from the last successful response; it stays null until one arrives
	 * and is passed to CashActivity exactly as it is.
	 */
	private String now_money;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_income);
		
		if (sharedPreferences == null) {
			sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE); // user数据
		}
		// Is -1 when no user id is stored, and is sent unchanged as user_id.
		userId = sharedPreferences.getInt("userid", -1);
		
		setViews();
		getMyIncome();
		addListener();
	}
	
	private void setViews(){
		tv_cash=(TextView)findViewById(R.id.tv_cash);
	}
	
	/**
	 * 获取收益
	 */
	private void getMyIncome(){
		RequestParams params = new RequestParams();
		params.put("code", "income");
		params.put("user_id",userId);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						String result = response.getString("result");
						// The result field is a JSON text parsed into an object, whose now_money
						// is shown exactly as sent.
						JSONObject object = new JSONObject(result);
						now_money = object.getString("now_money");
						tv_cash.setText(now_money);
						
						break;

					case 101:
						// Shows zero formatted by Tools.formatDouble; now_money is not changed in
						// this case.
						tv_cash.setText(Tools.formatDouble(0.0));
						ToastUtil.toast(MyIncomeActivity.this, "获取失败，服务器错误");
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addListener(){
		
	}
	
	/**
	 * Public and taking a View so it can serve as a layout click handler, since this class does
	 * not implement OnClickListener.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_cash:	//点击提现
			Intent intent = new Intent(MyIncomeActivity.this, CashActivity.class);
			intent.putExtra("money", now_money);
			startActivity(intent);
			// Finishes after starting CashActivity, so going back from there does not return to
			// this screen.
			finish();
			break;
		case R.id.ll_cash:		//提现明细
			ActivityUtils.startAty(this, MyIncomeDetailActivity.class);
			break;
		case R.id.image_overPriject:
			finish();
			break;
			
		default:
			break;
		}
	}
	
}
