/*
 * Shows the first-level demand categories in a list, with each row displaying only the category
 * title. Rows are inflated once and keep their single text view in a holder in the tag for reuse.
 * getItem returns the bean itself, so the other fields remain available to whoever handles the
 * row.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.DemandFirstList;

import java.util.List;

/**
 * 分类弹窗的一级分类列表，每行显示分类名称；点击由弹窗的 OnItemClickListener 处理
 */
public class TypeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DemandFirstList> list;
	private LayoutInflater mInflater;

	public TypeListAdapter(Context context, List<DemandFirstList> list) {
		this.mContext = context;
		this.list = list;
		this.mInflater = LayoutInflater.from(context);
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
		// The position serves as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_item_type, null);
			vHolder.title = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Only the title is bound; the id, parent id and icon stay in the bean.
		vHolder.title.setText(list.get(position).getTitle());
		return convertView;
	}

	/**
	 * Holds the one text view of a category row.
	 */
	public class ViewHolder {
		TextView title;
	}
}
