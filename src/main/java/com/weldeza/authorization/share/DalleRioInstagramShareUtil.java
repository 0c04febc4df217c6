/*
 * Sends local image or video URIs to the Instagram app through ACTION_SEND and a chooser, and can
 * first turn a Bitmap into a shareable content URI. All state is static. INS_SHAREACTIVITY_NAME,
 * when set, targets one Instagram activity instead of the whole package. mGameShareCallBack holds
 * the last caller's callback, which only ever receives SHARE_ERROR; nothing reports success.
 */
package com.weldeza.authorization.share;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class DalleRioInstagramShareUtil{
	public static final String TAG = "DalleRioInstagramShareUtil";
	/**
	 * Class name of an Instagram activity; when null or empty, the intent is limited to the
	 * Instagram package instead.
	 */
	public static String INS_SHAREACTIVITY_NAME;
	static String type = "image/*";
	/**
	 * Overwritten on every call, including with null from DalleRioShare.
	 */
	static DalleRioShareCallBack mGameShareCallBack;

	/**
	 * @param uri
	 *            本地图片
	 */
	public static void sharePhoto(Context context, Uri uri,
			DalleRioShareCallBack gameShareCallBack) {
		mGameShareCallBack = gameShareCallBack;
		try {
			Intent share = new Intent();

			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.setType("image/*");
			if (!DalleRioStringUtil.isEmpty(INS_SHAREACTIVITY_NAME)) {
				ComponentName cn = new ComponentName("com.instagram.android",
						INS_SHAREACTIVITY_NAME);
				share.setComponent(cn);
			} else {
				share.setPackage("com.instagram.android");
			}
			context.startActivity(Intent.createChooser(share, "Share to"));
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
			if (mGameShareCallBack != null) {
				mGameShareCallBack.onComplete(
						DalleRioShare.SHARE_ERROR, e.getMessage());
			}
		}
	}

	public static void shareVideo(Context context, Uri uri,
			DalleRioShareCallBack gameShareCallBack) {
		mGameShareCallBack = gameShareCallBack;
		try {
			Intent share = new Intent();

			share.setAction(Intent.ACTION_SEND);
			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.setType("video/*");
			if (!DalleRioStringUtil.isEmpty(INS_SHAREACTIVITY_NAME)) {
				ComponentName cn = new ComponentName("com.instagram.android",
						INS_SHAREACTIVITY_NAME);
				share.setComponent(cn);
			} else {
				share.setPackage("com.instagram.android");
			}
			context.startActivity(Intent.createChooser(share, "Share to"));
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
			if (mGameShareCallBack != null) {
				mGameShareCallBack.onComplete(
						DalleRioShare.SHARE_ERROR, e.getMessage());
			}
		}
	}

	public static void sharePhoto(final Context context, Bitmap bitmap,
			DalleRioShareCallBack gameShareCallBack) {
		// Must be stored before bitmap2uri runs, because bitmap2uri reports its own failures
		// through this static field.
		mGameShareCallBack = gameShareCallBack;
		Uri uri = bitmap2uri(context, bitmap);
		DalleRioLogUtil.i(TAG, "Uri====>" + uri);
		// A null URI has already been reported by bitmap2uri when a callback was given, so nothing
		// more is sent.
		if (uri != null) {
			sharePhoto(context, uri, gameShareCallBack);
		}
	}

	/**
	 * Writes the bitmap as a JPEG at quality 100 to a file named by the current millisecond in the
	 * app's external Pictures folder. It then wraps the file in a FileProvider URI whose authority
	 * is the package name plus .fileprovider, for example com.example.app.fileprovider. That
	 * provider must be declared and must cover this folder. Any failure, including a null external
	 * folder, yields null.
	 */
	public static Uri bitmap2uri(Context c, Bitmap b) {
		
		
		Uri uri = null;
		try {
			String path = c.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
					.toString();
			File f = new File(path + File.separator +System.currentTimeMillis() + ".jpg");
			OutputStream out = new FileOutputStream(f);
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			// Other apps may not open a file: URI into this app's folder (Android 7 on).
			uri = FileProvider.getUriForFile(c, c.getPackageName() + ".fileprovider", f);
		} catch (Exception e) {
			DalleRioLogUtil.e(TAG, e.getMessage());
			if (mGameShareCallBack != null) {
				mGameShareCallBack.onComplete(
						DalleRioShare.SHARE_ERROR, e.getMessage());
			}
		}
		return uri;
	}

}
