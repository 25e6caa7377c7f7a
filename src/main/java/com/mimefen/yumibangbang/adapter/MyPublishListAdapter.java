/*
 * Binds the user's own demands to rows showing title, budget, deposit, date and a status label.
 * Each row wires three navigations: the row itself, a details button, and an evaluation button
 * shown only for finished orders that name a worker. All three capture the row's MyPublish at bind
 * time, so each click acts on the item the row currently shows.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimefen.yumibangbang.DetailInfoDemandActivity;
import com.mimefen.yumibangbang.PublishCommentActivity;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.TransactionProgressActivity;
import com.mimefen.yumibangbang.bean.MyPublish;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.Tools;

import java.util.List;

/**
 * 我的发布列表. A row opens the demand's applicants (TransactionProgressActivity), the details
 * button opens the demand with flag 1 so its owner may edit it, and a finished order offers the
 * evaluation of the worker.
 */
public class MyPublishListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyPublish> list;
	private LayoutInflater mInflater;

	public MyPublishListAdapter(Context context, List<MyPublish> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_my_publish, null);
			vHolder.tv_demand = (TextView) convertView.findViewById(R.id.tv_demand);
			vHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			vHolder.yusuan = (TextView) convertView.findViewById(R.id.yusuan);
			vHolder.yufu = (TextView) convertView.findViewById(R.id.yufu);
			vHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vHolder.xiangxi = (Button) convertView.findViewById(R.id.xiangxi);
			vHolder.haoping = (Button) convertView.findViewById(R.id.haoping);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so the click listeners below can capture it.
		final MyPublish myPublish = list.get(position);
		vHolder.tv_demand.setText(myPublish.getTitle());
		vHolder.yusuan.setText("预算:" + myPublish.getPrice() + "元");
		vHolder.yufu.setText("预付:" + myPublish.getDespoit() + "元");
		// The date uses Tools.getDateStr, unlike the time strings in the evaluation lists.
		vHolder.tv_date.setText(Tools.getDateStr(myPublish.getCreatetime()));

		// 0 waits for applicants, 1 has a confirmed worker, 2 is finished; a finished order with its
		// worker (apply_user) offers the evaluation.
		vHolder.haoping.setVisibility(View.GONE);
		// The button is hidden first on every bind, because a recycled row may come from a
		// finished order where it was shown.
		switch (myPublish.getStatus()) {
		case 0:
			vHolder.tv_status.setText("等待接单");
			break;
		case 1:
			vHolder.tv_status.setText("已确认合作");
			break;
		// Every status other than 0 and 1, not only 2, is labelled as finished.
		default:
			vHolder.tv_status.setText("合作完成");
			String worker = myPublish.getApply_user();
			// A null, empty or "0" worker keeps the button hidden, so an order with no recorded
			// worker offers no evaluation.
			if (!StringUtils.isEmpty(worker) && !worker.equals("0")) {
				vHolder.haoping.setVisibility(View.VISIBLE);
			}
			break;
		}

		// Listeners are set on each bind because convertView may be recycled from another
		// position.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						TransactionProgressActivity.class);
				intent.putExtra("required_id", myPublish.getId());
				// The deposit goes under the key "despoit", which the receiving screen must read
				// under the same spelling.
				intent.putExtra("despoit", myPublish.getDespoit());
				mContext.startActivity(intent);
			}
		});

		vHolder.xiangxi.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						DetailInfoDemandActivity.class);
				intent.putExtra("id", myPublish.getId());
				intent.putExtra("flag", 1);
				mContext.startActivity(intent);
			}
		});

		vHolder.haoping.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The worker of the order is the one evaluated.
				Intent intent = new Intent(mContext,
						PublishCommentActivity.class);
				// apply_user is the worker id as a string and is passed unchanged under the
				// apply_user_id key.
				intent.putExtra("apply_user_id", myPublish.getApply_user());
				intent.putExtra("order_num", myPublish.getOrdernum());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		TextView tv_demand;
		TextView tv_status;
		TextView yusuan;
		TextView yufu;
		TextView tv_date;
		Button xiangxi;
		Button haoping;
	}
}
