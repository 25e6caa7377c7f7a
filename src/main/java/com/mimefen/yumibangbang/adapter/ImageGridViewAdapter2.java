/*
 * Shows one image per integer id, turning each id into a drawable through the map returned by
 * Card.getIdeTypes(), fetched again on every bind. Rows reuse a ViewHolder kept in the view's tag.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.Card;

import java.util.List;
import java.util.Map;

public class ImageGridViewAdapter2 extends BaseAdapter{
	private LayoutInflater mInflater;
	private List<Integer> ides;
	private Context mContext;
	
	public class ViewHolder {
		ImageView image;
	}
	public ImageGridViewAdapter2(Context con, List<Integer> ides){
		this.mContext = con;
		this.ides = ides;
		this.mInflater = LayoutInflater.from(con);
	}
	@Override
	public int getCount() {
		return ides.size();
	}
	@Override
	public Object getItem(int position) {
		return ides.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if(convertView == null){
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_cert_gridview, null);
			vHolder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		Map<Integer, Integer> map = Card.getIdeTypes();
		// Each id must be a key of the map: a missing key gives null, and unboxing it to the int
		// resource id throws NullPointerException.
		vHolder.image.setImageResource(map.get(ides.get(position)));
		return convertView;
	}
}
