/*
 * Binds evaluations to rows of nickname, grade label, content and formatted time. The numeric
 * grade indexes a fixed label table, and rows are recycled through a ViewHolder tag.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.MyEvaluate;
import com.mimefen.yumibangbang.utils.Tools;

import java.util.List;

/**
 * 我的评价-申请的评价（我作为求职者收到的评价）：评价人、评价等级、内容、时间
 */
public class MyEvaluateListAdapter extends BaseAdapter {
	private Context mContext;
	private List<MyEvaluate> list;
	private LayoutInflater mInflater;
	/**
	 * Index 0 is left empty so that a grade indexes the table directly: grade 2 gives 中评.
	 */
	private static final String[] grades = new String[] { "", "好评", "中评", "差评" };// 1好评 2中评 3差评

	public MyEvaluateListAdapter(Context context, List<MyEvaluate> list) {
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
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_evaluate_publish, null);
			vHolder.nickname = (TextView) convertView.findViewById(R.id.nickname);
			vHolder.grade = (TextView) convertView.findViewById(R.id.tv_level);
			vHolder.content = (TextView) convertView.findViewById(R.id.content);
			vHolder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		MyEvaluate evaluate = list.get(position);
		vHolder.nickname.setText(evaluate.getNickname());
		int grade = evaluate.getGrade();
		// A grade outside 1..3, such as 0 or 4, shows an empty label instead of causing an index
		// error.
		vHolder.grade.setText(grade >= 1 && grade <= 3 ? grades[grade] : "");
		vHolder.content.setText(evaluate.getEval_content());
		// eval_time is formatted with Tools.getTimeStr, as in the other evaluation list.
		vHolder.time.setText(Tools.getTimeStr(evaluate.getEval_time()));
		return convertView;
	}

	public class ViewHolder {
		TextView nickname;
		TextView grade;
		TextView content;
		TextView time;
	}
}
