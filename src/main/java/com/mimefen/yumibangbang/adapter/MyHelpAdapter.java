/*
 * Binds help topics to rows that show only a title, recycled through a ViewHolder tag.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.MyHelp;

import java.util.List;

/**
 * 帮助中心：帮助主题标题
 */
public class MyHelpAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyHelp> list;
	private LayoutInflater mInflater;

	public class ViewHolder {
		TextView tv_title;
	}

	public MyHelpAdapter(Context con, List<MyHelp> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// Passing the parent with attachToRoot false lets the row root's layout attributes
			// from XML apply, while the list itself adds the row.
			convertView = mInflater.inflate(R.layout.item_my_help, parent, false);
			vHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.tv_title.setText(list.get(position).getTitle());
		return convertView;
	}
}
