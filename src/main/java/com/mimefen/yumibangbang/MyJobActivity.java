/*
 * Shows one user's job-seeking skill entry: its title, date, contact, address, description and up
 * to three images. By default the user id comes from the "user" preferences. When the screen is
 * started with flag 1, the id comes from the intent instead, the edit button is hidden and the
 * title changes. The edit button opens MyJobEditActivity with the values currently shown. A
 * broadcast receiver, registered in onCreate and removed in onDestroy, reloads the entry when the
 * update action arrives.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 我的求职-我的技能
 */
public class MyJobActivity extends Activity 
{
	private SharedPreferences sharedPreferences;
	private int userId;
	private TextView tv_title,tv_content,tv_date,tv_contact,tv_description,tv_address;
	private TextView tv_tip;
	/**
	 * Three fixed image slots; an image path is shown in the slot with the same index.
	 */
	private ImageView [] imageView=new ImageView[3];
	private String address;private String images;
	private LinearLayout ll_info;
	private Button btn_edit;
	private int flag;//标志我的求职页面

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and not rethrown.
		try {
			setContentView(R.layout.activity_my_job);
			if(sharedPreferences==null){
				sharedPreferences=this.getSharedPreferences("user", Context.MODE_PRIVATE);
			}
			userId=sharedPreferences.getInt("userid", -1);
			// The value is -1 when the extra is absent. Only 1 changes the behaviour.
			flag=getIntent().getIntExtra("flag", -1);
			if (flag==1) {
				// This replaces the stored id, so the request below asks for the passed user.
				userId=getIntent().getIntExtra("user_id", -1);
			}
			setViews();
			addListener();
			registerBoradcastReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	private void setViews() 
	{
		tv_tip=(TextView) findViewById(R.id.tv_tip);
		tv_title=(TextView) findViewById(R.id.tv_title);
		ll_info=(LinearLayout) findViewById(R.id.ll_info);
		btn_edit=(Button) findViewById(R.id.btn_edit);
		
		tv_content=(TextView) findViewById(R.id.tv_content);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_contact=(TextView) findViewById(R.id.tv_contact);
		tv_description=(TextView) findViewById(R.id.tv_description);
		tv_address=(TextView) findViewById(R.id.tv_address);
		
		imageView[0]=(ImageView) findViewById(R.id.imageView1);
		imageView[1]=(ImageView) findViewById(R.id.imageView2);
		imageView[2]=(ImageView) findViewById(R.id.imageView3);
		if (flag==1) {
			btn_edit.setVisibility(View.GONE);
			tv_title.setText("求职技能");
		}
		getMyApply();
	}

	private void getMyApply() 
	{
		RequestParams params=new RequestParams();
		params.put("code", "my_apply");
		params.put("user_id", userId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						tv_tip.setVisibility(View.GONE);
						ll_info.setVisibility(View.VISIBLE);
						String result=response.getString("result");
						// The result value is a JSON object held as a string, so it is parsed
						// again. A missing key throws and is caught below.
						JSONObject object=new JSONObject(result);
						String title=object.getString("title");
						String tel=object.getString("tel");
						String content=object.getString("content");
						String time=object.getString("create_time");
						// The raw create_time is passed through Tools.getDateStr before it is
						// displayed.
						String create_time=Tools.getDateStr(time);
						
						// images and address are kept in fields because onClick forwards them as
						// they are. The other values are read back from the text views.
						images=object.getString("images");
						address=object.getString("address");
						tv_content.setText(title);
						tv_date.setText(create_time);
						tv_contact.setText(tel);
						tv_address.setText(address);
						tv_description.setText(content);
						
						// A reload with fewer images leaves no earlier picture behind.
						for (ImageView view : imageView) {
							view.setImageDrawable(null);
						}
						if (!StringUtils.isEmpty(images)) {
							// The images string is split with "|" by Tools.stringAnalytical. Each
							// part is appended to HttpUtil.getImageUrl() and loaded with the
							// "applyfor_mr" options.
							String [] icons=Tools.stringAnalytical(images, "|");
							for (int j = 0; j < icons.length; j++) {
								ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + icons[j], imageView[j], OptionsUtil.getOptions("applyfor_mr"));
							}
						}
						
						break;
						// Status 101 hides the info block and shows the tip instead.
						case 101:
							tv_tip.setVisibility(View.VISIBLE);
							ll_info.setVisibility(View.GONE);
							tv_tip.setText("暂无信息");
							break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void addListener() 
	{
		
	}
	
	public void onClick(View view)
	{
		switch (view.getId()) 
		{
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.btn_edit:
			//点击跳转编辑我的求职页面
			Intent intent=new Intent(this,MyJobEditActivity.class);
			intent.putExtra("flag", 1);//编辑求职技能
			// The text fields are read from what is on screen. Until a load succeeds, they hold
			// the layout's text, and images and address are null.
			intent.putExtra("title", tv_content.getText().toString());
			intent.putExtra("tel", tv_contact.getText().toString());
			intent.putExtra("content", tv_description.getText().toString());
			intent.putExtra("images", images);
			intent.putExtra("address", address);
			
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Other actions are ignored. A matching action repeats the same request, with the same user
	 * id, so the views refresh after an edit.
	 */
	private BroadcastReceiver mBroadcastReceiver=new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
				String action=intent.getAction();
				if (action.equals("update_applyfor.broadcast.action")) {
					getMyApply();
				}
		}
	};
	
	
	/**
	 * 注册接受更新求职列表信息
	 */
	private void registerBoradcastReceiver(){
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("update_applyfor.broadcast.action");
		
		//注册广播      
	    registerReceiver(mBroadcastReceiver, myIntentFilter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registerReceiver call in onCreate, so the receiver does not outlive
		// the screen.
		unregisterReceiver(mBroadcastReceiver);
	}
	
}
