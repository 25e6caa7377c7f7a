/*
 * Binds a list of received evaluations to rows showing the evaluator's nickname, the text and a
 * formatted time. The list is held by reference, so the caller's changes show after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.ApplyforComment;
import com.mimefen.yumibangbang.utils.Tools;

import java.util.List;

/**
 * 评价列表（某个用户收到的评价）：评价人昵称、评价内容、评价时间
 */
public class ApplyForEvaluateListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ApplyforComment> list;
	private LayoutInflater mInflater;

	public ApplyForEvaluateListAdapter(Context context, List<ApplyforComment> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		// A recycled row already carries its holder in the tag, so the findViewById lookups run
		// only when a row is first inflated.
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_evaluate_applyfor, null);
			vHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			vHolder.content = (TextView) convertView.findViewById(R.id.content);
			vHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		ApplyforComment comment = list.get(position);
		vHolder.nickname.setText(comment.getNickname());
		vHolder.content.setText(comment.getEval_content());
		// The raw eval_time is turned into display text by Tools.getTimeStr rather than shown as
		// stored.
		vHolder.time.setText(Tools.getTimeStr(comment.getEval_time()));
		return convertView;
	}

	public class ViewHolder {
		TextView nickname;
		TextView content;
		TextView time;
	}
}
