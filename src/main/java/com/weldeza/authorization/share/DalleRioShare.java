/*
 * Hands shares to the right helper and checks inputs first. The Facebook link and bitmap paths
 * keep the caller's callback in the static mDalleRioShareCallBack and start
 * DalleRioFBShareActivity with a shareType extra. The bitmap itself travels through the static
 * sharePhotoBmp rather than the intent. The URI paths throw NullPointerException on a null URI,
 * and the app-specific ones show a toast instead of sharing when the target app is not installed.
 * They pass no callback, so their outcomes reach no caller.
 */
package com.weldeza.authorization.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;

/**
 * Singleton entry point. Facebook link and bitmap shares go through DalleRioFBShareActivity; all
 * other shares start intents directly.
 */
public class DalleRioShare {
	static final String TAG = "DalleRioShare";
	// 分享成功
	public final static int SHARE_SUCCESS = 0;
	// 分享取消
	public final static int SHARE_CANCEL = 1001;
	// 应用程序没有安装
	public final static int SHARE_APP_UNINSTALL = 1002;
	// 分享失败
	public final static int SHARE_ERROR = 1003;

	public final static int SHARE_FB_ERROR = 1004;

	/**
	 * Sent as the "shareType" extra to DalleRioFBShareActivity to select link or photo sharing.
	 */
	static final int SHARE_LINK = 20001;

	static final int SHARE_PHOTO = 20002;

	static Bitmap sharePhotoBmp;

	String shareLinkUrl = "http://passport.game-company.example/agreement/facebook";

	private DalleRioShare() {
	}

	/**
	 * 创建静态内部类
	 */
	private static class SingletonHolder {
		/**
		 * Created on the first getInstance call; JVM class initialization makes that creation
		 * happen once even across threads.
		 */
		public static DalleRioShare instance = new DalleRioShare();
	}

	public static DalleRioShare getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Static, so each Facebook share replaces the callback of any earlier one still pending.
	 */
	static DalleRioShareCallBack mDalleRioShareCallBack;

	/**
	 * 分享Facebook Link
	 * 
	 * @param context
	 * @param url
	 */
	public void shareFBLink(final Context context, String url,
			DalleRioShareCallBack gameShareCallBack) {
		// A null callback ends the call silently, with only a log line and no activity started.
		if (gameShareCallBack == null) {
			Log.e(TAG, "gameShareCallBack is null");
			return ;
		}
		mDalleRioShareCallBack = gameShareCallBack;
		// The install check is only logged; the activity is started whether or not the Facebook
		// app is present.
		DalleRioLogUtil.i(
				TAG,
				"DalleRioUtil.checkApkExist :"
						+ DalleRioUtil.checkApkExist(context,
								"com.facebook.katana"));
		Intent intent = new Intent(context, DalleRioFBShareActivity.class);
		intent.putExtra("shareType", SHARE_LINK);
		intent.putExtra("link", url);
		context.startActivity(intent);

	}

	/**
	 * 分享Facebook bitmap
	 * 
	 * @param context
	 * @param bitmap
	 */
	public void shareFBPhoto(final Context context, Bitmap bitmap,
			DalleRioShareCallBack gameShareCallBack) {
		// Checked before the bitmap, so a null callback with a null bitmap returns quietly instead
		// of throwing; with a real callback and a null bitmap, the callback is stored and then the
		// exception is thrown.
		if (gameShareCallBack == null) {
			Log.e(TAG, "gameShareCallBack is null");
			return ;
		}
		mDalleRioShareCallBack = gameShareCallBack;
		if (bitmap == null) {
			throw new NullPointerException("parameters is null or empty");
		}
		Intent intent = new Intent(context, DalleRioFBShareActivity.class);
		// Static handoff of the bitmap; it is only assigned here, and nothing in this class clears
		// it.
		sharePhotoBmp = bitmap;
		intent.putExtra("shareType", SHARE_PHOTO);
		context.startActivity(intent);

	}

	public void shareFBPhoto(final Activity context, Uri parse) {
		if (parse == null) {
			throw new NullPointerException("parameters is null or empty");
		}
		if (DalleRioUtil.checkApkExist(context, "com.facebook.katana")) {
			DalleRioFaceBookShareUtil.sharePhoto(context, parse);
		} else {
			DalleRioToastUtil.ShowLongInfo(context, "Please install Facebook");
		}

	}

	// fb分享视频
	public void shareFBVideo(final Activity context, Uri parse) {
		if (parse == null) {
			throw new NullPointerException("parameters is null or empty");
		}
		if (DalleRioUtil.checkApkExist(context, "com.facebook.katana")) {
			DalleRioFaceBookShareUtil.shareVideo(context, parse);
		} else {
			DalleRioToastUtil.ShowLongInfo(context, "Please install Facebook");
		}

	}

	// ins分享图片
	public void shareInsPhoto(final Context context, Uri parse) {
		if (null == parse) {
			throw new NullPointerException("parameters is null or empty");
		}
		if (DalleRioUtil.checkApkExist(context, "com.instagram.android")) {
			// With a null callback, Instagram failures are only logged.
			DalleRioInstagramShareUtil.sharePhoto(context, parse, null);
		} else {
			DalleRioToastUtil.ShowLongInfo(context,
					DalleRioStringUtil.resIdtoString(context, "ins_uninstall"));
		}
	}

	// ins分享视频
	public void shareInsVideo(final Context context, Uri parse) {
		if (null == parse) {
			throw new NullPointerException("parameters is null or empty");
		}
		if (DalleRioUtil.checkApkExist(context, "com.instagram.android")) {
			DalleRioInstagramShareUtil.shareVideo(context, parse, null);
		} else {
			DalleRioToastUtil.ShowLongInfo(context,
					DalleRioStringUtil.resIdtoString(context, "ins_uninstall"));
		}

	}

	/**
	 * 分享图片 移动设备的分享应用窗口
	 * 
	 * @param context
	 * @param parse
	 */
	public void sharePhoto(final Context context, Uri parse) {
		if (null == parse) {
			throw new NullPointerException("parameters is null or empty");
		}
		DalleRioShareAll.sharePhoto(context, parse, null);
	}

	// 分享视频
	public void shareVideo(final Context context, Uri parse) {

		if (null == parse) {
			throw new NullPointerException("parameters is null or empty");
		}
		DalleRioShareAll.shareVideo(context, parse, null);
	}

}
