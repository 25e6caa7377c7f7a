/*
 * Fills a list of system notices, one row per message showing its title, introduction and creation
 * time. The time is formatted through Tools.getTimeStr when the row is bound, not when it is
 * stored. It uses the holder pattern: the first inflation looks up the three text views and stores
 * them in the view's tag, and later calls reuse them through getTag.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.MyMessage;
import com.mimefen.yumibangbang.utils.Tools;

import java.util.List;

/**
 * 系统通知列表：标题、内容、时间
 */
public class TongZhiListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyMessage> list;
	private LayoutInflater mInflater;

	public class ViewHolder {
		TextView title;
		TextView introduction;
		TextView create_time;
	}

	public TongZhiListAdapter(Context con, List<MyMessage> list) {
		this.mContext = con;
		this.list = list;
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
		// The row id is just the position, not the message id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// Inflated with a null parent, so the XML root layout parameters are dropped.
			convertView = mInflater.inflate(R.layout.item_message_tongzhi, null);
			vHolder.title = (TextView) convertView.findViewById(R.id.title);
			vHolder.introduction = (TextView) convertView.findViewById(R.id.introduction);
			vHolder.create_time = (TextView) convertView.findViewById(R.id.create_time);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// All three fields are set on every bind, so a recycled row never keeps text from the
		// message it showed before.
		MyMessage message = list.get(position);
		vHolder.title.setText(message.getTitle());
		vHolder.introduction.setText(message.getIntroduction());
		// The raw create_time string from the bean is converted only for display here.
		vHolder.create_time.setText(Tools.getTimeStr(message.getCreate_time()));
		return convertView;
	}
}
