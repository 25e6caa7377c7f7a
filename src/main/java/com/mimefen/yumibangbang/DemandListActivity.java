/*
 * Shows the first-level demand categories fetched from the server and routes a tap to the next
 * screen. onCreate reads an optional applicant id from the intent. init wires the back button,
 * binds the adapter to the shared list and starts the request. getDemandFirstList appends the
 * parsed items to that list and notifies the adapter. A tapped item whose title contains "不分类"
 * opens EditInfoActivity with its id as parent_id, and any other item opens HouseKeepListActivity
 * with its id and title; the applicant id is forwarded only when it is not -1.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.mimefen.yumibangbang.adapter.DemandListAdapter;
import com.mimefen.yumibangbang.bean.DemandFirstList;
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

/**
 *  需求列表页
 */
public class DemandListActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backView;//返回图片
	private ListView demandList;//需求列表
	private List<DemandFirstList> list = new ArrayList<DemandFirstList>();
	private DemandListAdapter dlAdapter;
	private int apply_user_id;	// 申请人ID
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_demand_list);
			// -1 marks that no applicant id was passed; onItemClick checks for it before
			// forwarding the extra.
			apply_user_id = getIntent().getIntExtra("apply_user_id", -1);
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		backView = (ImageView)findViewById(R.id.image_overPriject);
		backView.setOnClickListener(this);
		
		demandList = (ListView)findViewById(R.id.demand_list);
		demandList.setOnItemClickListener(this);
		// The adapter wraps this same list instance, so the response callback only has to fill the
		// list and call notifyDataSetChanged to refresh the rows.
		dlAdapter = new DemandListAdapter(this, list);
		demandList.setAdapter(dlAdapter);
		
		getDemandFirstList();	// 获取需求一级列表
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.image_overPriject:
			finish();//finish自己 也会返回上一页
				
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,  long arg3) {
		// position indexes straight into list, which matches the row order because the adapter is
		// built on that list.
		if(list.get(position).getTitle().contains("不分类")){
			Intent intent = new Intent(this, EditInfoActivity.class);
			int id = list.get(position).getId();
			intent.putExtra("parent_id", id);
			if(apply_user_id != -1)
				intent.putExtra("apply_user_id", apply_user_id);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, HouseKeepListActivity.class);
			intent.putExtra("id", list.get(position).getId());
			intent.putExtra("title", list.get(position).getTitle());
			if(apply_user_id != -1)
				intent.putExtra("apply_user_id", apply_user_id);
			startActivity(intent);
		}
	}
	
	public void getDemandFirstList(){
		RequestParams params = new RequestParams();
		params.put("code", "firsttype");
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 100 carries the categories in "result" as a JSON array string, 101
					// shows the server message, and other statuses do nothing; addAll appends, so
					// a second call would add the same categories again.
					switch(response.getInt("status")){
					case 100:
						response.getString("message");
						String result = response.getString("result");
						
						JSONArray jsonArray = new JSONArray(result);
						list.addAll(JSONPaser.parseDemandFirstList(jsonArray));
						dlAdapter.notifyDataSetChanged();
						break;
					case 101:
						ToastUtil.toast(DemandListActivity.this, response.getString("message"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
