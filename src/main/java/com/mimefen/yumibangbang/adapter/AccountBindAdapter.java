/*
 * Fills a list of account-binding rows from AccountBind items: each row's logo and label come from
 * the item's type, and its bind-state text comes from its status. getView reuses recycled rows
 * through a ViewHolder kept in the view's tag, so findViewById runs only when a row is first
 * inflated.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.AccountBind;

import java.util.List;

public class AccountBindAdapter extends BaseAdapter{
    private Context context;
    private List<AccountBind> list;

    public AccountBindAdapter(Context context, List<AccountBind> list) {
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
        // Row ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.listview_account_bind_item, null);
            holder.iv_account_logo = (ImageView) convertView.findViewById(R.id.iv_account_logo);
            holder.tv_account_name = (TextView) convertView.findViewById(R.id.tv_account_name);
            holder.tv_isBind = (TextView) convertView.findViewById(R.id.tv_isBind);

            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // Types 1, 2 and 3 are the three account kinds; any other value matches no case and leaves
        // the logo and name as the reused row last set them, or as inflated for a new row.
        switch (list.get(position).getType()) {
            case 1:
                holder.iv_account_logo.setImageResource(R.drawable.set_bd1_pic0);
                holder.tv_account_name.setText("Q Q 账号");
                break;
            case 2:
                holder.iv_account_logo.setImageResource(R.drawable.set_bd1_pic1);
                holder.tv_account_name.setText("微信账号");
                break;
            case 3:
                holder.iv_account_logo.setImageResource(R.drawable.set_bd1_pic4);
                holder.tv_account_name.setText("手机账号");
                break;
        }

        // Only status 1 counts as bound and shows the unbind action in grey; any other value,
        // including 0, shows the orange not-bound text. Both branches set the colour because a
        // recycled row may still carry the other state's colour.
        if(list.get(position).getStatus() == 1){ // 已绑定
            holder.tv_isBind.setTextColor(Color.parseColor("#666666"));
            holder.tv_isBind.setText("解绑");
        }else{  // 未绑定
            holder.tv_isBind.setTextColor(Color.parseColor("#FF8C0F"));
            holder.tv_isBind.setText("未绑定");
        }
        return convertView;
    }

    class ViewHolder{
        ImageView iv_account_logo;      // 账户logo
        TextView tv_account_name;       // 账户名
        TextView tv_isBind;             // 是否绑定
    }
}
