/*
 * Builds Universal Image Loader display options whose placeholder, empty-URI and failure image is
 * picked by one of the key constants. Each call builds a new options object, caches images in
 * memory only, not on disk, and also stores the result in the shared static field.
 */
package com.mimefen.yumibangbang.utils;

import com.mimefen.yumibangbang.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class OptionsUtil {

	public static final String USER_IMG = "userImg";
	public static final String UPLOADPICTURES = "uploadpictures";
	public static final String USER_IMG_F = "userImg_f";
	public static final String APPLYFOR_MR = "applyfor_mr";

	public static DisplayImageOptions option = null;

	public static DisplayImageOptions getOptions(String str) {
		// Any key not matched below keeps the head portrait image; str must not be null because
		// equals is called on it.
		int loadIcon = R.drawable.headportrait;
		if (str.equals(USER_IMG)) {
			loadIcon = R.drawable.headportrait;
		} else if (str.equals(UPLOADPICTURES)) {
			loadIcon = R.drawable.uploadpictures;
		} else if (str.equals(USER_IMG_F)) {
			loadIcon = R.drawable.ic_launcher;
		} else if (str.equals(APPLYFOR_MR)) {
			loadIcon = R.drawable.ic_launcher;
		}

		// The static field is overwritten on every call, so it always holds the most recent
		// options, whatever key they were built for.
		option = new DisplayImageOptions.Builder()
				.showStubImage(loadIcon)
				.showImageForEmptyUri(loadIcon)
				.showImageOnFail(loadIcon)
				.cacheInMemory(true)
				.cacheOnDisc(false).build();
		return option;

	}

}
