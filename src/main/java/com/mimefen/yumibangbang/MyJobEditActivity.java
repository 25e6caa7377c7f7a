/*
 * A form for the user's job skill with three photo slots. Tapping a slot stores its index in
 * selectedIndex and opens PhotoPicker; onActivityResult uploads the photo, and on status 100 the
 * returned path goes into images at that index while the bitmap is shown. When flag is 1, fillForm
 * fills the form from extras. submit needs a title and a phone number, gathers the paths of the
 * filled slots, and posts apply_edit with the application's stored coordinates. On status 100 it
 * broadcasts UPDATE_APPLYFOR and closes.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.BitmapUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.PhotoPicker;
import com.mimefen.yumibangbang.utils.Sign;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善 / 编辑我的求职技能（flag 为 1 时由我的技能页面带着当前内容打开）
 */
public class MyJobEditActivity extends Activity implements OnClickListener {

	private View parentView;
	private ImageView back;
	private TextView tv_title;
	private EditText et_title, et_tel, et_description, et_address;
	private Button btn_submit;
	/**
	 * Parallel to images: slot i shows what images[i] holds.
	 */
	private ImageView imageView[] = new ImageView[3];
	/**
	 * A null entry means the slot has no uploaded image; submit skips those entries.
	 */
	private String images[] = new String[3];// 每格已上传图片的路径
	/**
	 * Set when a slot is tapped and read in onActivityResult, so the photo goes to the slot tapped
	 * last.
	 */
	private int selectedIndex;// 正在选图的格子
	private PhotoPicker photoPicker;// 拍照 / 相册选图
	private CustomProgressDialog dialog;
	private int userId;
	private int flag;// 1 编辑

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			parentView = getLayoutInflater().inflate(R.layout.activity_my_job_edit, null);
			setContentView(parentView);
			SharedPreferences sharedPreferences = getSharedPreferences("user", Context.MODE_PRIVATE);
			userId = sharedPreferences.getInt("userid", -1);
			flag = getIntent().getIntExtra("flag", -1);
			setViews();
			photoPicker = new PhotoPicker(this);
			if (flag == 1) {
				fillForm();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setViews() {
		back = (ImageView) findViewById(R.id.image_overPriject);
		back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_title = (EditText) findViewById(R.id.et_title);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_description = (EditText) findViewById(R.id.et_description);
		et_address = (EditText) findViewById(R.id.tv_address);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		imageView[0] = (ImageView) findViewById(R.id.imageView1);
		imageView[1] = (ImageView) findViewById(R.id.imageView2);
		imageView[2] = (ImageView) findViewById(R.id.imageView3);
		for (int i = 0; i < imageView.length; i++) {
			imageView[i].setOnClickListener(this);
		}
	}

	/**
	 * 编辑时用我的技能页面传来的内容填表
	 */
	private void fillForm() {
		tv_title.setText(R.string.my_job);
		et_title.setText(extra("title"));
		et_tel.setText(extra("tel"));
		et_description.setText(extra("content"));
		et_address.setText(extra("address"));
		// extra returns "" instead of null here. The loop stops at the shorter of the paths and
		// the three slots, so five paths fill only the first three slots.
		String[] icons = Tools.stringAnalytical(extra("images"), "|");
		for (int j = 0; j < icons.length && j < images.length; j++) {
			images[j] = icons[j];
			ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + icons[j], imageView[j],
					OptionsUtil.getOptions(OptionsUtil.UPLOADPICTURES));
		}
	}

	/** 传来的文字，没有或为 "null" 时为空 */
	private String extra(String name) {
		String value = getIntent().getStringExtra(name);
		return StringUtils.isEmpty(value) ? "" : value;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		case R.id.btn_submit:
			submit();
			break;
		case R.id.imageView1:
		case R.id.imageView2:
		case R.id.imageView3:
			// 选好的图放进点的这一格，已有的图被替换
			for (int i = 0; i < imageView.length; i++) {
				if (imageView[i] == v) {
					selectedIndex = i;
				}
			}
			photoPicker.show(parentView);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bitmap photo = photoPicker.getPhoto(requestCode, resultCode, data);
		if (photo != null) {
			// The index is passed by value, so a later tap that changes selectedIndex does not
			// move this upload's reply to another slot.
			upLoadImage(photo, selectedIndex);
		}
	}

	/**
	 * 上传图片，成功后这一格记下返回的路径并显示这张图
	 */
	private void upLoadImage(final Bitmap photo, final int index) {
		// A new dialog is made for each upload, and onFinish dismisses it whether the upload
		// succeeded or failed.
		dialog = new CustomProgressDialog(this).createDialog(this);
		dialog.setMessage("正在上传...");
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("code", "upload_images");
		params.put("images", BitmapUtils.bitmapToBase64(photo));
		params.put("type", "jpg");
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						String result = response.getString("result");
						JSONObject object = new JSONObject(result);
						images[index] = object.getString("images");
						// Cancels any load from fillForm still running on this slot, so the old
						// server image cannot cover the new bitmap when it finishes.
						ImageLoader.getInstance().cancelDisplayTask(imageView[index]);
						// Shows the local bitmap rather than loading the uploaded path back from
						// the server.
						imageView[index].setImageBitmap(photo);
						break;
					// Every status other than 100 shows the same upload-failed toast, and the slot
					// keeps its old path.
					default:
						ToastUtil.toast(MyJobEditActivity.this, "图片上传失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				dialog.dismiss();
			}
		});
	}

	/**
	 * 保存我的技能
	 */
	private void submit() {
		String title = et_title.getText().toString().trim();
		String tel = et_tel.getText().toString().trim();
		if (title.isEmpty()) {
			ToastUtil.toast(this, "请填写技能标题");
			return;
		}
		if (tel.isEmpty()) {
			ToastUtil.toast(this, "请填写联系电话");
			return;
		}
		List<String> list = new ArrayList<String>();
		// Empty slots are skipped, so slots {a, null, c} give the list [a, c].
		for (int i = 0; i < images.length; i++) {
			if (images[i] != null) {
				list.add(images[i]);
			}
		}
		RequestParams params = new RequestParams();
		params.put("code", "apply_edit");
		params.put("user_id", userId);
		params.put("title", title);
		params.put("tel", tel);
		params.put("content", et_description.getText().toString().trim());
		params.put("address", et_address.getText().toString().trim());
		params.put("images", Tools.listToString(list, '|'));
		// Sent on every save, edits included, and 0 until a location fix has arrived.
		params.put("longitude", MyApplication.getInstance().getLongitude());
		params.put("latitude", MyApplication.getInstance().getLatitude());
		btn_submit.setEnabled(false);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					// The server message is shown for every status; only 100 broadcasts and
					// closes.
					ToastUtil.toast(MyJobEditActivity.this, response.getString("message"));
					if (response.getInt("status") == 100) {
						// 我的技能页面收到后重新加载
						sendBroadcast(new Intent(Sign.UPDATE_APPLYFOR));
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				btn_submit.setEnabled(true);
			}
		});
	}
}
