/*
 * Sends image or video URIs to any app that accepts them through the system chooser, and can first
 * save a Bitmap as a JPEG and share its FileProvider URI. Failures are only logged. The callback
 * parameters are never called, so callers learn nothing of the outcome.
 */
package com.weldeza.authorization.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.dallerio.android.utils.DalleRioLogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DalleRioShareAll {
	public static final String TAG = "DalleRioShareAll";
	public static String INS_SHAREACTIVITY_NAME;
	static String type = "image/*";

	/**
	 * @param uri
	 *            本地图片
	 */
	public static void sharePhoto(Context context, Uri uri,
								  DalleRioShareCallBack gameShareCallBack) {
		try {
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/*");
			share.putExtra(Intent.EXTRA_STREAM, uri);
			context.startActivity(Intent.createChooser(share, "Share to"));
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
		}
	}

	public static void shareVideo(Context context, Uri uri,
								  DalleRioShareCallBack gameShareCallBack) {
		try {
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("video/*");
			context.startActivity(Intent.createChooser(shareIntent, "Share to"));
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
		}
	}

	public static void sharePhoto(final Context context, Bitmap bitmap,
								  DalleRioShareCallBack gameShareCallBack) {
		Uri uri = bitmap2uri(context, bitmap);
		DalleRioLogUtil.i(TAG, "Uri====>" + uri);
		// If saving failed, the share is dropped without any signal to the caller.
		if (uri != null) {
			sharePhoto(context, uri, gameShareCallBack);
		}
	}

	/**
	 * Same steps as DalleRioInstagramShareUtil.bitmap2uri: a millisecond-named JPEG at quality 100
	 * in the external Pictures folder, exposed under the package name plus .fileprovider. Any
	 * failure returns null.
	 */
	public static Uri bitmap2uri(Context c, Bitmap b) {

		Uri uri = null;
		try {
			String path = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
					.toString();
			File f = new File(path + File.separator + System.currentTimeMillis()
					+ ".jpg");
			OutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// Other apps may not open a file: URI into this app's folder (Android 7 on).
			uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", f);
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
		}
		return uri;
	}

}
