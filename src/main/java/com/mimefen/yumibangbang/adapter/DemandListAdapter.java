/*
 * Binds first-level categories to rows with an icon and a title; the icon is loaded asynchronously
 * from the image server. The row layout is a constructor argument, so subclasses reuse the same
 * binding with a different layout. The public constructor uses the default layout.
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
import com.mimefen.yumibangbang.bean.DemandFirstList;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 一级分类列表（发布需求时选择分类）：分类图标和名称
 */
public class DemandListAdapter extends BaseAdapter {
	private Context mContext;
	private List<DemandFirstList> list;
	private LayoutInflater mInflater;
	/**
	 * Row layout to inflate; it must contain iv_icon and tv_title, since getView looks both up.
	 */
	private int layout;

	public DemandListAdapter(Context context, List<DemandFirstList> list) {
		this(context, list, R.layout.activity_item_demand);
	}

	/**
	 * Protected so that only subclasses choose another layout, as HouseKeepListAdapter does.
	 */
	protected DemandListAdapter(Context context, List<DemandFirstList> list, int layout) {
		this.mContext = context;
		this.list = list;
		this.layout = layout;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(layout, null);
			vHolder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.title = (TextView) convertView.findViewById(R.id.tv_title);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		DemandFirstList item = list.get(position);
		// 分类图标
		ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + item.getIcon(),
				vHolder.icon, OptionsUtil.getOptions(OptionsUtil.UPLOADPICTURES));
		vHolder.title.setText(item.getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView title;
	}
}
