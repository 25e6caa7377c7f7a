/*
 * Binds a list of invited users to a grid. Each cell shows the user's nickname and loads the
 * avatar asynchronously through the shared ImageLoader, using the icon path appended to the image
 * base URL. Cells are recycled through a holder stored in the view's tag, so child views are
 * looked up only once per inflated cell.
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
import com.mimefen.yumibangbang.bean.MyShare;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 我邀请的人
 */
public class ShareGridViewAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Kept by reference, not copied, so changes the caller makes appear only after
	 * notifyDataSetChanged; a null list fails in getCount.
	 */
	private List<MyShare> list;

	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
	}

	public ShareGridViewAdapter(Context con, List<MyShare> list) {
		this.list = list;
		mInflater = LayoutInflater.from(con);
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
		// The position doubles as the id, so ids shift whenever the list is reordered or shrinks.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			// Inflated with a null parent, so the root layout parameters from the XML are not
			// applied to the cell.
			convertView = mInflater.inflate(R.layout.item_share_gridview, null);
			vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		vHolder.tv_name.setText(list.get(position).getNickname());
		// The base URL and icon path are joined with no separator, so the stored path must fit
		// directly after the base; a recycled cell's image view is simply re-targeted to the new
		// URL.
		ImageLoader.getInstance().displayImage(
				HttpUtil.getImageUrl() + list.get(position).getIcon(),
				vHolder.iv_icon, OptionsUtil.getOptions(OptionsUtil.USER_IMG));
		return convertView;
	}
}
