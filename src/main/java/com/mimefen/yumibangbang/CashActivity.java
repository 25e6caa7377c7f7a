/*
 * Lets the user withdraw part of a balance to a bank card. The balance arrives as the "money"
 * intent extra, and the user id comes from the "user" preferences. The form collects an amount,
 * the holder's name, a card number, and a bank-plus-kind label picked in a bottom popup.
 * Submitting runs onClick's checks, then a pay-password dialog with six indicator dots, then
 * getUserInfo. getUserInfo fetches the stored profile and pay password, compares it with the typed
 * one, and calls cashMoney only on a match. A successful withdrawal opens MyActivity and closes
 * this screen.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.bean.Card;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.mimefen.yumibangbang.view.PickerView;
import com.mimefen.yumibangbang.view.PickerView.onSelectListener;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现界面
 */
public class CashActivity extends Activity {

	/**
	 * Root view used as the anchor when the card popup is shown at the bottom of the screen.
	 */
	private View parentView;// 根布局
	private View ll_popup_card;// 声明添加银行卡布局文件的view
	private PopupWindow pop_card = null;// 声明添加银行卡弹出框

	private PickerView pv_card, pv_type;
	private Button bt_sure_card, bt_cancel_card;
	private RelativeLayout parent_card;

	/**
	 * Bank half and card-kind half of the card label; the pickers update them, and the label shown
	 * is always cards followed by type.
	 */
	private String cards = "中国银行";
	private String type = "储蓄卡";
	/**
	 * Balance as a string; it is shown in the amount hint and parsed with Double.parseDouble in
	 * onClick to cap the amount.
	 */
	private String money;// 用户余额
	private String names;// 开户姓名

	/**
	 * moneys, names, numbers and type are captured from the form in onClick and are what cashMoney
	 * sends.
	 */
	private String moneys;//提现金额
	private String numbers;// 银行卡号
	/**
	 * Stays -1 when no "userid" is stored in the preferences.
	 */
	private int userId;//用户id
	private SharedPreferences sharedPreferences;
	/**
	 * Progress dialog created in setViews, shown while the withdrawal request runs and dismissed
	 * in cashMoney's callbacks.
	 */
	private CustomProgressDialog dialog = null;
	
	private EditText et_cash;
	private EditText et_name;
	private EditText et_cardNum;
	private Button btn_cash;
	
	private TextView tv_cardType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed and swallowed, which can leave the screen only
		// partly set up.
		try {

			parentView = getLayoutInflater().inflate(R.layout.activity_cash,
					null);
			setContentView(parentView);

			if (sharedPreferences == null) {
				sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
			}
			userId = sharedPreferences.getInt("userid", -1);
			// Must be read before setViews, because setViews puts the balance into the amount
			// hint.
			money = getIntent().getStringExtra("money");
			// setViews must run before addListener, because addListener attaches to tv_cardType.
			setViews();
			addListener();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 实例化控件
	 */
	private void setViews() {
		et_cash=(EditText)findViewById(R.id.et_cash);
		et_name=(EditText)findViewById(R.id.et_name);
		et_cardNum=(EditText)findViewById(R.id.et_cardNum);
		tv_cardType=(TextView)findViewById(R.id.tv_cardType);
		// For example, a balance of "50" gives the hint "当前余额50元".
		et_cash.setHint("当前余额"+money+"元");
		dialog = new CustomProgressDialog(this).createDialog(this);
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// Runs when the password dialog is confirmed and doubles as the password check, so
		// cashMoney is reached only through this callback.
		RequestParams rParams = new RequestParams();
		rParams.put("code", "userinfo");
		rParams.put("id", userId);
		HttpUtil.post(rParams, new MyJsonHttpResponseHandler(this) {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					int status = response.getInt("status");
					// Statuses other than 100 and 101 are ignored.
					switch (status) {
					case 100:// 获取成功
						String result = response.getString("result");
						JSONObject object = new JSONObject(result);
						object.getInt("id");
						// These locals shadow the fields, so the setText calls below only change
						// what is displayed; cashMoney still sends the values captured in onClick.
						String names = object.getString("names");
						String cards = object.getString("cards"); 
						String card_types = object.getString("card_type");
						String password = object.getString("pay_password");
						if(!StringUtils.isEmpty(names)){
							et_name.setText(names);
						}
						if(!StringUtils.isEmpty(cards)){
							et_cardNum.setText(cards);
						}
						if(!StringUtils.isEmpty(card_types)){
							tv_cardType.setText(card_types);
						}
						// input_password belongs to the most recently shown password dialog; that
						// dialog is dismissed as soon as this request starts, but the EditText
						// keeps its text.
						String payPassword = input_password.getText().toString()
								.trim();
						// This is an exact string comparison against the trimmed input.
						if (password.equals(payPassword)) {
							// This is the progress dialog field, not the password dialog.
							dialog.setMessage("正在支付");
							dialog.show();
							cashMoney();
						}else{
							ToastUtil.toast(CashActivity.this, "密码错误");
						}
						break;
					case 101:// 获取失败
						ToastUtil.toast(CashActivity.this, "获取用户信息失败，服务器错误");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}
	
	/**
	 * 初始化添加银行卡弹出框
	 */
	public void InitCard() {

		// A new popup and new pickers are built on every tap of the card label, so their starting
		// state comes from the label text and the cards and type fields.
		pop_card = new PopupWindow(this);

		View view = getLayoutInflater().inflate(
				R.layout.item_popupwindows_card, null);
		ll_popup_card = (LinearLayout) view.findViewById(R.id.ll_popup_card);

		pop_card.setWidth(LayoutParams.MATCH_PARENT);
		pop_card.setHeight(LayoutParams.WRAP_CONTENT);
		// With focusable and outside-touchable set, the background drawable lets a tap outside the
		// popup close it.
		pop_card.setBackgroundDrawable(new BitmapDrawable());
		pop_card.setFocusable(true);
		pop_card.setOutsideTouchable(true);
		pop_card.setContentView(view);

		parent_card = (RelativeLayout) view.findViewById(R.id.parent);

		pv_card = (PickerView) view.findViewById(R.id.pv_card);
		pv_type = (PickerView) view.findViewById(R.id.pv_type);

		bt_sure_card = (Button) view.findViewById(R.id.item_popupwindows_sure);
		bt_cancel_card = (Button) view
				.findViewById(R.id.item_popupwindows_cancel);

		List<String> list = Card.getcards();
		List<String> types = Card.getTypes();

		pv_card.setData(list);
		pv_type.setData(types);
		// 已选卡类型的后三个字是卡种，前面是银行名
		String card=tv_cardType.getText().toString().trim();
		// For example, "中国银行储蓄卡" (7 characters) splits into cards "中国银行" and type "储蓄卡".
		if(!StringUtils.isEmpty(card)){
			cards=card.substring(0,card.length()-3);
			type=card.substring(card.length()-3);
		}
      
		// Preselects the wheels to match the current label, or the defaults when the label is
		// empty.
		pv_card.setSelected(cards);
		pv_type.setSelected(type);

		pv_card.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				// Each picker updates only its own half and rewrites the label from both halves,
				// so the label follows the wheels before confirm; cancelling does not undo this.
				cards = text;
				tv_cardType.setText(cards + type);
				pv_card.setSelected(text);

			}
		});
		pv_type.setOnSelectListener(new onSelectListener() {

			@Override
			public void onSelect(String text) {
				type = text;
				tv_cardType.setText(cards + type);
				pv_type.setSelected(text);

			}
		});
		// Tapping the popup's root layout closes it in the same way as cancel.
		parent_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_card.dismiss();
				ll_popup_card.clearAnimation();
			}
		});
		bt_sure_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirm rewrites the label from both halves and closes the popup.
				tv_cardType.setText(cards + type);
				pop_card.dismiss();
				ll_popup_card.clearAnimation();
			}
		});
		bt_cancel_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_card.dismiss();
				ll_popup_card.clearAnimation();
			}
		});
	}
	
	
	/**
	 * 添加监听器
	 */
	private void addListener() {
		tv_cardType.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// InitCard must run first, because it creates the ll_popup_card and pop_card used
				// on the next two lines.
				InitCard();
				ll_popup_card.startAnimation(AnimationUtils.loadAnimation(
						CashActivity.this, R.anim.activity_translate_in));
				pop_card.showAtLocation(parentView, Gravity.BOTTOM, 0,
						0);
			}
		});		
	}
	
	/**
	 * The class implements no click interface; this method handles the back image and the cash
	 * button by view id and ignores any other id.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.btn_cash:
			moneys=et_cash.getText().toString().trim();
			names=et_name.getText().toString().trim();
			// type is overwritten with the whole label, for example "中国银行储蓄卡", and that whole
			// label is what cashMoney sends as "type".
			type=tv_cardType.getText().toString().trim();
			numbers=et_cardNum.getText().toString().trim();
			// The checks run in order; the first one that fails shows a toast and stops the
			// submission.
			if(StringUtils.isEmpty(moneys)){
				ToastUtil.toast(CashActivity.this, "您还没有输入提现金额");
			}else if(StringUtils.isEmpty(names)){
				ToastUtil.toast(CashActivity.this, "您还没有输入姓名");
			}else if(StringUtils.isEmpty(type)){
				ToastUtil.toast(CashActivity.this, "您还没有选择银行");
			}else if(StringUtils.isEmpty(numbers)){
				ToastUtil.toast(CashActivity.this, "您还输入卡号");
			}else if(!TextUtils.isDigitsOnly(moneys)){
				ToastUtil.toast(CashActivity.this, "提现金额只能是数字");
			}else if(Double.parseDouble(moneys)<1){
				ToastUtil.toast(CashActivity.this, "提现金额不得少于1元");
			}else if(Double.parseDouble(moneys)> Double.parseDouble(money)){
				ToastUtil.toast(CashActivity.this, "您的余额不足!请重新输入");
			}else{
				payBalancePassWord();//输入支付密码
			}
			
			break;
		}
	}
	
	
	
	/**
	 * 用户提现
	 */
	private void cashMoney() {
		// Sends the form values captured in onClick; this runs only after getUserInfo has found a
		// password match.
		RequestParams rParams = new RequestParams();
		rParams.put("code", "cash");
		rParams.put("user_id", userId);
		rParams.put("moneys", moneys);
		rParams.put("names", names);
		rParams.put("type", type);
		rParams.put("numbers", numbers);

		HttpUtil.post(rParams, new MyJsonHttpResponseHandler(this) {
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				// The progress dialog is dismissed on success and on failure alike.
				dialog.dismiss();
				try {
					int status = response.getInt("status");
					switch (status) {
					case 100:// 提现申请成功
						ToastUtil.toast(CashActivity.this, "提交申请成功，预计3到5个工作日内到账，请注意查收！");
						// On status 100, this opens MyActivity and finishes this screen; on status
						// 101, the form stays open so the user can try again.
						Intent intent = new Intent();
						intent.setClass(CashActivity.this,MyActivity.class);
						startActivity(intent);
						finish();
						break;
					case 101:// 提现失败
						ToastUtil.toast(CashActivity.this, "提现失败，服务器错误");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				dialog.dismiss();
				super.onFailure(statusCode, headers, throwable, errorResponse);
			}
		});

	}
	
	
	/**
	 * Reassigned each time the password dialog is built, so these always point at the latest
	 * dialog's views.
	 */
	private EditText input_password;
	private ImageView iv1, iv2, iv3, iv4, iv5, iv6;

	/**
	 * 输入支付密码
	 */
	private void payBalancePassWord() {
		// This local dialog shadows the progress dialog field, so inside this method "dialog"
		// means the password AlertDialog.
		View view = View.inflate(CashActivity.this, R.layout.dialog_cash, null);
		final AlertDialog dialog = new AlertDialog.Builder(CashActivity.this).setView(view).create();
		Button btn_cancel = (Button) view.findViewById(R.id.gavebtn);
		Button btn_sure = (Button) view.findViewById(R.id.clickbtn);
		input_password = (EditText) view.findViewById(R.id.et_password);

		iv1 = (ImageView) view.findViewById(R.id.iv1);
		iv2 = (ImageView) view.findViewById(R.id.iv2);
		iv3 = (ImageView) view.findViewById(R.id.iv3);
		iv4 = (ImageView) view.findViewById(R.id.iv4);
		iv5 = (ImageView) view.findViewById(R.id.iv5);
		iv6 = (ImageView) view.findViewById(R.id.iv6);

		input_password.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The first N indicators are marked checked and the rest unchecked, where N is the
				// current length; for example, 3 characters check iv1 to iv3. A length above 6
				// matches no case, so the dots stay as they were.
				int s1 = input_password.getText().length();
				switch (s1) {
				case 0:
					iv1.setBackgroundResource(R.drawable.image_not_check);
					iv2.setBackgroundResource(R.drawable.image_not_check);
					iv3.setBackgroundResource(R.drawable.image_not_check);
					iv4.setBackgroundResource(R.drawable.image_not_check);
					iv5.setBackgroundResource(R.drawable.image_not_check);
					iv6.setBackgroundResource(R.drawable.image_not_check);
					break;
				case 1:
					iv1.setBackgroundResource(R.drawable.image_check);
					iv2.setBackgroundResource(R.drawable.image_not_check);
					iv3.setBackgroundResource(R.drawable.image_not_check);
					iv4.setBackgroundResource(R.drawable.image_not_check);
					iv5.setBackgroundResource(R.drawable.image_not_check);
					iv6.setBackgroundResource(R.drawable.image_not_check);
					break;
				case 2:
					iv1.setBackgroundResource(R.drawable.image_check);
					iv2.setBackgroundResource(R.drawable.image_check);
					iv3.setBackgroundResource(R.drawable.image_not_check);
					iv4.setBackgroundResource(R.drawable.image_not_check);
					iv5.setBackgroundResource(R.drawable.image_not_check);
					iv6.setBackgroundResource(R.drawable.image_not_check);
					break;
				case 3:
					iv1.setBackgroundResource(R.drawable.image_check);
					iv2.setBackgroundResource(R.drawable.image_check);
					iv3.setBackgroundResource(R.drawable.image_check);
					iv4.setBackgroundResource(R.drawable.image_not_check);
					iv5.setBackgroundResource(R.drawable.image_not_check);
					iv6.setBackgroundResource(R.drawable.image_not_check);
					break;
				case 4:
					iv1.setBackgroundResource(R.drawable.image_check);
					iv2.setBackgroundResource(R.drawable.image_check);
					iv3.setBackgroundResource(R.drawable.image_check);
					iv4.setBackgroundResource(R.drawable.image_check);
					iv5.setBackgroundResource(R.drawable.image_not_check);
					iv6.setBackgroundResource(R.drawable.image_not_check);
					break;
				case 5:
					iv1.setBackgroundResource(R.drawable.image_check);
					iv2.setBackgroundResource(R.drawable.image_check);
					iv3.setBackgroundResource(R.drawable.image_check);
					iv4.setBackgroundResource(R.drawable.image_check);
					iv5.setBackgroundResource(R.drawable.image_check);
					iv6.setBackgroundResource(R.drawable.image_not_check);
					break;
				case 6:
					iv1.setBackgroundResource(R.drawable.image_check);
					iv2.setBackgroundResource(R.drawable.image_check);
					iv3.setBackgroundResource(R.drawable.image_check);
					iv4.setBackgroundResource(R.drawable.image_check);
					iv5.setBackgroundResource(R.drawable.image_check);
					iv6.setBackgroundResource(R.drawable.image_check);
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// getUserInfo is called before the dialog is dismissed; the typed password is read later,
		// in the asynchronous reply.
		btn_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getUserInfo();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

}
