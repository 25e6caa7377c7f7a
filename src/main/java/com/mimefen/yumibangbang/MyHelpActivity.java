/*
 * Loads the help category list once from the server with code "help_class" and shows it through
 * MyHelpAdapter in a plain ListView. No paging, refresh or user id is involved. The back image
 * finishes the activity.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimefen.yumibangbang.adapter.MyHelpAdapter;
import com.mimefen.yumibangbang.bean.MyHelp;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHelpActivity extends Activity implements View.OnClickListener {

	private ImageView backView;
	private ListView myHelpList;
	
	private MyHelpAdapter mAdapter;
	/**
	 * Shared with the adapter and filled in place, followed by notifyDataSetChanged.
	 */
	private List<MyHelp> list = new ArrayList<MyHelp>(); 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_help);
		
		setViews();
		addListener();
		
		// Called only here, so the list is empty when the rows are appended.
		getMyHelpList();
	}
	
	private void setViews() {
		backView = (ImageView) findViewById(R.id.image_overPriject);
		backView.setOnClickListener(this);
		
		myHelpList = (ListView) findViewById(R.id.listView1);
		
		mAdapter = new MyHelpAdapter(this, list);
		myHelpList.setAdapter(mAdapter);
	}
	
	private void addListener() {
		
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
	
	/**
	 * 获取列表数据
	 */
	public void getMyHelpList() {
		RequestParams params = new RequestParams();
		params.put("code", "help_class");

		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:	
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						// Appends the parsed categories; an empty array leaves the list empty
						// without any message.
						list.addAll(JSONPaser.parseMyHelpList(array));
						
						break;
					case 101:
						// Status 101 shows the server's own message text.
						ToastUtil.toast(MyHelpActivity.this, response.getString("message"));
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Runs after each success response, even when parsing failed.
				mAdapter.notifyDataSetChanged();
			}
		});
	}
}
