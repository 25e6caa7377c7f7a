/*
 * Lists the current user's published demands so that one can be chosen for booking a given worker.
 * Each row's button posts an appointment request with the user id from preferences, the demand id
 * and the worker id. On status 100 the static handler is sent a message, and on 101 the server
 * message is toasted. The screen must install its own Handler in the static field before a booking
 * completes, otherwise the message reaches a plain Handler that ignores it.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.MyPublish;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.Sign;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 已发布的需求：选择其中一个预约服务人员
 */
public class HasBeenPublishListAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyPublish> list;
	/**
	 * Worker being booked; the same id goes into every request this adapter sends.
	 */
	private int apply_user_id;// 服务人员id
	/**
	 * HashbeenPublishActivity replaces it; a successful booking sends Sign.APPOINTMENT (28).
	 */
	public static Handler handler = new Handler();

	public class ViewHolder {
		TextView tv_title;
		TextView tv_price;
		TextView tv_date;
		Button btn_sure;
	}

	public HasBeenPublishListAdapter(Context con, List<MyPublish> list,
			int apply_user_id) {
		this.mContext = con;
		this.list = list;
		this.apply_user_id = apply_user_id;
		this.mInflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_hasbeen_publish, null);
			vHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vHolder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			vHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vHolder.btn_sure = (Button) convertView.findViewById(R.id.btn_sure);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		MyPublish myPublish = list.get(position);
		vHolder.tv_title.setText(myPublish.getTitle());
		vHolder.tv_price.setText("预算：" + myPublish.getPrice() + "元");
		vHolder.tv_date.setText(Tools.getTimeStr(myPublish.getCreatetime()));
		// 预约
		vHolder.btn_sure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				appointment(position);
			}
		});
		return convertView;
	}

	/**
	 * Books the worker with this demand; the server records the worker on it.
	 */
	private void appointment(int position) {
		SharedPreferences sharedPreferences = mContext.getSharedPreferences(
				"user", Context.MODE_PRIVATE);
		RequestParams params = new RequestParams();
		params.put("code", "appointment");
		// userid defaults to -1 when none is stored, and the request is still sent with that
		// value.
		params.put("user_id", sharedPreferences.getInt("userid", -1));
		params.put("required_id", list.get(position).getId());
		params.put("apply_user_id", apply_user_id);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// Status 100 notifies the screen through the handler, 101 toasts the server's
					// message, and any other status is ignored.
					switch (response.getInt("status")) {
					case 100:
						handler.sendEmptyMessage(Sign.APPOINTMENT);
						break;
					case 101:
						ToastUtil.toast(mContext, response.getString("message"));
						break;
					}
				} catch (JSONException e) {
					// A missing or non-numeric status, or a missing message, ends up here and is
					// only logged.
					e.printStackTrace();
				}
			}
		});
	}
}
