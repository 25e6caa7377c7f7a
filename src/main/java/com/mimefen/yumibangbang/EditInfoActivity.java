/*
 * A form that creates a new demand or, when the intent's flag is 1, edits an existing one, with
 * the form filled from intent extras. Photos chosen through PhotoPicker come back in
 * onActivityResult and are uploaded at once as base64 JPEG. Only the server path that comes back
 * is kept in images, which GridAdapter draws along with an add cell while fewer than PublicWay.num
 * are held. submit checks the title, the content and a numeric budget, then posts edit_required or
 * add_required with the images joined by '|'. On status 100 it broadcasts UPDATE_MY_PUBLISH and
 * closes.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.BitmapUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.PhotoPicker;
import com.mimefen.yumibangbang.utils.PublicWay;
import com.mimefen.yumibangbang.utils.Sign;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.MyGridView;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布需求 / 修改需求（flag 为 1 时修改 id 对应的需求）
 */
public class EditInfoActivity extends Activity implements OnClickListener, AdapterView.OnItemClickListener {

	private View parentView;
	private ImageView back;
	private TextView tv_title;
	private EditText et_title, et_content, et_budget, et_tel, et_address, et_endAddress;
	private MyGridView gridView;
	private GridAdapter gridAdapter;
	private Button btn_submit;
	private PhotoPicker photoPicker;// 拍照 / 相册选图

	/**
	 * Shared by GridAdapter and onItemClick: entry i is grid cell i, and the cell at index
	 * images.size() is the add cell.
	 */
	private List<String> images = new ArrayList<String>();// 已上传图片的路径
	private int userId;// 用户Id
	private int flag;// 1 修改
	/**
	 * Read only when flag is 1, and then sent as the id to edit.
	 */
	private int id;// 修改的需求ID
	/**
	 * Sent for both add and edit, and -1 when the caller passed none.
	 */
	private int parent_id;// 分类ID
	private int apply_user_id;// 预约的服务人员ID

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is printed, and the steps after it are skipped.
		try {
			// Kept so it can be handed to photoPicker.show when the add cell is tapped.
			parentView = getLayoutInflater().inflate(R.layout.activity_edit_info, null);
			setContentView(parentView);
			SharedPreferences sharedPreferences = getSharedPreferences("user", MODE_PRIVATE);
			userId = sharedPreferences.getInt("userid", -1);
			flag = getIntent().getIntExtra("flag", -1);
			id = getIntent().getIntExtra("id", -1);
			parent_id = getIntent().getIntExtra("parent_id", -1);
			// -1 means no worker is booked with this demand
			apply_user_id = getIntent().getIntExtra("apply_user_id", -1);
			setViews();
			photoPicker = new PhotoPicker(this);
			// Without flag 1, images stays empty and the grid shows only the add cell.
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
		et_content = (EditText) findViewById(R.id.et_content);
		et_budget = (EditText) findViewById(R.id.et_budget);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.start_address);
		et_endAddress = (EditText) findViewById(R.id.end_address);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(this);
		gridView = (MyGridView) findViewById(R.id.noScrollgridview);
		gridAdapter = new GridAdapter(this);
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
	}

	/**
	 * 修改时用详情页传来的内容填表
	 */
	private void fillForm() {
		tv_title.setText("修改需求");
		btn_submit.setText("保存修改");
		et_title.setText(getIntent().getStringExtra("title"));
		et_content.setText(getIntent().getStringExtra("content"));
		et_budget.setText(getIntent().getStringExtra("price"));
		// 详情页没有电话时显示的是 "无"，不当作号码
		String tel = getIntent().getStringExtra("tel");
		if (!StringUtils.isEmpty(tel) && !tel.equals("无")) {
			et_tel.setText(tel);
		}
		String address = getIntent().getStringExtra("address");
		if (!StringUtils.isEmpty(address)) {
			et_address.setText(address);
		}
		String end_address = getIntent().getStringExtra("end_address");
		if (!StringUtils.isEmpty(end_address)) {
			et_endAddress.setText(end_address);
		}
		String image = getIntent().getStringExtra("images");
		// The extra is split on "|", the same separator submit uses when it joins images, so paths
		// read here are sent back in the same form.
		if (StringUtils.isNoEmpty(image)) {
			Collections.addAll(images, Tools.stringAnalytical(image, "|"));
			gridAdapter.notifyDataSetChanged();
		}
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
		default:
			break;
		}
	}

	/**
	 * 最后一格是添加图片，其余格点击去掉这张图
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The add cell exists only while getCount adds it, that is, below PublicWay.num images.
		// Any other cell is removed from the list locally, with no server call. With two images,
		// position 2 opens the picker, and position 0 drops the first image and moves the second
		// into cell 0.
		if (position == images.size()) {
			photoPicker.show(parentView);
		} else {
			images.remove(position);
			gridAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A null photo means there is nothing to upload.
		Bitmap photo = photoPicker.getPhoto(requestCode, resultCode, data);
		if (photo != null) {
			upLoadImage(photo);
		}
	}

	/**
	 * 上传图片，成功后把返回的路径加进图片列表
	 */
	private void upLoadImage(Bitmap photo) {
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
						// result holds a JSON string, which is parsed a second time to read the
						// images path.
						JSONObject object = new JSONObject(result);
						// The limit is checked again when the reply arrives, because other uploads
						// may have filled the list while this one was in flight; a reply that
						// comes when the list is full is dropped.
						if (images.size() < PublicWay.num) {
							images.add(object.getString("images"));
							gridAdapter.notifyDataSetChanged();
						}
						break;
					case 101:
						ToastUtil.toast(EditInfoActivity.this, "图片上传失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 发布或修改需求
	 */
	private void submit() {
		// Title and content are trimmed, so text made only of spaces counts as empty.
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();
		String budget = et_budget.getText().toString().trim();
		double price;
		if (title.isEmpty()) {
			ToastUtil.toast(this, "需求标题还没有填写");
			return;
		}
		if (content.isEmpty()) {
			ToastUtil.toast(this, "需求描述还没有填写");
			return;
		}
		try {
			// An empty budget also fails to parse, so a budget is required: "100.5" passes, while
			// "" or "abc" shows the toast.
			price = Double.parseDouble(budget);
		} catch (NumberFormatException e) {
			ToastUtil.toast(this, "预算请填写数字");
			return;
		}
		RequestParams params = new RequestParams();
		// Edit sends the id and no location. Add sends the application's stored coordinates, which
		// are 0 until a location fix arrives, and sends the booked worker only when one was
		// passed.
		if (flag == 1) {
			params.put("code", "edit_required");
			params.put("id", id);
		} else {
			params.put("code", "add_required");
			params.put("longitude", MyApplication.getInstance().getLongitude());
			params.put("latitude", MyApplication.getInstance().getLatitude());
			if (apply_user_id != -1) {
				params.put("apply_user_id", apply_user_id);
			}
		}
		params.put("user_id", userId);
		params.put("parent_id", parent_id);
		params.put("title", title);
		params.put("content", content);
		params.put("price", price);
		params.put("tel", et_tel.getText().toString().trim());
		params.put("address", et_address.getText().toString().trim());
		params.put("end_address", et_endAddress.getText().toString().trim());
		params.put("images", Tools.listToString(images, '|'));
		// Disabled to block a second submit while this request runs; onFinish turns it back on.
		btn_submit.setEnabled(false);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					switch (response.getInt("status")) {
					case 100:
						ToastUtil.toast(EditInfoActivity.this, response.getString("message"));
						// MyPublishActivity listens for this action and reloads its list from page
						// 1.
						sendBroadcast(new Intent(Sign.UPDATE_MY_PUBLISH));
						finish();
						break;
					// Any other status only shows the server's message and leaves the form open
					// for another try.
					default:
						ToastUtil.toast(EditInfoActivity.this, response.getString("message"));
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Runs when the request ends, whether it succeeded or failed, so the button comes
				// back after a rejected submit.
				btn_submit.setEnabled(true);
			}
		});
	}

	/**
	 * 图片格子：已上传的图片，未满时最后一格是添加按钮
	 */
	private class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public GridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// At the limit no add cell is counted, so onItemClick never gets position ==
			// images.size() there.
			if (images.size() < PublicWay.num) {
				return images.size() + 1;
			}
			return images.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// The inflated view's tag holds its ImageView, so recycled views skip findViewById.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_published_gridview, null);
				image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(image);
			} else {
				image = (ImageView) convertView.getTag();
			}
			if (position == images.size()) {
				// A recycled view may still have a load running for an earlier image; cancelling
				// it stops that image from replacing the add icon when the load finishes.
				ImageLoader.getInstance().cancelDisplayTask(image);
				image.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				// Stored paths are relative, so the image base URL is put in front of each one.
				ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + images.get(position), image,
						OptionsUtil.getOptions(OptionsUtil.UPLOADPICTURES));
			}
			return convertView;
		}
	}
}
