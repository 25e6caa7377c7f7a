/*
 * Shows and edits the signed-in user's profile. onCreate loads the user id and phone from the
 * "user" preferences, looks up views, requests the profile from the server, builds the avatar and
 * gender popups and wires their buttons. Choosing camera or album returns under PHOTO_REQUEST_CUT,
 * whose image is sent to the system crop activity under CROP_PICTURE. The cropped bitmap is shown
 * and uploaded, and the path the server returns is kept in icon. saveInfo sends icon, nickname,
 * gender and real name in one request, so icon must first be filled by getUserInfo or an upload.
 * The nickname row opens ModifyNicknameActivity under request code 100.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.utils.BitmapUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.ImageTools;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.StringUtils;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tarena.utils.ImageCircleView;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息
 */
public class PersonalInfoActivity extends Activity{

	/**
	 * Request code for the crop step. It differs from PHOTO_REQUEST_CUT (258) and the nickname
	 * code (100), so onActivityResult can tell the three results apart.
	 */
	private static final int CROP_PICTURE = 3;//裁剪结果
	/**
	 * Reassigned by cropImage before every crop. onActivityResult reads it only when the crop
	 * result carries no data URI.
	 */
	private Uri mCropUri;//裁剪结果写入的文件
	private EditText et_name;
	private TextView tv_userName,tv_userGender;
	private ImageCircleView iv_userImg;
	private RelativeLayout parent_photo,parent_gender;
	private PopupWindow pop_photo = null;
	private PopupWindow pop_gender = null;
	private LinearLayout ll_popup_photo,ll_popup_gender;
	private Button bt_Mr,bt_Lady,bt_cancel_gender,bt_photo,bt_carema,bt_cancel_photo;
	private View parentView;
	private File file;
	private SharedPreferences sharedPreferences;//本地存储

	/**
	 * May be null when no phone is stored; getUserInfo checks for that before using it as a
	 * fallback name.
	 */
	private String phone;//手机号
	private String names;//姓名
	/**
	 * Server string such as "0", "1", "2" or "null", forwarded unchanged to the nickname screen.
	 */
	private String sex;//性别
	private int userId;//用户Id
	/**
	 * Shared by camera and album, so one result branch handles both sources.
	 */
	private final int PHOTO_REQUEST_CUT = 258;//拍照或相册选图
	/**
	 * Stays null until getUserInfo receives a non-null icon or an upload succeeds, and saveInfo
	 * refuses to save while it is null.
	 */
	private String icon = null;//头像地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			parentView = this.getLayoutInflater().inflate(R.layout.activity_personal_info, null);
			setContentView(parentView);

			if(sharedPreferences == null)
				sharedPreferences = this.getSharedPreferences("user", MODE_PRIVATE);
			userId = sharedPreferences.getInt("userid", -1);
			phone = sharedPreferences.getString("user_phone", null);

			//初始化控件
			setViews();
			//初始化头像
			InitPhoto();
			//初始化性别
			Initgender();
			//添加Listener
			addListener();

		}catch(Exception e){
			e.printStackTrace();
		}
	}

	private void setViews() {
		iv_userImg = (ImageCircleView) findViewById(R.id.iv_userImg);
		tv_userGender = (TextView) findViewById(R.id.tv_userGender);
		tv_userName = (TextView) findViewById(R.id.tv_userName);
		et_name = (EditText) findViewById(R.id.et_name);
		// The request completes asynchronously and writes into the views found above, so they must
		// be looked up before it is posted.
		getUserInfo();
	}
	/**
	 * 获取用户信息
	 */
	private void getUserInfo(){
		RequestParams params = new RequestParams();
		params.put("code", "userinfo");
		params.put("id", userId);
		HttpUtil.post(params,
				new MyJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("status")){
								case 100://获取成功
									// The profile arrives as a JSON string inside "result" and is
									// parsed a second time.
									String result = response.getString("result");
									JSONObject object = new JSONObject(result);
									object.getInt("id");
									String nickname = object.getString("nickname");
									// isNull detects a JSON null and keeps icon null, which blocks
									// saveInfo until an avatar is uploaded.
									icon = object.isNull("icon") ? null : object.getString("icon");
									sex = object.getString("sex");
									names = object.getString("names");
									object.getString("cards");
									object.getString("card_type");

									// The server value is a path relative to
									// HttpUtil.getImageUrl(), and the two are joined by plain
									// concatenation.
									ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + icon, iv_userImg, OptionsUtil.getOptions("userImg"));

									// With no nickname, the phone number from index 5 is shown;
									// for example "12345678901" displays as "678901".
									if(StringUtils.isEmpty(nickname) && phone != null){
										tv_userName.setText(phone.substring(5));
									}else
										tv_userName.setText(nickname);

									// "null" or "0" leaves gender blank, "2" shows 先生, and any
									// other value shows 女士. saveInfo maps these back to 2 and 1.
									if(sex.equals("null") || sex.equals("0")){
										tv_userGender.setText("");
									}else{
										String se = "";
										if(sex.equals("2"))
											se = "先生";
										else
											se = "女士";
										tv_userGender.setText(se);
									}
									if(!StringUtils.isEmpty(names)){
										et_name.setText(names);
										// Places the cursor after the loaded name.
										et_name.setSelection(names.length());
									}
									break;
								case 101://暂无信息
									ToastUtil.toast(PersonalInfoActivity.this,"暂无信息！");
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 初始化头像选择
	 */
	public void InitPhoto(){
		// Setting a background drawable together with focusable and outside-touchable lets taps
		// outside the popup dismiss it.
		pop_photo = new PopupWindow(PersonalInfoActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows,null);
		ll_popup_photo = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop_photo.setWidth(LayoutParams.MATCH_PARENT);
		pop_photo.setHeight(LayoutParams.WRAP_CONTENT);
		pop_photo.setBackgroundDrawable(new BitmapDrawable());
		pop_photo.setFocusable(true);
		pop_photo.setOutsideTouchable(true);
		pop_photo.setContentView(view);
		// Full-size root of the popup layout; the listener in addListener closes the popup when
		// this area is tapped.
		parent_photo = (RelativeLayout) view.findViewById(R.id.parent);
		bt_carema = (Button) view.findViewById(R.id.item_popupwindows_camera);
		bt_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		bt_cancel_photo = (Button) view.findViewById(R.id.item_popupwindows_cancel);
	}

	/**
	 * 初始化性别选择
	 */
	public void Initgender(){
		pop_gender = new PopupWindow(PersonalInfoActivity.this);
		View view = getLayoutInflater().inflate(R.layout.item_popupwindows_gender,null);
		ll_popup_gender = (LinearLayout) view.findViewById(R.id.ll_popup_gender);
		pop_gender.setWidth(LayoutParams.MATCH_PARENT);
		pop_gender.setHeight(LayoutParams.WRAP_CONTENT);
		pop_gender.setBackgroundDrawable(new BitmapDrawable());
		pop_gender.setFocusable(true);
		pop_gender.setOutsideTouchable(true);
		pop_gender.setContentView(view);
		// Uses the same ids as the photo popup, but each lookup runs on its own inflated view, so
		// the two sets of buttons stay separate.
		parent_gender = (RelativeLayout) view.findViewById(R.id.parent);
		bt_Mr = (Button) view.findViewById(R.id.item_popupwindows_Mr);
		bt_Lady = (Button) view.findViewById(R.id.item_popupwindows_Lady);
		bt_cancel_gender = (Button) view.findViewById(R.id.item_popupwindows_cancel);
	}

	/**
	 * 证件信息选择
	 */
	public void InitCard(){

	}
	/**
	 * 监听Listener组件
	 */
	private void addListener(){
		//头像
		/**
		 * 单击空白处，让popupwindow消失
		 */
		parent_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_photo.dismiss();
				// Clears the slide-in animation started in onClick so it does not stay attached
				// after dismissal.
				ll_popup_photo.clearAnimation();
			}
		});
		bt_carema.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the camera activity first; the popup is then dismissed while that
				// activity launches.
				camera();
				pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});
		bt_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				album();
				pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});
		bt_cancel_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});

		//性别
		parent_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_gender.dismiss();
				ll_popup_gender.clearAnimation();
			}
		});
		bt_Mr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only changes the label; the choice reaches the server when saveInfo maps the
				// text to a number.
				tv_userGender.setText("先生");
				pop_gender.dismiss();
				ll_popup_gender.clearAnimation();
			}
		});
		bt_Lady.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_userGender.setText("女士");
				pop_gender.dismiss();
				ll_popup_gender.clearAnimation();
			}
		});
		bt_cancel_gender.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_gender.dismiss();
				ll_popup_gender.clearAnimation();
			}
		});
	}

	/**
	 * 点击监听
	 */
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.btn_cancel:
				finish();
				break;
			case R.id.btn_save:
				saveInfo();//保存信息
				break;
			case R.id.rl_userName:
				//intent传值，跳转到修改昵称界面
				Intent intent = new Intent(this,ModifyNicknameActivity.class);
				intent.putExtra("nickName",tv_userName.getText().toString());
				intent.putExtra("icon",icon);
				intent.putExtra("names",names);
				intent.putExtra("sex",sex);
				startActivityForResult(intent,100);
				break;
			case R.id.rl_user_headImg://头像
				// The inner layout is animated, then the window is shown anchored to the bottom of
				// the screen.
				ll_popup_photo.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				pop_photo.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.rl_user_gender://性别
				ll_popup_gender.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_translate_in));
				pop_gender.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
				break;
			case R.id.rl_password://修改密码
				Intent intent2 = new Intent(this,PasswordActivity.class);
				startActivity(intent2);
				break;
		}
	}

	/**
	 * 打开相机
	 */
	private void camera() {
		//照相并裁剪
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The "temp" preferences remember the camera file name so onActivityResult can rebuild the
		// file URI when the camera returns no data.
		SharedPreferences pref = getSharedPreferences("temp", Context.MODE_PRIVATE);//用数据存储的方式保存照片的名称，以便裁剪的时候使用
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		// Deletes the previous temporary photo before choosing a new name; on the first run the
		// stored name is "".
		ImageTools.deletePhotoAtPathAndName(sdcard, pref.getString("tempName", ""));
		String fileName = Tools.GetcutnameString() + ".jpg";
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("tempName", fileName);
		// commit writes synchronously, so the name is saved before the camera activity starts.
		editor.commit();
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
		//指定照片保存路径（SD卡）
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, PHOTO_REQUEST_CUT);
	}

	/**
	 * 打开相册
	 */
	private void album() {
		//打开相册，并选择图片
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(openAlbumIntent, PHOTO_REQUEST_CUT);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode==RESULT_OK) {
			switch(requestCode)
			{
				case PHOTO_REQUEST_CUT://打开相册或者是进行拍摄之后回到的结果，这时需要再次打开图片剪辑框
					Uri uri;
					// An album pick returns a URI in data, while the camera, given EXTRA_OUTPUT,
					// may return none, in which case the stored file name is used.
					if (data != null && data.getData() != null) {
						uri = data.getData();
						System.out.println("Data");
						Log.i("TAG", "path1=" + uri.getPath());
					} else {
						System.out.println("File");
						SharedPreferences pref = getSharedPreferences("temp", Context.MODE_PRIVATE);
						String fileName = pref.getString("tempName", "");
						uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
						Log.i("TAG", "path2=" + uri.getPath());
					}
					// Passing CROP_PICTURE sends the cropped result to the next case.
					cropImage(uri, CROP_PICTURE);
					break;
				case CROP_PICTURE://拍摄并且剪切之后返回的结果
					Bitmap photoCutBitmap = null;
					try {
						//没有返回路径时读取裁剪时指定的文件
						Uri photoUri = data != null && data.getData() != null ? data.getData() : mCropUri;
						if(photoUri != null){
							photoCutBitmap = BitmapFactory.decodeFile(photoUri.getPath());
						}
						if(photoCutBitmap == null){
							// The "data" extra holds the bitmap returned because cropImage set
							// return-data to true.
							Bundle bundle = data.getExtras();
							if(bundle != null){
								photoCutBitmap = (Bitmap)bundle.get("data");
								ByteArrayOutputStream stream = new ByteArrayOutputStream();
								photoCutBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
							}
						}

						iv_userImg.setImageBitmap(photoCutBitmap);
						upLoadImage(photoCutBitmap);
					} catch (Exception e) {
						ToastUtil.toast(this, "图片获取失败");
						e.printStackTrace();
					}
					break;
				case 100:
					// Reads the nickname that the nickname screen put in its result extras.
					String nickName = data.getExtras().getString("nickName");
					tv_userName.setText(nickName);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 上传头像
	 */
	private void upLoadImage(Bitmap cutBitmap) {
		RequestParams params = new RequestParams();
		params.put("code", "upload_images");
		// The bitmap is sent inline as a Base64 string, labelled jpg.
		params.put("images", BitmapUtils.bitmapToBase64(cutBitmap));
		params.put("type", "jpg");
		HttpUtil.post(params,
				new MyJsonHttpResponseHandler(this) {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						super.onSuccess(statusCode, headers, response);
						try {
							switch (response.getInt("status")){
								case 100:
									ToastUtil.toast(PersonalInfoActivity.this,"上传成功");
									String result = response.getString("result");
									JSONObject object = new JSONObject(result);
									// The new path replaces icon only in memory; it reaches the
									// profile when saveInfo succeeds.
									icon = object.getString("images");
									break;
								case 101:
									ToastUtil.toast(PersonalInfoActivity.this,"上传失败，服务器错误！");
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * 裁剪图片
	 * @param uri
	 * @param requestCode
	 */
	private void cropImage(Uri uri,int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri,"image/*");//设置要查看的资源
		intent.putExtra("crop", "true");//可裁剪
		//裁剪框的比例，1:1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		//裁剪后输出图片的尺寸大小
		int imageSize = (int) getResources().getDimension(R.dimen.photo_size);
		intent.putExtra("outputX", imageSize);
		intent.putExtra("outputY", imageSize);
		intent.putExtra("outputFormat", "JPEG");// 图片格式
		intent.putExtra("noFaceDetection", true);//取消人脸识别
		// A fresh name for each crop keeps an earlier crop's output from being reused.
		String tempfileName = Tools.GetcutnameString() + ".png";
		mCropUri = Uri.parse("file://" + Environment.getExternalStorageDirectory().getPath() + "/"
				+ tempfileName);
		// Asking for both inline data and a file output lets onActivityResult accept whichever the
		// crop activity supplies.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		startActivityForResult(intent, requestCode);// 启动裁剪程序
	}

	/**
	 * 保存信息
	 */
	private void saveInfo(){
		String nickname = tv_userName.getText().toString().trim();
		String gender = tv_userGender.getText().toString().trim();
		String names= et_name.getText().toString().trim();
		// Checks run in order icon, nickname, gender, and the first failure stops with a toast. An
		// empty real name is still sent.
		if(icon == null){
			ToastUtil.toast(this,"头像还没有设置哦");
		}else if(nickname.isEmpty()){
			ToastUtil.toast(this,"昵称还没有填写");
		}else if(gender.isEmpty()){
			ToastUtil.toast(this,"性别还没有选择");
		} else{
			// 先生 maps to 2 and every other label to 1; for example, after choosing 女士, sex=1 is
			// posted.
			int se ;
			if(gender.equals("先生"))
				se = 2;
			else
				se = 1;

			RequestParams params = new RequestParams();
			params.put("code", "userinfo_edit");
			params.put("id", userId);
			params.put("icon", icon);
			params.put("nickname", nickname);
			params.put("sex", se);
			params.put("names", names);
			HttpUtil.post(params,
					new MyJsonHttpResponseHandler(this) {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							super.onSuccess(statusCode, headers, response);
							try {
								switch (response.getInt("status")){
									case 100://修改成功
										ToastUtil.toast(PersonalInfoActivity.this,"修改成功");
										// Sent before finish so listeners for this action can
										// reload the updated profile.
										Intent intent = new Intent("update_personal_info.broadcast.action");
										PersonalInfoActivity.this.sendBroadcast(intent);
										PersonalInfoActivity.this.finish();
										break;
									case 101:
										ToastUtil.toast(PersonalInfoActivity.this,"修改失败，服务器错误！");
										break;
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		}
	}

}
