/*
 * Builds a picture-album browser from the MediaStore. At construction, every external image is
 * read newest first and grouped by bucket name in first-seen order, then kept as two parallel
 * lists of names and path lists. getView shows each group's first, and so newest, path as a local
 * thumbnail, with the folder name and image count. Grouping runs once, so images added later
 * appear only in a new adapter.
 */
package com.mimefen.yumibangbang.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mimefen.yumibangbang.R;
import com.mimefen.yumibangbang.utils.OptionsUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 相册文件夹列表：手机里的图片按所在文件夹分组，每格显示第一张图、文件夹名和图片数
 */
public class FolderAdapter extends BaseAdapter {
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * names and folders are parallel: index i of each describes the same folder.
	 */
	private List<String> names = new ArrayList<String>();// 文件夹名
	private List<List<String>> folders = new ArrayList<List<String>>();// 每个文件夹的图片路径

	public FolderAdapter(Context context, int flag) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(context);
		loadFolders();
	}

	/**
	 * 从媒体库读出所有图片，按文件夹分组
	 */
	private void loadFolders() {
		// A LinkedHashMap keeps folders ordered by their newest image, because the rows arrive
		// sorted by DATE_ADDED descending.
		Map<String, List<String>> map = new LinkedHashMap<String, List<String>>();
		Cursor cursor = null;
		try {
			cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
					null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
			// query may return null; the loop then does not run and the adapter stays empty.
			while (cursor != null && cursor.moveToNext()) {
				String bucket = cursor.getString(0);
				String path = cursor.getString(1);
				// Rows without a file path are skipped, so every stored group holds at least one
				// path.
				if (path == null) {
					continue;
				}
				// A null bucket name is a valid LinkedHashMap key, so such images still form one
				// group.
				List<String> paths = map.get(bucket);
				if (paths == null) {
					paths = new ArrayList<String>();
					map.put(bucket, paths);
				}
				paths.add(path);
			}
		} catch (Exception e) {
			// A failure during the query keeps the groups read so far; finally closes the cursor
			// either way.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		for (Map.Entry<String, List<String>> entry : map.entrySet()) {
			names.add(entry.getKey());
			folders.add(entry.getValue());
		}
	}

	@Override
	public int getCount() {
		return folders.size();
	}

	@Override
	public Object getItem(int position) {
		return folders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			vHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.plugin_camera_select_folder, null);
			vHolder.image = (ImageView) convertView.findViewById(R.id.file_image);
			vHolder.name = (TextView) convertView.findViewById(R.id.name);
			vHolder.num = (TextView) convertView.findViewById(R.id.filenum);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}
		List<String> paths = folders.get(position);
		ImageLoader.getInstance().displayImage("file://" + paths.get(0), vHolder.image,
				OptionsUtil.getOptions(OptionsUtil.UPLOADPICTURES));
		vHolder.name.setText(names.get(position));
		vHolder.num.setText(String.valueOf(paths.size()));
		return convertView;
	}

	class ViewHolder {
		ImageView image;
		TextView name;
		TextView num;
	}
}
