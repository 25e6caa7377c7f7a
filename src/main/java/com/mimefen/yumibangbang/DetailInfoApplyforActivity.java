/*
 * Shows one application's detail (publisher profile, content, images and credibility stars) and
 * offers follow, booking, chat, dial, map, level and comment actions. onCreate reads the logged-in
 * user id from the "user" preferences and the application id from the intent. init then binds the
 * views and either requests the detail or shows "暂无信息", and initPop builds the booking popup.
 * getApplyforInfo stores the publisher's user_id, im, tel and coordinates in fields that the click
 * handlers read later, so those actions only have real values once the response has arrived.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.ImageGridViewAdapter;
import com.mimefen.yumibangbang.hxchat.ChatActivity;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请页面详情页面
 */
public class DetailInfoApplyforActivity extends Activity implements View.OnClickListener {
	private ImageView back,guanzhu,goutong,hezuo,call;
	private RelativeLayout rl_level,rl_address,rl_good;
	private TextView title,create_time,content,nickname,address_info,tel,tv_tip,tv_eval,tv_deal;//详情页
	private LinearLayout ll_level;//详情页
	private MyGridView gv_apply;
	private ImageView iv_userImg,user_sex;//个人详情页的图片
	private boolean isChecked = true;
	private String id,nickname1,tel1,latitude;
	public String longitude;
	private String im;
	/**
	 * Chooses which intent key carries the application id.
	 */
	private int flag;
	
	private SharedPreferences sharedPreferences;
	/**
	 * userId is the logged-in user from preferences (-1 if absent); user_id is the publisher of
	 * the shown application, set from the response and 0 until then.
	 */
	private int userId,user_id;
	private ScrollView scrollview;
	
	private View parentView;
	/**
	 * Built once in initPop and shown again each time the 合作 button is tapped.
	 */
	private PopupWindow pop_select = null;//请选择你要发布什么

	private LinearLayout ll_popup_select;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		parentView = getLayoutInflater().inflate(R.layout.activity_applyfor_detail_info, null);
		setContentView(parentView);
		if(sharedPreferences == null){
			sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
		}
		userId = sharedPreferences.getInt("userid", -1);
		
		// A flag of 1 means the caller put the id under "apply_id"; any other value, including the
		// -1 default, reads "id".
		this.flag = getIntent().getIntExtra("flag", -1);
		
		if(flag == 1){
			this.id = getIntent().getStringExtra("apply_id");
		}else {
			this.id = getIntent().getStringExtra("id");
		}

		init();
		initPop();
	}

	// 请选择你要预订申请还是预订需求呢？
	private void initPop() {
		pop_select = new PopupWindow(this);
		View pop = getLayoutInflater().inflate(R.layout.item_popupwindows_select, null);
		ll_popup_select = (LinearLayout) pop.findViewById(R.id.ll_popup);
	
		pop_select.setWidth(LayoutParams.MATCH_PARENT);
		pop_select.setHeight(LayoutParams.WRAP_CONTENT);
		// A non-null background lets the popup react to touches outside it, which
		// setOutsideTouchable relies on.
		pop_select.setBackgroundDrawable(new BitmapDrawable());
		pop_select.setFocusable(true);
		pop_select.setOutsideTouchable(true);
		pop_select.setContentView(pop);
	
		// parent is the popup's root layout, so a tap anywhere on it outside the buttons closes
		// the popup.
		RelativeLayout parent = (RelativeLayout) pop.findViewById(R.id.parent);
		Button btn_new = (Button) pop.findViewById(R.id.btn_new);
		Button btn_old = (Button) pop.findViewById(R.id.btn_old);
		Button btn_cancel = (Button) pop.findViewById(R.id.btn_cancel);
		//点击外部区域关闭
		parent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop_select.dismiss();
				// Stops the slide-in animation that onClick started on ll_popup_select before
				// showing the popup.
				ll_popup_select.clearAnimation();
			}
		});
		//预约需求
		btn_new.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DetailInfoApplyforActivity.this, DemandListActivity.class);
				// Passes the publisher's id, which DemandListActivity forwards as apply_user_id to
				// the next screen.
				intent.putExtra("apply_user_id", user_id);
				startActivity(intent);
				pop_select.dismiss();
				ll_popup_select.clearAnimation();
			}
		});
		//预约申请
		btn_old.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(DetailInfoApplyforActivity.this, HashbeenPublishActivity.class);
				intent.putExtra("apply_user_id", user_id);
				startActivity(intent);
				pop_select.dismiss();
				ll_popup_select.clearAnimation();
			}
		});
		//取消
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				pop_select.dismiss();
				ll_popup_select.clearAnimation();
			}
		});

	}
	private void init() {
		tv_tip = (TextView)findViewById(R.id.tv_tip);
		scrollview = (ScrollView)findViewById(R.id.scrollview);
		back = (ImageView)findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		iv_userImg = (ImageView)findViewById(R.id.iv_userImg);
		title = (TextView)findViewById(R.id.title);
		create_time = (TextView)findViewById(R.id.create_time);
		content = (TextView)findViewById(R.id.content);
		tel = (TextView)findViewById(R.id.phone);
		nickname = (TextView)findViewById(R.id.nickname);
		address_info = (TextView)findViewById(R.id.address_info);
		tv_eval = (TextView)findViewById(R.id.comment);
		tv_deal = (TextView)findViewById(R.id.num);
		guanzhu = (ImageView)findViewById(R.id.guanzhu);
		guanzhu.setOnClickListener(this);
		hezuo = (ImageView)findViewById(R.id.hezuo);
		hezuo.setOnClickListener(this);
		goutong = (ImageView)findViewById(R.id.goutong);
		goutong.setOnClickListener(this);
		call = (ImageView)findViewById(R.id.tel);
		call.setOnClickListener(this);
		
		rl_level = (RelativeLayout)findViewById(R.id.rl_level);
		rl_level.setOnClickListener(this);
		rl_address=(RelativeLayout)findViewById(R.id.rl_address);
		rl_address.setOnClickListener(this);
		rl_good=(RelativeLayout)findViewById(R.id.rl_good);
		rl_good.setOnClickListener(this);
		ll_level = (LinearLayout)findViewById(R.id.ll_level);
		gv_apply = (MyGridView)findViewById(R.id.gv_apply);
		user_sex = (ImageView)findViewById(R.id.user_sex);
		// The id is rejected when it is null, the literal text "null" or empty; in that case no
		// request is made and the tip replaces the scroll content.
		if(id != null && !id.equals("null") && !id.isEmpty()){
			getApplyforInfo();
		}else{
			scrollview.setVisibility(View.GONE);
			tv_tip.setVisibility(View.VISIBLE);
			tv_tip.setText("暂无信息");
		}
	}
	
	public void getApplyforInfo(){
		RequestParams params = new RequestParams();
		params.put("code", "apply_info");
		params.put("id", id);
		params.put("user_id",userId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch(response.getInt("status")){
					case 100:
						scrollview.setVisibility(View.VISIBLE);
						tv_tip.setVisibility(View.GONE);
						response.getString("message");
						
						String result = response.getString("result");
						
						JSONObject object = new JSONObject(result);
						object.getInt("id");
						// Kept in a field for the later follow, booking, level and comment
						// actions.
						user_id = object.getInt("user_id");
						String title1 = object.getString("title");
						
						String icon = object.getString("icon");	// 头像
						String create_time1 = Tools.getTimeStr(object.getString("create_time"));
						String content1 = object.getString("content");
						nickname1 = object.getString("nickname");
						String ide_count = object.getString("ide_count");
						String eval = object.getString("eval");
						String deal = object.getString("deal");
						String focus = object.getString("focus");
						object.getString("is_coo");
							
						
						String images = object.getString("images");
						String address = object.getString("address");
						
						tel1 = object.getString("tel");
						longitude = object.getString("longitude");
						latitude = object.getString("latitude");
						im = object.getString("im");
						int sex = object.getInt("sex");
						// A sex value of 1 shows the girl icon; any other value, including 0,
						// shows the boy icon.
						if( sex == 1){
							user_sex.setImageResource(R.drawable.girl);
						}else{
							user_sex.setImageResource(R.drawable.boy);
						}

						ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl()+icon, iv_userImg, OptionsUtil.getOptions("userImg_f"));	// 设置用户头像
						title.setText(title1);
						create_time.setText(create_time1);
						content.setText(content1);
						if (!StringUtils.isEmpty(nickname1)) {
							nickname.setText(nickname1);
						} else {
							nickname.setText("昵称(无)");
						}
						tv_deal.setText(deal);
						tv_eval.setText(eval);
						address_info.setText(address);
						// ide_count is the star count, so "3" adds three star images; the text
						// "null" skips the call and leaves ll_level as it was.
						if(!ide_count.equals("null")){
							setViewPagerIndicator(Integer.parseInt(ide_count));
						}
						
						
						// A tel of "null" or empty shows "无" in place of the number.
						if(!tel1.equals("null") && !tel1.isEmpty() ){
							tel.setText(tel1);
						} else {
							tel.setText("无");
						}
						
						// A focus value above 0 puts the button in the same state that addFocus
						// sets on success: the concern_normal background and no more clicks.
						if(Integer.parseInt(focus) > 0) {	// 已经关注，不能在关注
							guanzhu.setBackgroundResource(R.drawable.concern_normal);
							guanzhu.setClickable(false);
						}
						
						if(StringUtils.isNoEmpty(images)){
							// Tools.stringAnalytical is given the "|" separator and returns the
							// image array that the grid adapter shows.
							String[] image = Tools.stringAnalytical(images, "|");
							ImageGridViewAdapter adapter = new ImageGridViewAdapter(DetailInfoApplyforActivity.this, image);
							gv_apply.setAdapter(adapter);
							scrollview.smoothScrollTo(10,10);
						}
						break;
					// Status 101 hides the detail and shows the tip; any other status leaves the
					// views unchanged.
					case 101:
						scrollview.setVisibility(View.GONE);
						tv_tip.setVisibility(View.VISIBLE);
						tv_tip.setText("暂无信息");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 添加关注
	private void addFocus() {
		RequestParams params = new RequestParams();
		params.put("code", "add_focus");
		// user_id is the follower (the logged-in user) and fid is the publisher being followed;
		// fid is still 0 if the detail has not loaded.
		params.put("user_id",userId);
		params.put("fid", user_id);

		
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch(response.getInt("status")){
					case 100:
						response.getString("message");
						ToastUtil.toast(DetailInfoApplyforActivity.this, response.getString("message"));
						guanzhu.setBackgroundResource(R.drawable.concern_normal);
						guanzhu.setClickable(false);
						break;
					case 101:
						ToastUtil.toast(DetailInfoApplyforActivity.this, response.getString("message"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	// 可信程度---星
	private void setViewPagerIndicator(int m) {
		// Clearing first makes a repeated call replace the stars rather than add to them; the loop
		// runs from 1 to m inclusive, so it adds m stars, and none when m is 0 or negative.
		ll_level.removeAllViews();
		for (int j = 1; j <= m; j++) {
			ImageView imageView = new ImageView(this);
			imageView.setImageResource(R.drawable.star);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER;
			params.rightMargin = 20;
			imageView.setLayoutParams(params);
			ll_level.addView(imageView);
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch(v.getId()){
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.guanzhu:
			addFocus();
		 	break;
		case R.id.hezuo:
			// 不能预约自己
			if(user_id==userId){
				ToastUtil.toast(this, "自己不能预约自己哦");
			} else {
				ll_popup_select.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				pop_select.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
			}
			break;
		case R.id.goutong:
			intent = new Intent(this, ChatActivity.class);
			// The chat screen receives the im value from the response as "userId", not the numeric
			// user_id.
			intent.putExtra("userId", im);
			intent.putExtra("nickname", nickname1);
			startActivity(intent);
			break;
		case R.id.tel:
			// ACTION_DIAL only opens the dialer with the number filled in, so no call is placed
			// from here.
			intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+tel1));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		break;
		case R.id.rl_address:
			intent = new Intent(this, AddressActivity.class);
			// Both coordinates are passed as the raw strings from the response.
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
			break;
		case R.id.rl_level:
			intent = new Intent(this, AuthenticationLevelActivity.class);
			// The level and comment screens both receive the publisher's user_id, not the
			// logged-in user's.
			intent.putExtra("user_id", user_id);
			startActivity(intent);
			break;
		case R.id.rl_good:
			intent = new Intent(this, ApplyforCommentActivity.class);
			intent.putExtra("user_id", user_id);
			startActivity(intent);
			break;

		}
	}
	
}
