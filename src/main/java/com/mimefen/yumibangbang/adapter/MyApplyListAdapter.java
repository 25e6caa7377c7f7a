/*
 * Binds a list of MyApply records to item_my_apply rows that show the title, budget, bid, paid
 * advance, creation date and a status label. getView reuses rows through a ViewHolder kept as the
 * row's tag, and the status code decides whether the cancel button or the comment button is
 * visible. Tapping a row opens DetailInfoDemandActivity with the record's id. The cancel button
 * opens a confirm dialog whose confirm button calls cancelOrder. The comment button opens
 * PublishCommentActivity.
 */
package com.mimefen.yumibangbang.adapter;

import android.app.AlertDialog;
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
import com.mimefen.yumibangbang.bean.MyApply;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyApplyListAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Held by reference and read at call time, including inside click handlers, so caller changes
	 * show up after notifyDataSetChanged.
	 */
	private List<MyApply> list;
	private LayoutInflater mInflater;

	public MyApplyListAdapter(Context context, List<MyApply> list) {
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
		// The row id is just the position, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// With no recycled row, the layout is inflated once and its children cached in the
		// ViewHolder tag, so later binds skip findViewById.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_my_apply, null);
			vHolder.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			vHolder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);
			vHolder.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			vHolder.tv_advance = (TextView) convertView
					.findViewById(R.id.tv_advance);
			vHolder.tv_money = (TextView) convertView
					.findViewById(R.id.tv_money);
			vHolder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			vHolder.btn_comment = (Button) convertView
					.findViewById(R.id.btn_comment);
			vHolder.btn_cancel = (Button) convertView
					.findViewById(R.id.btn_cancel);
			convertView.setTag(vHolder);

		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.tv_content.setText(list.get(position).getTitle());
		vHolder.tv_price.setText("预算:" + list.get(position).getPrice() + "元");
		vHolder.tv_money.setText("出价:" + list.get(position).getMoneys() + "元");
		String advance = list.get(position).getAdvance();
		// Advance arrives as a string. Both "0" and "0.00" mean nothing has been paid, and the
		// paid line is emptied for them, so a recycled row keeps no earlier amount.
		if (!advance.equals("0") && !advance.equals("0.00")) {
			vHolder.tv_advance.setText("已付:" + list.get(position).getAdvance()
					+ "元");
		} else {
			vHolder.tv_advance.setText("");
		}

		vHolder.tv_date.setText(Tools.getDateStr(list.get(position)
				.getCreateTime()));

		// Each listed case sets both buttons, because a reused row may still carry another
		// status's visibility. Statuses 0 and 1 both read as awaiting confirmation with cancel
		// shown. Status 2 is confirmed with no buttons. Statuses 3 and 4 are completed with
		// comment shown. Status 5 is closed with no buttons.
		switch (list.get(position).getStatus()) {
		case 0:
			vHolder.tv_status.setText("等待确认");
			vHolder.btn_comment.setVisibility(View.GONE);
			vHolder.btn_cancel.setVisibility(View.VISIBLE);
			break;
		case 1:
			vHolder.tv_status.setText("等待确认");
			vHolder.btn_comment.setVisibility(View.GONE);
			vHolder.btn_cancel.setVisibility(View.VISIBLE);
			break;
		case 2:
			vHolder.tv_status.setText("已确认合作");
			vHolder.btn_comment.setVisibility(View.GONE);
			vHolder.btn_cancel.setVisibility(View.GONE);
			break;
		case 3:
			vHolder.tv_status.setText("合作完成");
			vHolder.btn_cancel.setVisibility(View.GONE);
			vHolder.btn_comment.setVisibility(View.VISIBLE);
			break;
		case 4:
			vHolder.tv_status.setText("合作完成");
			vHolder.btn_cancel.setVisibility(View.GONE);
			vHolder.btn_comment.setVisibility(View.VISIBLE);
			break;
		case 5:
			vHolder.tv_status.setText("已关闭");
			vHolder.btn_cancel.setVisibility(View.GONE);
			vHolder.btn_comment.setVisibility(View.GONE);
			break;
		}

		// Listeners are replaced on every bind, so the captured position matches the item the row
		// now shows.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						DetailInfoDemandActivity.class);
				intent.putExtra("id", list.get(position).getId());
				mContext.startActivity(intent);
			}
		});

		vHolder.btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh dialog is built on each tap; its btn_cancel shares an id with the row's
				// button but is looked up inside the dialog layout.
				View layout = View.inflate(mContext,
						R.layout.dialog_over_service, null);
				final AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setView(layout).create();

				TextView tv_message = (TextView) layout
						.findViewById(R.id.tv_message);

				Button btn_cancel = (Button) layout
						.findViewById(R.id.btn_cancel);
				Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
				tv_message.setText("您确定要取消当前订单吗？");

				btn_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				btn_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog closes right after cancelOrder is called; the outcome is
						// reported only through the response handler's toasts.
						cancelOrder(position);
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		vHolder.btn_comment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						PublishCommentActivity.class);
				// The comment screen gets the applicant's user_id and the order_num, not the
				// record id that the detail screen uses.
				intent.putExtra("apply_user_id", list.get(position).getUser_id());
				intent.putExtra("order_num", list.get(position).getOrder_num());
				mContext.startActivity(intent);
			}
		});

		return convertView;
	}

	public class ViewHolder {
		TextView tv_content;
		TextView tv_status;
		TextView tv_price;
		TextView tv_advance;
		TextView tv_money;
		TextView tv_date;
		Button btn_comment;
		Button btn_cancel;
	}

	/**
	 * Posts code del_rob with the item's rob id rather than its id. Status 100 shows a success
	 * toast and sends a pay_success.broadcast.action broadcast. Status 101 and 102 show failure
	 * toasts, the latter saying the other party is confirming. Other values show nothing. An
	 * exception while reading status is caught and only printed.
	 */
	private void cancelOrder(int position) {
		RequestParams params = new RequestParams();
		params.put("code", "del_rob");
		params.put("id", list.get(position).getRobId());

		HttpUtil.post(params, new MyJsonHttpResponseHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						ToastUtil.toast(mContext, "取消订单成功");
						Intent intent = new Intent("pay_success.broadcast.action");
						mContext.sendBroadcast(intent);
						break;
					case 101:
						ToastUtil.toast(mContext, "取消订单失败，请稍后再试！");
						break;
					case 102:
						ToastUtil.toast(mContext, "取消订单失败，对方正在确认合作...");
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
