/*
 * Binds NearbyDemand items to item_nearby_demand rows with the title, distance, area, road, avatar
 * and price, plus a paid or unpaid marker driven by the advance amount. Rows are reused through a
 * ViewHolder tag, and every third row also shows a banner image. Tapping a row opens
 * DetailInfoDemandActivity with the item id, and the banner opens BannerActivity with the item's
 * address. The phone icon opens the dialer, or shows a toast when no number is stored.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.BannerActivity;
import com.mimefen.yumibangbang.DetailInfoDemandActivity;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.NearbyDemand;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class NearbySearchListAdapter extends BaseAdapter {
	private Context mContext;
	private List<NearbyDemand> list;
	private LayoutInflater mInflater;

	public NearbySearchListAdapter(Context context,
			List<NearbyDemand> list) {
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
			convertView = mInflater.inflate(R.layout.item_nearby_demand, null);
			vHolder.head = (ImageView) convertView
					.findViewById(R.id.head);
			vHolder.banner = (ImageView) convertView.findViewById(R.id.banner);
			vHolder.title = (TextView) convertView.findViewById(R.id.title);
			vHolder.msg = (TextView) convertView.findViewById(R.id.msg);
			vHolder.img = (ImageView) convertView.findViewById(R.id.img);
			vHolder.advance = (TextView) convertView.findViewById(R.id.advance);
			vHolder.area = (TextView) convertView.findViewById(R.id.area);
			vHolder.road = (TextView) convertView.findViewById(R.id.road);
			vHolder.meter = (TextView) convertView.findViewById(R.id.meter);
			vHolder.tel = (ImageView) convertView.findViewById(R.id.tel);
			vHolder.price = (TextView) convertView.findViewById(R.id.price);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		// Positions 2, 5, 8 and so on get the banner; other rows hide it explicitly so a recycled
		// banner row does not keep it.
		if (position % 3 == 2) {				
			vHolder.banner.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl2() + list.get(position).getImage(), vHolder.banner, OptionsUtil.getOptions("userImg_f"));
		}else{
			vHolder.banner.setVisibility(View.GONE);
		}
		
		list.get(position).getMeter();
		// Distance is printed as given with a km suffix, for example 2.3 shows as 2.3km.
		vHolder.meter.setText(list.get(position).getMeter() + "km");
		
		// Advance can be null or the literal string "null"; both count as unpaid, like "0" or
		// "0.00", so a recycled row keeps nothing of an earlier item. Any positive value such as
		// "0.50" counts as paid.
		if (list.get(position).getAdvance()!=null && !list.get(position).getAdvance().equals("null")
				&& Double.parseDouble(list.get(position).getAdvance())>0) {
			// Reached only when advance parses above zero. Any other non-null text besides "null"
			// must be numeric, or parseDouble throws NumberFormatException before either branch
			// runs.
			vHolder.msg.setText("已支付");
			vHolder.img.setVisibility(View.VISIBLE);
			vHolder.advance.setVisibility(View.VISIBLE);
			// The advance string is shown as received, so 20.00 appears unchanged, and the prepaid
			// image is set each time because the view may be reused.
			vHolder.advance.setText( list.get(position).getAdvance());
			vHolder.price.setText(list.get(position).getPrice());
			vHolder.img.setImageResource(R.drawable.prepaid);
		}else {
			// The unpaid branch hides both the marker image and the advance text but still fills
			// in the price, so every row shows a price.
			vHolder.msg.setText("未支付");
			vHolder.img.setVisibility(View.GONE);
			vHolder.advance.setVisibility(View.GONE);
			vHolder.price.setText(list.get(position).getPrice());
		}
		
		vHolder.tel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String phone_number = list.get(position).getTel();
				// A stored number that is empty or the literal text "null" produces a toast
				// instead of opening the dialer.
				if (phone_number.equals("null") || phone_number.isEmpty()) {
					ToastUtil.toast(mContext, "抱歉！该用户没有留下他（她）的联系电话");
				} else{
					//用intent启动拨打电话
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phone_number));  
	                // FLAG_ACTIVITY_NEW_TASK allows starting the dialer from a non-Activity
	                // context; ACTION_DIAL pre-fills the number without placing the call.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
	                mContext. startActivity(intent);
				}
			}
		});

		// Image URLs are the second image host setting followed by the relative path from the item.
		ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl2() + list.get(position).getIcon(), vHolder.head, OptionsUtil.getOptions("userImg_f"));
		vHolder.title.setText(list.get(position).getTitle());
		vHolder.area.setText(list.get(position).getArea());
		vHolder.road.setText(list.get(position).getRoad());

		// Row clicks pass the item id to the same demand detail screen that MyApplyListAdapter
		// opens.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, DetailInfoDemandActivity.class);
				intent.putExtra("id", list.get(position).getId());
				mContext.startActivity(intent);
			}
		});
		vHolder.banner.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(mContext, BannerActivity.class);
				// As in the applicant list, the banner screen is given the item's address rather
				// than its id.
				intent.putExtra("address", list.get(position).getAddress());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public class ViewHolder {
		ImageView head,banner;
		TextView title;
		TextView msg;
		TextView meter;
		TextView area;
		TextView road;
		TextView advance;
		TextView price;
		ImageView tel;
		ImageView img;
	}
}
