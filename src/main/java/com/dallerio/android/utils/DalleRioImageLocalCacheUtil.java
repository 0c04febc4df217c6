/*
 * Reads are static and writes go through an instance, but both resolve file names against the same
 * directory, so a file written by setBitmapToLocal is read back by getBitmapFromLocal under the
 * same name.
 */
package com.dallerio.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Disk cache of downloaded images, one file per name under DalleRioImageUtil.IMAGE_CACHE_DIR.
 */
public class DalleRioImageLocalCacheUtil {

	private static final String TAG = "DalleRioImageLocalCacheUtil";

	public DalleRioImageLocalCacheUtil() {
	}

	/**
	 * Null when the file is missing or can't be decoded.
	 */
	public static Bitmap getBitmapFromLocal(String fileName) {
		File file = new File(DalleRioImageUtil.IMAGE_CACHE_DIR, fileName);
		if (!file.exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(file.getAbsolutePath());
	}

	public void setBitmapToLocal(String fileName, Bitmap bitmap) {
		File dir = new File(DalleRioImageUtil.IMAGE_CACHE_DIR);
		if (!dir.exists()) {
			// The result of mkdirs is not checked; if it fails, opening the file below throws
			// FileNotFoundException, which is an IOException and is logged.
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			// Overwrites any existing file with the same name.
			out = new FileOutputStream(new File(dir, fileName));
			// PNG keeps the alpha channel; decoding reads the content, not the file name
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			DalleRioLogUtil.e(TAG, "setBitmapToLocal " + e.getMessage());
		} finally {
			// out is null when the open failed, so close is only called on a stream that was
			// actually opened.
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
