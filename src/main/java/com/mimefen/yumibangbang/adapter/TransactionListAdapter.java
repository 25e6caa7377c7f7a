/*
 * Lists the users who grabbed one of my demands and drives the two actions a publisher can take on
 * a grab. getView binds each row's avatar, nickname, skill title, bid and status label, and it
 * shows the action button only while the grab is waiting (status below 2) or confirmed (status 2).
 * A click opens a custom dialog, and its sure button calls changeOrder with confirm_rob or
 * finish_rob. changeOrder posts the grab id, demand id and user id, and on status 100 it sends the
 * two broadcasts. The demand id, user id and deposit are fixed for the whole adapter when it is
 * constructed.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.Transaction;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.Sign;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 交易进度: the job seekers who grabbed one of my demands. A waiting one can be confirmed, the
 * confirmed one's order can be finished; both send "pay_success.broadcast.action" (the progress
 * screen closes, the demand and the grab lists reload) and "update_my_publish.broadcast.action".
 */
public class TransactionListAdapter extends BaseAdapter {
	private Context mContext;
	private List<Transaction> list;
	private LayoutInflater mInflater;
	/**
	 * The demand id, sent as required_id with every status change.
	 */
	private int requiredId;
	/**
	 * Sent as user_id in every changeOrder request.
	 */
	private int userId;
	/**
	 * Shown only in the confirm dialog. Because it is a double it prints with its decimal part,
	 * e.g. 50 becomes "定金50.0元".
	 */
	private double despoit;

	public TransactionListAdapter(Context context, List<Transaction> list,
			int requiredId, int userId, double despoit) {
		this.mContext = context;
		this.list = list;
		this.requiredId = requiredId;
		this.userId = userId;
		this.despoit = despoit;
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
			convertView = mInflater.inflate(R.layout.item_transaction_progress, null);
			vHolder.iv_icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			vHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			vHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			vHolder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			vHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
			vHolder.btn_confirm = (Button) convertView.findViewById(R.id.btn_confirm);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		// Declared final so that the click listener below acts on this row's grab. The listener is
		// replaced each time a recycled view is rebound.
		final Transaction transaction = list.get(position);
		vHolder.tv_name.setText(transaction.getNickname());
		vHolder.tv_title.setText(transaction.getUser_title());
		// The bid string is inserted as received, e.g. "120" shows as 出价:120元.
		vHolder.tv_money.setText("出价:" + transaction.getMoneys() + "元");
		ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + transaction.getIcon(),
				vHolder.iv_icon, OptionsUtil.getOptions("userImg_f"));

		// The same statuses as in my grabs: 0/1 waiting, 2 confirmed, 3/4 finished, 5 closed.
		switch (transaction.getStatus()) {
		case 0:
		case 1:
			vHolder.tv_status.setText("等待确认");
			vHolder.btn_confirm.setText("确认合作");
			// Visibility is set in every branch because a recycled row may still carry the
			// previous row's button state.
			vHolder.btn_confirm.setVisibility(View.VISIBLE);
			break;
		case 2:
			vHolder.tv_status.setText("已确认合作");
			vHolder.btn_confirm.setText("完成订单");
			vHolder.btn_confirm.setVisibility(View.VISIBLE);
			break;
		case 3:
		case 4:
			vHolder.tv_status.setText("合作完成");
			vHolder.btn_confirm.setVisibility(View.GONE);
			break;
		// Status 5 and any unknown value land here, so the button is hidden for every value
		// outside 0 to 4.
		default:
			vHolder.tv_status.setText("已关闭");
			vHolder.btn_confirm.setVisibility(View.GONE);
			break;
		}

		// A new listener is attached on every bind, replacing the one left from the row's earlier
		// position.
		vHolder.btn_confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Decided at click time from the current status: 0 or 1 confirms cooperation and 2
				// finishes the order. Statuses 3 and above cannot reach here because their button
				// is gone.
				final boolean confirm = transaction.getStatus() < 2;
				View layout = View.inflate(mContext, R.layout.dialog_over_service, null);
				// The dialog uses a custom layout with no builder buttons, so each button below
				// must dismiss it explicitly.
				final AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setView(layout).create();
				TextView tv_message = (TextView) layout.findViewById(R.id.tv_message);
				Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
				Button btn_sure = (Button) layout.findViewById(R.id.btn_sure);
				if (confirm) {
					tv_message.setText("确认与" + transaction.getNickname()
							+ "合作吗？定金" + despoit + "元");
				} else {
					tv_message.setText("确认" + transaction.getNickname() + "已完成订单吗？");
				}
				btn_cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				btn_sure.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The request is sent and the dialog is closed at once. The server result
						// arrives later in changeOrder's handler, and nothing in this adapter
						// changes the row or the list.
						changeOrder(confirm ? "confirm_rob" : "finish_rob", transaction.getId());
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		return convertView;
	}

	/**
	 * Holds the six child views of one row so that recycled rows skip findViewById.
	 */
	public class ViewHolder {
		ImageView iv_icon;
		TextView tv_name;
		TextView tv_title;
		TextView tv_money;
		TextView tv_status;
		Button btn_confirm;
	}

	/**
	 * 确认合作 (confirm_rob) or 完成订单 (finish_rob) for the grab robId of my demand.
	 */
	private void changeOrder(final String code, int robId) {
		RequestParams params = new RequestParams();
		// The server picks the action from code. id identifies the grab, required_id its demand
		// and user_id the user.
		params.put("code", code);
		params.put("id", robId);
		params.put("required_id", requiredId);
		params.put("user_id", userId);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				// The parent handler's own success handling runs before the status is read.
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						// code is checked again here because this one handler serves both actions,
						// e.g. finish_rob shows 订单已完成.
						ToastUtil.toast(mContext, code.equals("confirm_rob") ? "确认合作成功" : "订单已完成");
						// UPDATE_MY_PUBLISH is always sent before PAY_SUCCESS.
						mContext.sendBroadcast(new Intent(Sign.UPDATE_MY_PUBLISH));
						mContext.sendBroadcast(new Intent(Sign.PAY_SUCCESS));
						break;
					default:
						ToastUtil.toast(mContext, response.getString("message"));
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
