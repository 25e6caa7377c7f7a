/*
 * Shows four fixed message rows built from the static arrays below rather than from passed-in
 * data. Each row takes the avatar, name, message and time at its own index, and rows are reused
 * through a ViewHolder stored as the view tag.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;

public class MyMessageListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * All four arrays are indexed by the same position and getCount returns names.length, so they
	 * must keep equal length or getView goes out of bounds.
	 */
	private static final int[] imgs = { R.drawable.user_mr,R.drawable.user_mr,
			R.drawable.user_mr,R.drawable.user_mr };
	private static final String[] names = { "用户1", "用户2", "用户3", "用户4" };
	private static final String[] msg = { "求职者发过来的消息内容","求职者发过来的消息内容","求职者发过来的消息内容","求职者发过来的消息内容" };
	private static final String[] time = { "昨天", "昨天", "昨天","昨天" };

	public MyMessageListAdapter(Context context) {
		this.mContext =context;
		this.mInflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_message_demand, null);
			vHolder.headView = (ImageView) convertView
					.findViewById(R.id.head);
			vHolder.name = (TextView) convertView.findViewById(R.id.nicheng);
			vHolder.msg = (TextView) convertView.findViewById(R.id.msg);
			vHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Every field is overwritten on each bind, so a reused row shows only the entry for its
		// current position.
		vHolder.headView.setBackgroundResource(imgs[position]);
		vHolder.name.setText(names[position]);
		vHolder.msg.setText(msg[position]);
		vHolder.time.setText(time[position]);
		return convertView;
	}

	

	public class ViewHolder {
		ImageView headView;
		TextView name;
		TextView msg;
		TextView time;
	}
}
