/*
 * Binds ledger entries to rows of type name, amount, balance and creation time, adding the yuan
 * unit to the amount and the balance. Rows are inflated with View.inflate and recycled through a
 * ViewHolder tag. The time string is shown as given, with no formatting.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.Income;

import java.util.List;

/**
 * 收支明细：one row per ledger entry (type, amount, balance after it, time). The list is kept by
 * reference, so rows the screen appends show after notifyDataSetChanged.
 */
public class IncomeDetailListAdapter extends BaseAdapter{
    private Context context;
    private List<Income> list;

    public IncomeDetailListAdapter(Context context, List<Income> list) {
        this.context = context;
        this.list = list;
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
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_income_detail_list, null);
            holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
            holder.tv_balance = (TextView) convertView.findViewById(R.id.tv_balance);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        Income income = list.get(position);
        holder.tv_type.setText(income.getTypeName());
        // The amount is concatenated as returned, so 12.5 shows as "12.5元"; no sign or rounding is
        // added here.
        holder.tv_money.setText(income.getMoneys() + "元");
        holder.tv_balance.setText("余额：" + income.getBalance() + "元");
        // Unlike the evaluation adapters, create_time is not passed through Tools.
        holder.tv_date.setText(income.getCreate_time());
        return convertView;
    }

    class ViewHolder{
        TextView tv_type;       // 类型
        TextView tv_money;      // 金额
        TextView tv_balance;    // 余额
        TextView tv_date;       // 时间
    }
}
