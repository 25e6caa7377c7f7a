/*
 * Shows server images in a grid, with one ImageView per path built in code and no layout file. The
 * paths are relative and are joined to the image base URL for loading. Tapping a cell starts
 * ImagePreviewActivity with the relative path, not the full URL.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mimefen.yumibangbang.ImagePreviewActivity;
import com.mimefen.yumibangbang.utils.HttpUtil;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片网格：每格按路径显示服务器上的一张图片，点击后用 ImagePreviewActivity 查看大图（extra imageUrl 为图片路径）
 */
public class ImageGridViewAdapter extends BaseAdapter {
	private Context mContext;
	private String[] imagePaths;

	public ImageGridViewAdapter(Context con, String[] imagePaths) {
		this.mContext = con;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return imagePaths.length;
	}

	@Override
	public Object getItem(int position) {
		return imagePaths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView image;
		if (convertView == null) {
			image = new ImageView(mContext);
			// Cell height is 100dp converted to pixels, so a density of 2.0 gives 200px; the width
			// fills the column.
			int size = (int) (100 * mContext.getResources().getDisplayMetrics().density);
			image.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			convertView = image;
		} else {
			// The ImageView itself is the cell, so a recycled convertView is cast straight back.
			image = (ImageView) convertView;
		}
		ImageLoader.getInstance().displayImage(HttpUtil.getImageUrl() + imagePaths[position], image,
				OptionsUtil.getOptions("uploadpictures"));
		// The listener is set again on each bind, so a recycled cell previews the path at its
		// current position.
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ImagePreviewActivity.class);
				intent.putExtra("imageUrl", imagePaths[position]);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}
