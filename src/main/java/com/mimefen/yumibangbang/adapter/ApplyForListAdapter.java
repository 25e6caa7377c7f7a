/*
 * Shows a fixed four-row list from two parallel static arrays. The row count is the length of
 * moneys, and getView indexes imgs and moneys with the same position, so both arrays must keep the
 * same length. Rows are recycled through a ViewHolder kept in the view's tag.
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

public class ApplyForListAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;

	public class ViewHolder {
		ImageView head;
		TextView name;
		TextView msg;
		TextView money;
		TextView wait;
		TextView time;
	}

	private static final int[] imgs = new int[] {R.drawable.user_mr,R.drawable.user_mr,R.drawable.user_mr,
                                                 R.drawable.user_mr };
	private static final String[] moneys = new String[] { "100", "200", "300",
			"400" };

	public ApplyForListAdapter(Context con) {
		this.mContext = con;
		mInflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		return moneys.length;
	}

	@Override
	public Object getItem(int position) {
		// Every row returns a null item and a zero id, so callers can only work with positions.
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
			convertView = mInflater.inflate(R.layout.item_message_applyfor,
					null);
			vHolder.head = (ImageView) convertView.findViewById(R.id.head1);
			vHolder.name = (TextView) convertView.findViewById(R.id.nicheng1);
			vHolder.msg = (TextView) convertView.findViewById(R.id.msg1);
			vHolder.money = (TextView) convertView.findViewById(R.id.money);
			vHolder.wait = (TextView) convertView.findViewById(R.id.wait);
			vHolder.time = (TextView) convertView.findViewById(R.id.time1);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Only the head image and amount are set; the name, message, wait and time views keep what
		// the layout gives them.
		vHolder.head.setBackgroundResource(imgs[position]);
		vHolder.money.setText(moneys[position]);
		return convertView;
	}
}
