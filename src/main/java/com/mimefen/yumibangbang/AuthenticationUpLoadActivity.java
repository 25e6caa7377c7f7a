/*
 * Lets the user upload photos for six credential slots and shows the review state of each. On
 * start it reads the user id from the "user" preferences and asks the server for the submissions
 * already made, drawing each image with a status badge and summarising passed and failed slots in
 * the tips. Tapping a slot stores its index in selectedIndex and opens a popup offering the camera
 * or the album. Either choice returns under PHOTO_REQUEST_CUT, goes through a crop step returning
 * under CROP_PICTURE, and is then uploaded as Base64. The returned image name is then registered
 * against the slot's ide_type, and on success a handler message reloads the list. selectedIndex is
 * shared state that must stay unchanged from the tap until the crop result arrives.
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
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mimefen.yumibangbang.bean.Authentication;
import com.mimefen.yumibangbang.utils.BitmapUtils;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.ImageTools;
import com.mimefen.yumibangbang.utils.JSONPaser;
import com.mimefen.yumibangbang.utils.MyJsonHttpResponseHandler;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.mimefen.yumibangbang.utils.ToastUtil;
import com.mimefen.yumibangbang.utils.Tools;
import com.mimefen.yumibangbang.view.CustomProgressDialog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationUpLoadActivity extends Activity{
	private TextView tips1,tips2,tips3;
	private ImageView iv_tips2,iv_tips3;
	/**
	 * Submissions from the latest successful ide_list response, cleared before each refill.
	 */
	private List<Authentication> list=new ArrayList<Authentication>();
	private View parentView;
	/**
	 * Index 0..5 of the last tapped slot, read again in onActivityResult after the camera, album
	 * and crop screens return.
	 */
	private int selectedIndex;
	private final static int CROP_PICTURE = 3;
	/** where cropImage asked the crop screen to write its result */
	private Uri mCropUri;
	/**
	 * Request code shared by camera and album results; both lead on to cropImage.
	 */
	private final int PHOTO_REQUEST_CUT = 0x102;
	private PopupWindow pop_photo = null;
	private LinearLayout ll_popup_photo;
	private RelativeLayout parent_photo;
	private Button bt_carema,bt_photo,bt_cancel_photo;
	/**
	 * Status badges, indexed by slot like imageView and info.
	 */
	private ImageView status[]=new ImageView[6];
	private CustomProgressDialog dialog;
	/**
	 * Slot order, set in init: identity front, identity back, driver front, zizhi, business,
	 * passport.
	 */
	private ImageView imageView[]=new ImageView[6];
	private SharedPreferences sharedPreferences;
	private int userId;
	/**
	 * Any message reloads the list; identifyPhoto sends what 12, but the value is never checked.
	 */
	private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
       		getIdelist();
         }
	    };
	/**
	 * pass and noPass collect the display names of slots with status 1 and 2; they are rebuilt on
	 * every successful list response.
	 */
	private List<String> pass=new ArrayList<String>();
	private List<String> noPass=new ArrayList<String>();
	/**
	 * Display names by slot index, used only to build the tips text.
	 */
	private String[] info = {"身份证(正面)","身份证(反面)","驾驶证(正面)","资质证","营业执照","其他证件"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any exception during setup is only printed, so the screen may stay partly set up.
		try {
			parentView=getLayoutInflater().inflate(R.layout.activity_authentication_info
					, null);
			setContentView(parentView);
			if(sharedPreferences==null){
				sharedPreferences=getSharedPreferences("user",Context.MODE_PRIVATE);
			}
			// Falls back to -1 when no user id is stored; that value is still sent to the server
			// unchanged.
			userId=sharedPreferences.getInt("userid", -1);
			init();
			addListener();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void addListener() {
		
	}
	private void init() {
		tips1=(TextView)findViewById(R.id.tips1);
		tips2=(TextView)findViewById(R.id.tips2);
		tips3=(TextView)findViewById(R.id.tips3);
		iv_tips2=(ImageView)findViewById(R.id.iv_tips2);
		iv_tips3=(ImageView)findViewById(R.id.iv_tips3);
		imageView[0]=(ImageView)findViewById(R.id.identity_front);
		imageView[1]=(ImageView)findViewById(R.id.identity_back);
		imageView[2]=(ImageView)findViewById(R.id.driver_front);
		imageView[3]=(ImageView)findViewById(R.id.zizhi);
		imageView[4]=(ImageView)findViewById(R.id.business);
		imageView[5]=(ImageView)findViewById(R.id.passport);
		status[0]=(ImageView)findViewById(R.id.status1);
		status[1]=(ImageView)findViewById(R.id.status2);
		status[2]=(ImageView)findViewById(R.id.status3);
		status[3]=(ImageView)findViewById(R.id.status4);
		status[4]=(ImageView)findViewById(R.id.status5);
		status[5]=(ImageView)findViewById(R.id.status6);
		MyImageListener myImageListener=new MyImageListener();
		// All six slots share one listener, which tells them apart by view id.
		for(int i=0;i<imageView.length;i++){
			imageView[i].setOnClickListener(myImageListener);
		}
		// First load of existing submissions, so the slots show their current state.
		getIdelist();
	}
	 /**
	  * Maps a slot index to the server's ide_type: slots 0-2 become 1-3, slot 3 becomes 5, slot 5
	  * becomes 6 and slot 4 becomes 7. Example: the business slot, index 4, gives 7. setImageView
	  * applies the reverse mapping.
	  */
	 private int getIdeType(int selectedIndex) {
	    	 int ide_type = 0;
	    	 if(selectedIndex == 4){ ide_type=7 ; }
	    	 else if(selectedIndex == 5){ ide_type=6 ; }
	    	 else if(selectedIndex == 3){ ide_type=5 ;}
	    	 else { ide_type = selectedIndex + 1; }
	    	 return ide_type;
	   }
	/**
	 * Posts code ide_list with the user id. Status 100 replaces the list and redraws the slots;
	 * 101 shows the default instruction texts; any other status changes nothing.
	 */
	private void getIdelist(){
		RequestParams params = new RequestParams();
		params.put("code", "ide_list");
		params.put("user_id",userId);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
		  	@Override
		  	public void onSuccess(int statusCode, Header[] headers,
		  			JSONObject response) {
		  		super.onSuccess(statusCode, headers, response);
		  		try {
					switch (response.getInt("status")) {
					case 100:
						// Clearing all three lists first keeps repeated reloads from duplicating
						// names in the tips.
						list.clear();
						pass.clear();
						noPass.clear();
						String result = response.getString("result");
						JSONArray array=new JSONArray(result);
						list.addAll(JSONPaser.parseAuthenticationList(array));
						setImageView();
						break;
					case 101:
						tips1.setText(R.string.info1);
						tips2.setText(R.string.info2);
						tips3.setText(R.string.info3);
						break;
					
					}
		  		} catch (JSONException e) {
					e.printStackTrace();
				}
		  	}
		  });
	}
	/**
	 * Maps each submission's ide_type back to a slot (5 to 3, 6 to 5, 7 to 4, otherwise ide_type
	 * minus one) and loads its image from the image base URL plus the stored name. The badge
	 * follows the status: 0 is under review and 1 is passed, and both lock the slot; 2 is failed
	 * and leaves the slot clickable for a new upload. Any other status only loads the image.
	 */
	private void setImageView() {
		for(int i=0;i<list.size();i++){
			int ide_type = list.get(i).getIde_type();
			String images = list.get(i).getImages();
			int status_id=list.get(i).getStatus();
			switch (ide_type) {
			case 5:
				ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl()+images,imageView[3], OptionsUtil.getOptions("uploadpictures"));
				switch (status_id) {
				case 0:
					status[3].setImageResource(R.drawable.sh);
					imageView[3].setClickable(false);
					break;
				case 1:
					status[3].setImageResource(R.drawable.pass_01);
					imageView[3].setClickable(false);
					pass.add(info[3]);
					break;
				case 2:
					status[3].setImageResource(R.drawable.not_pass_01);
					noPass.add(info[3]);
					break;
				}
				break;
			case 6:
				ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl()+images,imageView[5], OptionsUtil.getOptions("uploadpictures"));
				switch (status_id) {
				case 0:
					status[5].setImageResource(R.drawable.sh);
					imageView[5].setClickable(false);
					break;
				case 1:
					status[5].setImageResource(R.drawable.pass_01);
					imageView[5].setClickable(false);
					pass.add(info[5]);
					break;
				case 2:
					status[5].setImageResource(R.drawable.not_pass_01);
					noPass.add(info[5]);
					break;
				}
				break;
			case 7:
				ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl()+images,imageView[4], OptionsUtil.getOptions("uploadpictures"));
				switch (status_id) {
				case 0:
					status[4].setImageResource(R.drawable.sh);
					imageView[4].setClickable(false);
					break;
				case 1:
					status[4].setImageResource(R.drawable.pass_01);
					imageView[4].setClickable(false);
					pass.add(info[4]);
					break;
				case 2:
					status[4].setImageResource(R.drawable.not_pass_01);
					noPass.add(info[4]);
					break;
				}
				break;

			default:
				// ide_types 1 to 3 land here on slots 0 to 2; for example ide_type 2 gives slot 1,
				// identity back.
				ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl()+images,imageView[ide_type-1], OptionsUtil.getOptions("uploadpictures"));
				switch (status_id) {
				case 0:
					status[ide_type-1].setImageResource(R.drawable.sh);
					imageView[ide_type-1].setClickable(false);
					break;
				case 1:
					status[ide_type-1].setImageResource(R.drawable.pass_01);
					imageView[ide_type-1].setClickable(false);
					pass.add(info[ide_type-1]);
					break;
				case 2:
					status[ide_type-1].setImageResource(R.drawable.not_pass_01);
					noPass.add(info[ide_type-1]);
					break;
				}
			break;
		}
		}
		// Runs after every slot is drawn; each tip line is hidden and emptied when its list is
		// empty, so stale text from a previous load does not remain.
		tips1.setText(R.string.info11);
		if(pass.size()!=0){
			iv_tips2.setVisibility(View.VISIBLE);
			// Names are joined with ',' by Tools.listToString before the fixed suffix.
			tips2.setText(Tools.listToString(pass, ',')+"已通过系统认证");
		}else{
			iv_tips2.setVisibility(View.GONE);
			tips2.setText("");
		}
		if(noPass.size()!=0){
			iv_tips3.setVisibility(View.VISIBLE);
			tips3.setText(Tools.listToString(noPass, ',')+"未通过认证，请重新上传信息，等待系统审核");
		}else{
			iv_tips3.setVisibility(View.GONE);
			tips3.setText("");
		}
	}
	/**
	 * Closes the screen only for the view with id image_overPriject; any other id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_overPriject:
			finish();
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new popup on each call and shows it at the bottom of parentView. The background
	 * drawable together with outside-touchable lets a touch outside the popup dismiss it. Every
	 * button closes the popup and clears the slide-in animation.
	 */
	public void InitPhoto() {
		pop_photo = new PopupWindow(this);
		View view = this.getLayoutInflater().inflate(R.layout.item_popupwindows,null);
		ll_popup_photo = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop_photo.setWidth(LayoutParams.MATCH_PARENT);
		pop_photo.setHeight(LayoutParams.WRAP_CONTENT);
		pop_photo.setBackgroundDrawable(new BitmapDrawable());
		pop_photo.setFocusable(true);
		pop_photo.setOutsideTouchable(true);
		pop_photo.setContentView(view);
		parent_photo = (RelativeLayout) view.findViewById(R.id.parent);
		bt_carema =(Button) view.findViewById(R.id.item_popupwindows_camera);
		bt_photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
		bt_cancel_photo = (Button) view.findViewById(R.id.item_popupwindows_cancel);
		ll_popup_photo.startAnimation(AnimationUtils.loadAnimation(this,R.anim.activity_translate_in));
		pop_photo.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
		// Taps on the popup's outer area close it without choosing anything.
		parent_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});
		// 拍照按钮事件
		bt_carema.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				camera();
                pop_photo.dismiss();
				ll_popup_photo.clearAnimation();
			}
		});
		// 相册按钮事件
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
	}
	/**
	 * Deletes the previous temporary photo named in the "temp" preferences, stores a fresh name,
	 * and asks the camera to write its full-size picture to that file on external storage. The
	 * name is committed before launch because onActivityResult reads it back when the camera
	 * returns no data.
	 */
	private void camera() {
		Intent openCameraIntent = new Intent("android.media.action.IMAGE_CAPTURE"); 
		SharedPreferences sharedPreferencesregister=getSharedPreferences("temp", MODE_PRIVATE); 
        ImageTools.deletePhotoAtPathAndName(Environment.getExternalStorageDirectory().getAbsolutePath(),sharedPreferencesregister.getString("tempName", ""));
        String fileName =  Tools.GetcutnameString()+".jpg";  
        SharedPreferences.Editor editor = sharedPreferencesregister.edit();  
        editor.putString("tempName",fileName);
        editor.commit(); 
    	Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(),fileName)); 
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri); 
        startActivityForResult(openCameraIntent, PHOTO_REQUEST_CUT); 
	}
	private void album() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT); 
    	openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*"); 
    	startActivityForResult(openAlbumIntent,PHOTO_REQUEST_CUT); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed step at any stage ends the flow quietly, and the slot keeps its
		// previous image.
		if (resultCode != RESULT_OK) {
			return;
		}
		Uri uri;
		switch (requestCode) {
		case PHOTO_REQUEST_CUT:
			// Album results carry the picked Uri; camera results written to EXTRA_OUTPUT usually
			// come back without data, so the saved temporary file is used instead.
			if (data != null && data.getData() != null) {
        		uri=data.getData(); 
        		System.out.println("Data"); 
        		Log.i("TAG", "path1="+uri.getPath());
        	}else { 
        		// 相机返回时可能没有数据，改用保存的临时文件
        		System.out.println("File"); 
        		String fileName =this.getSharedPreferences("temp", MODE_PRIVATE).getString("tempName", ""); 
        		uri = Uri.fromFile(new File(Environment .getExternalStorageDirectory(),fileName)); 
        		Log.i("TAG", "path2="+uri.getPath());
        	}
			// Both sources go through cropping, whose result returns under CROP_PICTURE.
			cropImage(uri, CROP_PICTURE);
			break;
		case CROP_PICTURE:
			try {
				Bitmap photo=null;
				// The cropped image is read from the returned file path (or, without one, from the
				// file that cropImage named) first, then from the "data" extra that return-data asks
				// for. Without any image the user is told.
				Uri photoUri = data != null && data.getData() != null ? data.getData() : mCropUri;
				if (photoUri != null) {
					// decodeFile takes a file path, so this works for file Uris such as mCropUri;
					// when decoding yields null, the extras are tried next.
					photo = BitmapFactory.decodeFile(photoUri.getPath());
				}
				if (photo == null) {
					Bundle extra = data.getExtras();
					if (extra != null) {
						photo = (Bitmap) extra.get("data");
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						photo.compress(Bitmap.CompressFormat.JPEG, 100,stream);
					}
				}
				// Any exception from these steps shows the failure toast instead of uploading.
				imageView[selectedIndex].setImageBitmap(photo);
				upLoadImage(photo,selectedIndex);
			} catch (Exception e) {
				ToastUtil.toast(this, "图片获取失败");
				e.printStackTrace();
			}
			break;
		}
	}
	/**
	 * The aspect is 8:5 (1.6:1) and matches the 320×200 output (320 / 200 = 1.6).
	 */
	private void cropImage(Uri uri, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 8);
		intent.putExtra("aspectY", 5);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 200);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		// Each crop gets a new file name under external storage, remembered in mCropUri for
		// onActivityResult.
		String tempfileName=Tools.GetcutnameString()+ ".png";
		mCropUri= Uri.parse("file://"+Environment .getExternalStorageDirectory().getPath() + "/"+tempfileName);
		// Also asks for a small bitmap in the result extras, which is the fallback when the output
		// file cannot be decoded.
		intent.putExtra("return-data", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mCropUri);
		startActivityForResult(intent, requestCode);
	}
	/**
	 * Shows a progress dialog that stays open until identifyPhoto finishes or a step fails, and
	 * posts the bitmap as Base64 under code upload_images. On status 100 it reads the stored image
	 * name from the result's "images" field and hands it to identifyPhoto with the slot's
	 * ide_type.
	 */
	private void upLoadImage(Bitmap photo,final int selectedIndex){
		dialog = new CustomProgressDialog(this).createDialog(this);
		dialog.setMessage("正在提交...");
		dialog.show();
		RequestParams params = new RequestParams();
		params.put("code", "upload_images");
		params.put("images", BitmapUtils.bitmapToBase64(photo));
		params.put("type", "jpg");
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
		  	@Override
		  	public void onSuccess(int statusCode, Header[] headers,
		  			JSONObject response) {
		  		super.onSuccess(statusCode, headers, response);
		  		try {
					switch (response.getInt("status")) {
					case 100:
						String result = response.getString("result");
						JSONObject jsonObject=new JSONObject(result);
						String icon=jsonObject.getString("images");
						// Uses the final parameter captured at call time, not the selectedIndex
						// field.
						int ide_type = getIdeType(selectedIndex);
						identifyPhoto(ide_type,icon);
						break;
					case 101:
					// Status 101 and any unlisted status are both reported as a server error.
					default:
						dialog.dismiss();
						ToastUtil.toast(AuthenticationUpLoadActivity.this, "图片上传失败，服务器错误！");
						break;
					}
				} catch (JSONException e) {
					dialog.dismiss();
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
	 * Posts code identify to link the uploaded image name to the user and credential type. Status
	 * 100 confirms and reloads the list through the handler; 101 reports a server error; 102
	 * reports that a passed credential cannot be changed.
	 */
	protected void identifyPhoto(final int ide_type,String icon) {
		RequestParams params = new RequestParams();
		params.put("code", "identify");
		params.put("user_id", userId);
		params.put("ide_type", ide_type);
		params.put("images", icon);
		HttpUtil.post(params, new MyJsonHttpResponseHandler(this){
		  	@Override
		  	public void onSuccess(int statusCode, Header[] headers,
		  			JSONObject response) {
		  		super.onSuccess(statusCode, headers, response);
		  		try {
					switch (response.getInt("status")) {
					case 100:
						dialog.dismiss();
						ToastUtil.toast(AuthenticationUpLoadActivity.this, "提交成功");
						// Reloading through the handler redraws every badge and tip from the
						// server's current state.
						handler.sendEmptyMessage(12);
						break;
					case 101:
						dialog.dismiss();
						ToastUtil.toast(AuthenticationUpLoadActivity.this, "提交失败，服务器错误！");
						break;
					case 102:
						dialog.dismiss();
						ToastUtil.toast(AuthenticationUpLoadActivity.this, "已通过认证不能修改！");
						break;
					}
				} catch (JSONException e) {
					dialog.dismiss();
					e.printStackTrace();
				}
		  	}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					Throwable throwable, JSONObject errorResponse) {
				// A network failure closes the dialog before the toast, so the screen is usable
				// again.
				dialog.dismiss();
				super.onFailure(statusCode, headers, throwable, errorResponse);
				ToastUtil.toast(AuthenticationUpLoadActivity.this, "网络异常，请检查你的网络！");
				Log.e("Error", "Error", throwable);
			}
		  });
	}
	/**
	 * Maps each slot view id to the index matching imageView's order, then opens the source popup;
	 * unknown ids are ignored.
	 */
	class MyImageListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.identity_front:
				selectedIndex=0;
				InitPhoto();
				break;
			case R.id.identity_back:
				selectedIndex=1;
				InitPhoto();
				break;
			case R.id.driver_front:
				selectedIndex=2;
				InitPhoto();
				break;
			case R.id.zizhi:
				selectedIndex=3;
				InitPhoto();
				break;
			case R.id.business:
				selectedIndex=4;
				InitPhoto();
				break;
			case R.id.passport:
				selectedIndex=5;
				InitPhoto();
				break;

			default:
				break;
			}
		}
		
	}

}
