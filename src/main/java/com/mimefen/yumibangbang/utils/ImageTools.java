/*
 * Deletes one regular file named fileName inside dirPath and skips null or empty names;
 * PhotoPicker calls it to drop its previous camera photo.
 */
package com.mimefen.yumibangbang.utils;

import java.io.File;

/**
 * 图片文件操作
 */
public class ImageTools {

	/**
	 * 删除目录 dirPath 下名为 fileName 的照片；文件名为空或文件不存在时什么也不做
	 */
	public static void deletePhotoAtPathAndName(String dirPath, String fileName) {
		if (dirPath == null || fileName == null || fileName.length() == 0) {
			return;
		}
		File file = new File(dirPath, fileName);
		// isFile() is false for directories and missing paths, so a directory with that name is
		// never removed.
		if (file.isFile()) {
			file.delete();
		}
	}
}
