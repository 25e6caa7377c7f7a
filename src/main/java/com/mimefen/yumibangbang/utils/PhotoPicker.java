/*
 * Shows a bottom popup that opens the camera or the album; both start the chosen app with
 * PHOTO_REQUEST. The caller's onActivityResult passes the result to getPhoto. getPhoto takes the
 * returned Uri, or else the camera file named under "tempName" in the "temp" preferences, and
 * decodes it through BitmapUtils. If that fails, it tries the "data" bitmap extra. The camera file
 * name lives in preferences rather than a field, so it outlives this object.
 */
package com.mimefen.yumibangbang.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.mimefen.yumibangbang.R;

import java.io.File;

/**
 * 图片选择（拍照 / 相册）：底部弹出选择框，打开相机或相册，把返回的结果读成图片
 */
public class PhotoPicker {

	/**
	 * One request code covers both sources, so getPhoto tells them apart only by whether a data
	 * Uri came back.
	 */
	public static final int PHOTO_REQUEST = 1;// 拍照或相册选图
	private Activity activity;
	private PopupWindow pop_photo;
	private LinearLayout ll_popup_photo;

	public PhotoPicker(Activity activity) {
		this.activity = activity;
		pop_photo = new PopupWindow(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.item_popupwindows, null);
		ll_popup_photo = (LinearLayout) view.findViewById(R.id.ll_popup);
		pop_photo.setWidth(LayoutParams.MATCH_PARENT);
		pop_photo.setHeight(LayoutParams.WRAP_CONTENT);
		// A background drawable is set because on older platform versions a PopupWindow without
		// one does not close on outside touches or back.
		pop_photo.setBackgroundDrawable(new BitmapDrawable());
		pop_photo.setFocusable(true);
		pop_photo.setOutsideTouchable(true);
		pop_photo.setContentView(view);
		// Tapping the area around the buttons closes the popup without choosing.
		view.findViewById(R.id.parent).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// 拍照按钮事件
		view.findViewById(R.id.item_popupwindows_camera).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is launched first and the popup closed after.
				camera();
				dismiss();
			}
		});
		// 相册按钮事件
		view.findViewById(R.id.item_popupwindows_Photo).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				album();
				dismiss();
			}
		});
		view.findViewById(R.id.item_popupwindows_cancel).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * 从底部弹出选择框
	 */
	public void show(View parentView) {
		// The slide-in animation runs on the inner layout; dismiss() clears it.
		ll_popup_photo.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.activity_translate_in));
		pop_photo.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
	}

	private void dismiss() {
		pop_photo.dismiss();
		ll_popup_photo.clearAnimation();
	}

	/**
	 * 打开相机
	 */
	private void camera() {
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SharedPreferences pref = activity.getSharedPreferences("temp", Context.MODE_PRIVATE);// 保存照片的名称，拍照回来时读取
		String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The previous camera file is deleted before a new name is saved, so repeated shots leave
		// at most one file behind. On the first use the stored name is empty and nothing is
		// deleted.
		ImageTools.deletePhotoAtPathAndName(sdcard, pref.getString("tempName", ""));
		String fileName = Tools.GetcutnameString() + ".jpg";
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("tempName", fileName);
		// commit writes synchronously, so the name is saved before the camera starts and getPhoto
		// can read it later.
		editor.commit();
		Uri imageUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
		// EXTRA_OUTPUT asks the camera app to write the full-size image to this file.
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		activity.startActivityForResult(openCameraIntent, PHOTO_REQUEST);
	}

	/**
	 * 打开相册
	 */
	private void album() {
		Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
		openAlbumIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		activity.startActivityForResult(openAlbumIntent, PHOTO_REQUEST);
	}

	/**
	 * 拍照或相册选回的图片（在 onActivityResult 里调用）；不是选图结果时返回 null，读不出时提示并返回 null
	 */
	public Bitmap getPhoto(int requestCode, int resultCode, Intent data) {
		// Cancelled picks and other request codes give null with no toast.
		if (resultCode != Activity.RESULT_OK || requestCode != PHOTO_REQUEST) {
			return null;
		}
		Uri uri;
		// An album pick returns a content Uri in data; a camera shot written to EXTRA_OUTPUT may
		// return no data, so the saved file name is used.
		if (data != null && data.getData() != null) {
			uri = data.getData();
		} else {
			// 相机返回时可能没有数据，改用保存的临时文件
			String fileName = activity.getSharedPreferences("temp", Context.MODE_PRIVATE).getString("tempName", "");
			uri = Uri.fromFile(new File(Environment.getExternalStorageDirectory(), fileName));
		}
		Bitmap photo = BitmapUtils.decodeUri(activity, uri);
		// Falls back to the "data" bitmap extra when the Uri cannot be decoded.
		if (photo == null && data != null && data.getExtras() != null) {
			photo = (Bitmap) data.getExtras().get("data");
		}
		// The toast appears only after both attempts give nothing.
		if (photo == null) {
			ToastUtil.toast(activity, "图片读取失败");
		}
		return photo;
	}
}
