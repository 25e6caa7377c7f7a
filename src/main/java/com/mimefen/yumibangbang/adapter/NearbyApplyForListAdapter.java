/*
 * Binds NearbyApplyfor items to item_nearby_applyfor rows showing the title, distance, area, road,
 * an avatar and a grid of certification icons. getView reuses rows through a ViewHolder tag and
 * adds a banner image to every third row. Tapping the row opens DetailInfoApplyforActivity with
 * the item id. The banner opens BannerActivity with the item's address. The phone icon opens the
 * dialer with the item's number.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.BannerActivity;
import com.mimefen.yumibangbang.DetailInfoApplyforActivity;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.NearbyApplyfor;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearbyApplyForListAdapter extends BaseAdapter {
	private Context mContext;
	private List<NearbyApplyfor> list;
	private LayoutInflater mInflater;

	public NearbyApplyForListAdapter(Context context,
			List<NearbyApplyfor> list) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_nearby_applyfor, null);
			vHolder.head = (ImageView) convertView
					.findViewById(R.id.head);
			vHolder.title = (TextView) convertView.findViewById(R.id.nicheng);
			vHolder.meter = (TextView) convertView.findViewById(R.id.meter);
			vHolder.area = (TextView) convertView.findViewById(R.id.area);
			vHolder.road = (TextView) convertView.findViewById(R.id.road);
			vHolder.ll_ide  = (LinearLayout) convertView.findViewById(R.id.ll_01);
			vHolder.no_ide  = (TextView) convertView.findViewById(R.id.no_ide);
			vHolder.gv_renzheng  = (GridView) convertView.findViewById(R.id.gv_renzheng);
			vHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
			vHolder.banner = (ImageView) convertView.findViewById(R.id.banner);
			vHolder.tel = (ImageView) convertView.findViewById(R.id.tel);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Picks positions 2, 5, 8 and so on; the else branch matters because a row that showed a
		// banner at position 2 may be rebound to position 3 and must hide it.
		if (position % 3 == 2) {
			vHolder.banner.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl2() + list.get(position).getImage(), vHolder.banner, OptionsUtil.getOptions("applyfor_mr"));
			
		}else{
			vHolder.banner.setVisibility(View.GONE);
		}
		vHolder.title.setText(list.get(position).getTitle());
		list.get(position).getMeter();
		// Distance is shown as given with a km suffix, so 1.5 becomes 1.5km with no rounding.
		vHolder.meter.setText(list.get(position).getMeter() + "km");
		List<Integer> ides = list.get(position).getIde();
		// A null or empty ide list shows the no_ide text in place of the grid; otherwise a new
		// ImageGridViewAdapter2 over the list is set on every bind, replacing whatever a reused
		// row held.
		if (ides == null || ides.size() == 0) {
			vHolder.no_ide.setVisibility(View.VISIBLE);
			vHolder.gv_renzheng.setVisibility(View.GONE);
		} else{
			vHolder.no_ide.setVisibility(View.GONE);
			vHolder.gv_renzheng.setVisibility(View.VISIBLE);
			ImageGridViewAdapter2 adapter = new ImageGridViewAdapter2(mContext,ides);			
			vHolder.gv_renzheng.setAdapter(adapter);
		}
		vHolder.tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The number is read at tap time; ACTION_DIAL only fills in the dialer without
				// calling, and FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
				// an Activity.
				String phone_number = list.get(position).getTel();
                //用intent启动拨打电话
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone_number));  
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                mContext. startActivity(intent);
			}
		});

		// Image URLs are the second image host setting followed by the relative path stored on the item.
		ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl2() + list.get(position).getIcon(), vHolder.head, OptionsUtil.getOptions("userImg_f"));
		vHolder.area.setText(list.get(position).getArea());
		vHolder.road.setText(list.get(position).getRoad());

		// The row click and banner click each capture the final position, so they open screens for
		// the item bound most recently.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, DetailInfoApplyforActivity.class);
				intent.putExtra("id", list.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		vHolder.banner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, BannerActivity.class);
				// The banner screen receives the item's address, not its id.
				intent.putExtra("address", list.get(position).getAddress());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView head,banner;
		TextView title;
		TextView meter;
		TextView area;
		TextView road;
		GridView gv_renzheng;
		LinearLayout ll_ide;
		ImageView icon,ideImg;
		TextView no_ide;
		ImageView tel;
	}
}
