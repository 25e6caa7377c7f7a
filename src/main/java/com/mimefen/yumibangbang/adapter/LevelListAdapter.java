/*
 * Shows one icon per authentication record. The drawable id is looked up by the record's ide_type
 * in the map returned by Card.getIdeTypes().
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.AuthenticationLevel;
import com.mimefen.yumibangbang.bean.Card;

import java.util.List;

/**
 * 认证等级：每个已通过的认证显示一个证件图标，图标由 Card.getIdeTypes() 按 ide_type 取得
 */
public class LevelListAdapter extends BaseAdapter {
	private Context mContext;
	private List<AuthenticationLevel> list;
	private LayoutInflater mInflater;

	public class ViewHolder {
		ImageView iv_icon;
	}

	public LevelListAdapter(Context con, List<AuthenticationLevel> list) {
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
			convertView = mInflater.inflate(R.layout.item_level_list, null);
			vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// A type the map does not contain gives null.
		Integer icon = Card.getIdeTypes().get(list.get(position).getIde_type());
		if (icon != null) {
			vHolder.iv_icon.setImageResource(icon);
		} else {
			// Clearing the drawable stops a recycled row from keeping the previous record's icon.
			vHolder.iv_icon.setImageDrawable(null);
		}
		return convertView;
	}
}
