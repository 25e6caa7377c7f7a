/*
 * Lists the sub-categories of one service category and opens the info editing screen for the one
 * tapped. The category id, the title and an optional service worker id arrive as intent extras.
 * init binds the views and makes a single "secondtype" request, and the rows it returns are
 * appended to the list the adapter reads. A tapped row's id goes to EditInfoActivity, together
 * with the worker id when one was given.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.HouseKeepListAdapter;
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
 * 首页详情列表页面
 * 
 */
public class HouseKeepListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private ImageView backView;
	private ListView hkListView;
	private HouseKeepListAdapter hkAdapter;
	private TextView title;
	private List<DemandFirstList> list = new ArrayList<DemandFirstList>();
	/**
	 * -1 when the intent has no "id" extra; it is sent as parent_id in the request.
	 */
	private int parent_id;// 服务大项 ID
	private String title_content;// 服务标题
	/**
	 * -1 means no id was passed; only a real id is forwarded on item click.
	 */
	private int apply_user_id;// 服务人员id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			// Must run before setContentView, because window features cannot be requested once
			// content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.activity_housekeep_list);
			parent_id = getIntent().getIntExtra("id", -1);
			title_content = getIntent().getStringExtra("title");
			apply_user_id = getIntent().getIntExtra("apply_user_id", -1);
			init();
		} catch (Exception e) {
			// Errors during setup are only printed, and the activity stays open.
			e.printStackTrace();
		}
	}

	private void init() {
		title = (TextView) findViewById(R.id.textView1);
		title.setText(title_content);
		backView = (ImageView) findViewById(R.id.image_overPriject);
		backView.setOnClickListener(this);
		hkListView = (ListView) findViewById(R.id.housekeeping_list);
		hkListView.setOnItemClickListener(this);
		hkAdapter = new HouseKeepListAdapter(this, list);
		hkListView.setAdapter(hkAdapter);
		// Runs once per creation; the list is never cleared, so a second call would append
		// duplicate rows.
		getDemandSecondList();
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

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, EditInfoActivity.class);
		// position indexes list directly; it is the same list the adapter displays.
		intent.putExtra("parent_id", list.get(position).getId());// 大项ID
		if (apply_user_id != -1) {
			intent.putExtra("apply_user_id", apply_user_id);
		}
		startActivity(intent);
	}

	/**
	 * 获取需求列表
	 */

	public void getDemandSecondList() {
		RequestParams params = new RequestParams();
		params.put("code", "secondtype");
		params.put("parent_id", parent_id);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(
				HouseKeepListActivity.this) {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);

				try {
					switch (response.getInt("status")) {
					// On 100 the result string is parsed as a JSON array and appended, and then
					// the adapter is told to redraw.
					case 100:
						String message = response.getString("message");
						String result = response.getString("result");
						JSONArray jsonArray = new JSONArray(result);
						list.addAll(JSONPaser.parseDemandFirstList(jsonArray));
						hkAdapter.notifyDataSetChanged();
						break;
					// 101 shows the server's message text as a toast; any other status is ignored.
					case 101:
						message = response.getString("message");
						ToastUtil.toast(HouseKeepListActivity.this, message);
						break;
					default:
						break;
					}
				} catch (JSONException e) {
					// Only JSON errors are caught, and the list stays as it was before the
					// response.
					e.printStackTrace();
				}
			}

		});
	}
}
