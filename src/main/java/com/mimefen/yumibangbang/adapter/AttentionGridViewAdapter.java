/*
 * Binds followed users to grid cells showing a name and avatar, with two actions per cell. Tapping
 * the avatar opens DetailInfoApplyforActivity with flag 1 and the item's apply id. Tapping cancel
 * posts a del_focus request with the item's id, and on status 100 sends Sign.UPDATE_MYFOCUS
 * through the static handler. The adapter never edits its own list, so the refresh after a cancel
 * depends on whatever handles that message.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.mimefen.yumibangbang.DetailInfoApplyforActivity;
import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.bean.MyAttention;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.Sign;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionGridViewAdapter extends BaseAdapter{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<MyAttention> list;
	/**
	 * Public, static and not final: one field shared by every instance, which other code may
	 * reassign. The cancel path posts to whatever it holds at that moment.
	 */
	public static Handler handler = new Handler();
	public class ViewHolder {
		ImageCircleView iv_userImg;
		TextView tv_userName;
        Button btn_cancel;
	}
	
	public AttentionGridViewAdapter(Context con, List<MyAttention> list){
		this.mContext = con;
		this.list = list;
		mInflater = LayoutInflater.from(con);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null and id 0 for every cell; the click handlers read the list directly by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if(convertView == null){
			vHolder = new ViewHolder();
			convertView  = mInflater.inflate(R.layout.item_attention_gridview, null);
			vHolder.iv_userImg = (ImageCircleView) convertView.findViewById(R.id.iv_userImg);
			vHolder.tv_userName = (TextView) convertView.findViewById(R.id.tv_userName);
            vHolder.btn_cancel = (Button) convertView.findViewById(R.id.btn_cancel);
			convertView.setTag(vHolder);
		}else{
			vHolder = (ViewHolder) convertView.getTag();
		}
		
		vHolder.tv_userName.setText(list.get(position).getNickname());
		String icon = list.get(position).getIcon();
		// The icon is appended to the image host setting; a null icon becomes the text "null" in the
		// URL.
		ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl()+icon, vHolder.iv_userImg, OptionsUtil.getOptions("userImg"));
		// 用户头像
		vHolder.iv_userImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, DetailInfoApplyforActivity.class);
				intent.putExtra("flag", 1);
				// Sends the apply id here, while cancel sends the record's own id.
				intent.putExtra("apply_id", list.get(position).getApplyId());
				mContext.startActivity(intent);
			}
		});

        // 取消关注
        vHolder.btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RequestParams params = new RequestParams();
                params.put("code", "del_focus");
                params.put("id", list.get(position).getId());
                HttpUtil.post(params, new MyJsonHttpResponseHandler(mContext){
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        super.onSuccess(statusCode, headers, response);
                        try {
                            // Only 100 (success) and 101 (server error) show a toast; other
                            // statuses do nothing. A missing or non-numeric status throws
                            // JSONException, which is only printed.
                            switch (response.getInt("status")) {
                                case 100:
                                    ToastUtil.toast(mContext, "取消成功");
                                    // The cell stays visible until the handler of this message
                                    // reloads the data.
                                    handler.sendEmptyMessage(Sign.UPDATE_MYFOCUS);
                                    break;
                                case 101:
                                    ToastUtil.toast(mContext, "取消失败，服务器错误");
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
		return convertView;
	}
}
