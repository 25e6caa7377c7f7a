/*
 * Shows one server image, loaded by ImageLoader from the image host plus the relative path passed
 * as the "imageUrl" extra; the back image closes the screen.
 */
package com.mimefen.yumibangbang;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mimefen.yumibangbang.utils.HttpUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * @Description:图片预览
 */
public class ImagePreviewActivity extends Activity {
	private String imageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_preview);
		// A path relative to the server root, appended as-is to the image host below.
		imageUrl = getIntent().getStringExtra("imageUrl");
		setViews();
		addListener();
	}

	private void setViews() {
		ImageView mImageView = (ImageView) findViewById(R.id.iv_photo);
		// ImageLoader must already be initialised when this runs; if the extra is missing, the
		// text null is appended to the host.
		ImageLoader.getInstance().displayImage(
				HttpUtil.getImageUrl() + imageUrl, mImageView);
	}

	private void addListener() {

	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.image_overPriject:// 返回按钮
			finish();
			break;
		}
	}

}
