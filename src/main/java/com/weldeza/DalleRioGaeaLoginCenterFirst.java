/*
 * Turns a logo code tapped in the picker grid into a login by Google, Facebook, Twitter, guest or
 * Gaea account. Google, Facebook, Twitter and guest first show a progress dialog, then start their
 * own flow with the caller's listener. The Gaea path instead dismisses the shared picker dialog in
 * DalleRioGaeaLoginCenter and opens WeldeZaRegist's flow.
 */
package com.weldeza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;
import com.weldeza.authorization.DalleRioGaeaBtn.DalleRioGaeaBtnFacebook;
import com.weldeza.authorization.DalleRioGaeaBtn.DalleRioGaeaBtnGooglePlus;
import com.weldeza.authorization.DalleRioGaeaBtn.DalleRioGaeaBtnTwitter;
import com.weldeza.dao.GaeaUserEntityRq;
import com.weldeza.login_new.WeldeZaRegist;

import java.util.List;

public class DalleRioGaeaLoginCenterFirst {
	private final static String TAG = "DalleRioGaeaLoginCenterFirst_new";

	/**
	 * Dispatches a logo code from the grid. The values match the constants in
	 * DalleRioGaeaLoginCenter, and an unknown code does nothing. A null logoNum throws on
	 * unboxing.
	 */
	public static void gaeaLoginCenterFirst(Context context, final Integer logoNum, final DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener) {

		switch (logoNum) {
			case DalleRioGaeaLoginCenter.GOOGLELOGO:
				googleLogin(context, gaeaLoginCenterListener);
				break;
			case DalleRioGaeaLoginCenter.FACEBOOKLOGO:
				facebookLogin(context, gaeaLoginCenterListener);
				break;
			case DalleRioGaeaLoginCenter.TWITTERLOGO:
				twitterLogin(context, gaeaLoginCenterListener);

				break;
			case DalleRioGaeaLoginCenter.GUESTLOGO:
				guestLogin(context, gaeaLoginCenterListener);
				break;
			case DalleRioGaeaLoginCenter.GAEALOGO:
				gaeaLogin(context, gaeaLoginCenterListener);
				break;
			default:
				break;
		}
	}

	/**
	 * Google login is refused with a tip when the first browser package contains "vivo"; that also
	 * covers the case where no browser resolves, since getBrowserApp then returns "vivo".
	 */
	static void googleLogin(Context context, DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener) {
		//		gp登陆
		DalleRioLogUtil.i(TAG, "厂商：" + Build.BRAND);
		if (getBrowserApp(context).contains("vivo")) {
			DalleRioToastUtil.ShowShortInfo(context, DalleRioStringUtil.resIdtoString(context, "vivobrowser_tips"));
		} else {
			DalleRioUtil.showProgressDialog(null);
			DalleRioGaeaBtnGooglePlus.getInstance().googleAuthLogin(gaeaLoginCenterListener);
		}

	}

	static int need_bind = 0;

	@SuppressLint("WrongConstant")
	public static String getBrowserApp(Context context) {
		String packageName = "vivo";
		String activityName = "vivo";

		String ACTION = "android.intent.action.VIEW";
		String DEFAULT = "android.intent.category.DEFAULT";
		String BROWSABLE = "android.intent.category.BROWSABLE";
		Intent intent = new Intent(ACTION);
		intent.addCategory(DEFAULT);
		intent.addCategory(BROWSABLE);
		Uri uri = Uri.parse("http://");
		intent.setDataAndType(uri, null);
		PackageManager pManager = context.getPackageManager();
		List<ResolveInfo> lst = pManager.queryIntentActivities(intent, PackageManager.GET_INTENT_FILTERS);
		if (lst.size() > 0) {
			ResolveInfo resolveInfo = lst.get(0);
			activityName = resolveInfo.activityInfo.name;
			packageName = resolveInfo.activityInfo.packageName;
			DalleRioLogUtil.i(TAG, "packageName : " + packageName);
			DalleRioLogUtil.i(TAG, "className : " + activityName);
		}

		return packageName;
	}

	static void facebookLogin(Context context, DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener) {
		//		fb登陆
		DalleRioUtil.showProgressDialog(null);
		DalleRioGaeaBtnFacebook.DalleRioGaeabtnfacebook(context, gaeaLoginCenterListener);
	}

	static void twitterLogin(Context context, DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener) {
		//		twitter登陆
		DalleRioUtil.showProgressDialog(null);
		DalleRioGaeaBtnTwitter.dalleRioGaeabtntwitter(context, gaeaLoginCenterListener);
	}

	static void guestLogin(Context context, DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener) {
		//		游客登陆
		DalleRioUtil.showProgressDialog(null);
		gaeaFastRegist(context, gaeaLoginCenterListener);
	}

	/**
	 * The guest account name is the device id, or the MAC address when the device id is null. The
	 * user goes out with type "guest" and the shared picker dialog to the account manager.
	 */
	public static void gaeaFastRegist(final Context context, final DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener) {

		String did = DalleRioUtil.getLocalDeviceId(context);
		String mob_id = "";
		if (did != null) {
			mob_id = did;
		} else {
			mob_id = DalleRioUtil.getLocalMacAddress(context);
		}

		GaeaUserEntityRq user = new GaeaUserEntityRq();
		user.setName(mob_id);
		user.setType("guest");

		DalleRioAccountManager.gaeaFastRegist(context, user, DalleRioGaeaLoginCenter.dialogLoginCenter, gaeaLoginCenterListener);
	}

	static void gaeaLogin(final Context context, final DalleRio.IGaeaLoginCenterListener gaeaLoginCenterListener) {

		// Relies on the picker dialog already existing, which holds when this runs from a grid
		// tap. Unlike gaeaLoginCenter, it passes true to gaeaLoginOrRegist.
		DalleRioGaeaLoginCenter.dialogLoginCenter.dismiss();
		WeldeZaRegist.getInstance().gaeaLoginOrRegist(context, gaeaLoginCenterListener, true);
	}

}
