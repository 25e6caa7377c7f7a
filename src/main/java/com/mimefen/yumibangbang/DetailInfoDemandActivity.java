/*
 * Shows one demand record fetched from the server by the id in the launching intent, and lets the
 * viewer act on it: follow its poster, claim it at a price after an authentication check, chat,
 * dial, open either address on a map, read comments, or edit it. onCreate reads the stored user id
 * and intent extras, binds views in init, starts the detail request, then registers a broadcast
 * receiver. The detail callback fills shared fields (fid, tel1, price1, coordinates, images, im)
 * that the click handlers and the edit screen later read. Until that response arrives, those
 * fields hold their defaults. The follow and claim requests disable their buttons on success, and
 * a matching broadcast triggers a fresh detail request.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mimefen.yumibangbang.adapter.ImageGridViewAdapter;
import com.mimefen.yumibangbang.bean.Authentication;
import com.mimefen.yumibangbang.hxchat.ChatActivity;
import com.mimefen.yumibangbang.utils.ActivityUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailInfoDemandActivity extends Activity implements OnClickListener
{
	private ImageView back, guanzhu, hezuo, goutong, call;
	private ImageView icon, user_sex;
	private RelativeLayout rl_tel, rl_address, rl_endAddress, rl_good;
	private TextView tel, title, advance, create_time, content,nickname;
	private TextView price, tv_eval,tv_start,start_address,end_address;
	private ScrollView sv;
	private Handler handler = new Handler();
	/**
	 * Raw strings kept from the detail response for the click handlers. im is passed to
	 * ChatActivity as the peer's userId, and images is a '|'-separated list of picture names.
	 */
	private String tel1, nickname1,images,im,price1,address,end_address1;
	private Button btn_mod;

	/**
	 * flag and id come from the launching intent, -1 when absent. fid is the poster's user id,
	 * compared with userId to refuse following or claiming one's own record. focus and is_coo
	 * above zero disable the guanzhu and hezuo buttons.
	 */
	private int flag, userId, id, fid, focus,is_coo,parent_id;
	/**
	 * Coordinates are kept as the server's strings and handed unchanged to AddressActivity.
	 */
	public String longitude,latitude,end_longitude,end_latitude;
	private SharedPreferences sharedPreferences;
	private MyGridView gv_demand;
	/**
	 * Only ever set to true, once any authentication entry has status 1. After that it stays true
	 * for this activity, and the status-101 branch of getIdelist relies on it.
	 */
	private boolean isAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Any exception during setup is only printed, so the activity stays open with whatever was
		// set up before the failure.
		try
		{
			setContentView(R.layout.activity_demand_detail_info);

			if (sharedPreferences == null)
			{
				sharedPreferences = getSharedPreferences("user",
						Context.MODE_PRIVATE);
			}
			// -1 when no user id is stored. This value is sent as user_id in every request below.
			userId = sharedPreferences.getInt("userid", -1);
			// flag 1 is one of the two conditions for showing btn_mod in the detail callback.
			flag = getIntent().getIntExtra("flag", -1);
			id = getIntent().getIntExtra("id", -1);
			// init must run first, because the detail callback writes straight into the bound
			// views.
			init();
			getDemandInfo();
			registerBoradcastReceiver();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Binds each view once. Every clickable view routes to onClick, which switches on the view id.
	 */
	private void init()
	{
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);

		guanzhu = (ImageView) findViewById(R.id.guanzhu);
		guanzhu.setOnClickListener(this);

		hezuo = (ImageView) findViewById(R.id.hezuo);
		hezuo.setOnClickListener(this);

		goutong = (ImageView) findViewById(R.id.goutong);// 沟通
		goutong.setOnClickListener(this);

		call = (ImageView) findViewById(R.id.tel);// 电话
		call.setOnClickListener(this);

		title = (TextView) findViewById(R.id.title);// 标题
		create_time = (TextView) findViewById(R.id.create_time);// 创建时间
		content = (TextView) findViewById(R.id.content1);// 内容

		tel = (TextView) findViewById(R.id.phone);// 电话
		rl_tel = (RelativeLayout) findViewById(R.id.rl_tel);// 电话

		nickname = (TextView) findViewById(R.id.nickname);
		price = (TextView) findViewById(R.id.money);// 价格
		advance = (TextView) findViewById(R.id.advance);
		tv_eval = (TextView) findViewById(R.id.eval);

		icon = (ImageView) findViewById(R.id.icon);// 头像

		tv_start = (TextView) findViewById(R.id.tv_start);// 起始地址名称
		start_address = (TextView) findViewById(R.id.start_address);// 起始地址名称
		end_address = (TextView) findViewById(R.id.end_address);// 终点地址名称
		rl_address = (RelativeLayout) findViewById(R.id.rl_address);// 跳转到起始地图
		rl_address.setOnClickListener(this);
		
		rl_endAddress=(RelativeLayout)findViewById(R.id.rl_endAddress);
		rl_endAddress.setOnClickListener(this);
		
		rl_good = (RelativeLayout) findViewById(R.id.rl_good);// 跳转到评论
		rl_good.setOnClickListener(this);
		gv_demand = (MyGridView) findViewById(R.id.gv_demand);// 图片
		btn_mod = (Button) findViewById(R.id.btn_mod);

		btn_mod.setOnClickListener(this);

		user_sex = (ImageView) findViewById(R.id.user_sex);

		sv = (ScrollView) findViewById(R.id.scrollView);
	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch (v.getId())
		{
		case R.id.image_overPriject:// 返回
			finish();
			break;

		case R.id.guanzhu:// 关注
			// fid is 0 until the detail response arrives, so this comparison uses that default if
			// tapped early.
			if (fid != userId)
			{
				addFocus();
			}
			else
			{
				ToastUtil.toast(this, "自己不能关注自己哦");
			}

			break;

		case R.id.hezuo:// 合作
			if (fid != userId)
			{
				// The claim path runs getIdelist, then dialogShow or tipDialogShow; dialogShow
				// then calls getRob.
				getIdelist();
			}
			else
			{
				ToastUtil.toast(this, "您不能抢自己的单哦");
			}

			break;

		case R.id.goutong:// 沟通
			intent = new Intent(this, ChatActivity.class);
			intent.putExtra("userId", im);
			intent.putExtra("nickname", nickname1);
			startActivity(intent);
			break;

		case R.id.tel:// 电话
			// The server returns the literal text "null" for a missing phone number, so both that
			// text and the empty string count as no number, as does no answer yet (tel1 still null).
			if (tel1 == null || tel1.equals("null") || tel1.isEmpty())
			{
				ToastUtil.toast(this, "抱歉！该用户没有留下他（她）的联系电话");
			}
			else
			{
				Intent dialIntent = new Intent(Intent.ACTION_DIAL,
						Uri.parse("tel:" + tel1));
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(dialIntent);
			}
			break;
		case R.id.rl_address://跳转到起始地图
			intent = new Intent(this, AddressActivity.class);// 地图
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
			break;

		case R.id.rl_good:// 查看评论
			intent=new Intent(this,DemandCommentActivity.class);
			// Passes the poster's id, so the comments shown are about that user.
			intent.putExtra("user_id", fid);
			startActivity(intent);

			break;

		case R.id.btn_mod:// 修改
			// btn_mod is only made visible by the detail callback. The edit screen is pre-filled
			// from the displayed texts plus the raw price, images and address strings. tel sends
			// the displayed text, which is the placeholder when no number was given.
			intent = new Intent(this, EditInfoActivity.class);
			intent.putExtra("flag", 1);
			intent.putExtra("id", id);
			intent.putExtra("parent_id", parent_id);
			intent.putExtra("title", title.getText().toString());
			intent.putExtra("content", content.getText().toString());
			intent.putExtra("tel", tel.getText().toString());
			intent.putExtra("price", price1);
			intent.putExtra("images", images);
			intent.putExtra("address", address);
			intent.putExtra("end_address", end_address1);
			startActivity(intent);
			break;
		case R.id.rl_endAddress://跳转到终点地图
			// This row is hidden when the record has no end address, so this branch only runs for
			// two-address records.
			intent = new Intent(this, AddressActivity.class);// 地图
			intent.putExtra("latitude", end_latitude);
			intent.putExtra("longitude", end_longitude);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Price dialog pre-filled with price1. Submit sends the trimmed text to getRob and closes the
	 * dialog at once, so the outcome appears later only as a toast. Cancel restores hezuo's normal
	 * drawable.
	 */
	private void dialogShow()
	{
		View layout = getLayoutInflater().inflate(R.layout.activity_dialog,
				null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(layout)
				.show();
		final EditText editText = (EditText) layout.findViewById(R.id.et);
		Button submit = (Button) layout.findViewById(R.id.btn_sure);
		Button btn_cancel = (Button) layout.findViewById(R.id.btn_cancel);
		editText.setText(price1);

		submit.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				String comment = editText.getText().toString().trim();
				// The trimmed text is checked, and the trimmed value is what gets sent.
				if (comment.isEmpty())
				{
					ToastUtil.toast(DetailInfoDemandActivity.this, "您还没有填写内容");
				}
				else
				{
					String moneys = editText.getText().toString().trim();
					getRob(moneys);
					dialog.dismiss();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Resets hezuo's background to R.drawable.cooperation before closing.
				hezuo.setBackgroundResource(R.drawable.cooperation);
				dialog.dismiss();
			}
		});

	}

	// 获取项目详情信息
	public void getDemandInfo()
	{
		// Asks for the record by id along with the viewer's userId. The callback is the only place
		// the shared detail fields are filled.
		RequestParams params = new RequestParams();
		params.put("code", "required_info");
		params.put("id", id);
		params.put("user_id", userId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					// 100 carries the record, 101 shows the server's message, and any other status
					// is ignored.
					int status = response.getInt("status");
					switch (status)
					{
					case 100:
						response.getString("message");
						// result holds JSON encoded as a string, so it is parsed a second time.
						String result = response.getString("result");
						JSONObject object = new JSONObject(
								result);
						parent_id=object.getInt("parent_id");
						fid = object.getInt("user_id");
						focus=object.getInt("focus");
						is_coo = object.getInt("is_coo");
						String icon1 = object.getString("icon");

						String title1 = object.getString("title");
						String create_time1 = object.getString("create_time");
						create_time1=Tools.getTimeStr(create_time1);
						
						String content1 = object.getString("content");
						tel1 = object.getString("tel");
						nickname1 = object.getString("nickname");// 昵称
						// The price is read as a double, so a server value of 50 becomes "50.0"
						// for display and for the claim dialog.
						price1 = String.valueOf(object.getDouble("price"));// 金额
						String advance1 = object.getString("advance");
						
						longitude=object.getString("longitude");
						latitude=object.getString("latitude");
						end_longitude=object.getString("end_longitude");
						end_latitude=object.getString("end_latitude");
						
						images=object.getString("images");//参考图
						im=object.getString("im");
						int status1=object.getInt("status");
						int sex=object.getInt("sex");
						address=object.getString("address");
						end_address1=object.getString("end_address");
						String eval=object.getString("eval");//评论
						// The edit button appears only when flag is 1 and the record status is
						// below 1. Otherwise its visibility is left as it was.
						if(flag==1)
						{
							if(status1<1)
							{
								btn_mod.setVisibility(View.VISIBLE);
							}
						}
						
						// sex 1 picks the girl drawable, and any other value picks the boy
						// drawable.
						if(sex==1)
						{
							user_sex.setImageResource(R.drawable.girl);
						}
						else
						{
							user_sex.setImageResource(R.drawable.boy);
						}

						// 设置头像
						ImageLoader.getInstance()
								.displayImage(
										HttpUtil.getImageUrl() + icon1, icon,
										OptionsUtil.getOptions("userImg_f"));
						title.setText(title1);
						create_time.setText(create_time1);
						content.setText(content1);
						nickname.setText(nickname1);
						price.setText(price1 + "元");
						advance.setText(advance1 + "元");
						tv_eval.setText(eval);

						if (tel1.equals("null") || tel1.isEmpty())
						{
							tel.setText("无");
						}
						else
						{
							tel.setText(tel1);
						}
						// No code here re-enables these buttons, so a refresh after the broadcast
						// cannot undo a disabled state.
						if (focus > 0)
						{
							guanzhu.setBackgroundResource(R.drawable.concern_normal);
							guanzhu.setClickable(false);
						}
						if(is_coo>0)
						{
							hezuo.setBackgroundResource(R.drawable.cooperation_normal);
							hezuo.setClickable(false);
						}
						// With no end address the screen switches to single-address mode. The end
						// row is hidden and the start row's label changes.
						if(StringUtils.isEmpty(end_address1))
						{
							rl_endAddress.setVisibility(View.GONE);
							tv_start.setText("详细地址：");
							start_address.setText(address);
						}
						else
						{
							rl_endAddress.setVisibility(View.VISIBLE);
							tv_start.setText("起始地址：");
							start_address.setText(address);
							end_address.setText(end_address1);
						}
						// For example, "a.jpg|b.jpg" is split on '|' into two names, giving a
						// two-cell grid.
						if (StringUtils.isNoEmpty(images))
						{
							String[] image = Tools.stringAnalytical(images, "|");
							ImageGridViewAdapter adapter = new ImageGridViewAdapter(
									DetailInfoDemandActivity.this, image);
							gv_demand.setAdapter(adapter);
							// Scrolls the page to (10, 10) after the grid adapter is set.
							sv.smoothScrollTo(10, 10);
						}

						break;
					case 101:
						ToastUtil.toast(DetailInfoDemandActivity.this,
								response.getString("message"));
						break;
					default:
						break;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// 抢单之前判断用户是否认证通过
	private void getIdelist()
	{
		// Requests the viewer's authentication entries before a claim is allowed.
		RequestParams params = new RequestParams();
		params.put("code", "ide_list");
		params.put("user_id", userId);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					int status = response.getInt("status");
					switch (status)
					{
					case 100:
						String result = response.getString("result");
						JSONArray array = new JSONArray(result);
						List<Authentication> userTrueList = JSONPaser.parseAuthenticationList(array);
						// Stops at the first entry with status 1, since one approved entry is
						// enough.
						for (int i = 0; i < userTrueList.size(); i++)
						{
							int statusId=userTrueList.get(i).getStatus();
							if(statusId == 1){
								isAuth = true;
								break;
							}
						}
						if (isAuth)
						{
							dialogShow();
						}
						else
						{
							tipDialogShow();
						}
						break;
					// No list is parsed for 101. The decision uses isAuth from an earlier call, so
					// on a first call it shows the tip dialog.
					case 101:
						if (isAuth)
						{
							dialogShow();
						} 
						else
						{
							tipDialogShow();
						}
						break;
					default:
						break;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Explains that claiming needs authentication. Confirm opens AuthenticationUpLoadActivity, and
	 * both buttons close the dialog. The dialog is built with create and shown only after its
	 * listeners are attached.
	 */
	protected void tipDialogShow() 
	{
		View view = View.inflate(this, R.layout.dialog_rob_tip, null);
		final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
		TextView tv_message=(TextView) view.findViewById(R.id.tv_message);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		Button btn_sure = (Button) view.findViewById(R.id.btn_sure);
		
		tv_message.setText("由于您还没有认证，所以不能进行抢单操作,请您先去个人中心-->认证管理中进行认证并通过后，再来抢单！");
		btn_cancel.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dialog.dismiss();
			}
		});
		btn_sure.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ActivityUtils.startAty(DetailInfoDemandActivity.this, AuthenticationUpLoadActivity.class);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	// 抢单
	private void getRob(String moneys)
	{
		// Sends the record id as required_id, and the entered amount as given, without numeric
		// checks here.
		RequestParams params = new RequestParams();
		params.put("code", "rob");
		params.put("required_id", id);
		params.put("moneys", moneys);
		params.put("user_id", userId);

		HttpUtil.post(params, new MyJsonHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					int status = response.getInt("status");
					switch (status)
					{
					// On success hezuo gets the same disabled look that is_coo above zero gives on
					// load.
					case 100:
						response.getString("message");
						ToastUtil.toast(DetailInfoDemandActivity.this, "订单已发送，请等候对方确认");
						hezuo.setBackgroundResource(R.drawable.cooperation_normal);
						hezuo.setClickable(false);
						break;
					case 101:
						ToastUtil.toast(DetailInfoDemandActivity.this,
								response.getString("message"));
						break;
					// 102 gets its own fixed toast instead of the server message.
					case 102:
						ToastUtil.toast(DetailInfoDemandActivity.this, "不好意思！对方已删除该需求");
						break;
					default:
						break;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}

	// 关注
	private void addFocus()
	{
		// Follows the poster, fid, on behalf of userId.
		RequestParams params = new RequestParams();
		params.put("code", "add_focus");
		params.put("user_id", userId);
		params.put("fid", fid);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this)
		{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response)
			{
				super.onSuccess(statusCode, headers, response);
				try
				{
					int status = response.getInt("status");
					switch (status)
					{
					case 100:
						response.getString("message");
						// Same disabled look as when focus is above zero on load.
						guanzhu.setBackgroundResource(R.drawable.concern_normal);
						guanzhu.setClickable(false);
						break;
					case 101:
						ToastUtil.toast(DetailInfoDemandActivity.this,
								response.getString("message"));
						break;
					default:
						break;
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		});
	}
	//注册相关广播
	private  void registerBoradcastReceiver()
	{
		// Only this one action is listened for. The receiver is unregistered in onDestroy.
		IntentFilter myIntentFilter1 = new IntentFilter();
		myIntentFilter1.addAction("pay_success.broadcast.action");
		registerReceiver(mBroadcastReceiver, myIntentFilter1);
	}
	/**
	 * On the payment-success action the whole detail is fetched again, so every view is redrawn
	 * from fresh data.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action=intent.getAction();
			if(action.equals("pay_success.broadcast.action"))
			{
				getDemandInfo();
			}
		}
	};

	@Override
	public void onDestroy() 
	{
		super.onDestroy();
		// Pairs with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);
	}
}
