/*
 * Decides whether the client must update by comparing a server version string against
 * DalleRio.ClientVersion, then either shows an update prompt or finishes the calling Activity.
 * dalleRioVersionManage turns both strings into zero-padded maps, one entry per dot-separated
 * segment, and compares them segment by segment. showAlert builds the MaterialDialog, whose
 * buttons lead to downloadNewVersion, which opens the store page. The static flags are shared by
 * all dialog callbacks: isShowDialog decides whether a dismissed prompt reappears, and
 * isForceUpdate, set on each showAlert call from DalleRioAdstrack.forced_update, decides whether
 * backing out ends the SDK. The context passed in must be an Activity, because the code casts it
 * to one.
 */
package com.weldeza.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.DalleRioStringUtil;

import java.util.HashMap;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("UseSparseArrays")
public class DalleRioGaeaVersionManage{
	private static String TAG = DalleRioGaeaVersionManage.class.getSimpleName();
	/**
	 * Segment index to numeric value, padded with zeros up to key 10. Both maps are static and
	 * cleared at the start of each dotted comparison, so they only hold the latest call's data.
	 */
	static HashMap <Integer,Integer> map_latest_version = new HashMap <> ();
	static HashMap <Integer,Integer> map_ClientVersion = new HashMap <> ();
	/**
	 * While true, the dismiss listener in showAlert shows the update dialog again. Callbacks clear
	 * it when the prompt should really go away.
	 */
	public static boolean isShowDialog = true;
	/**
	 * Written by showAlert and read later by the cancel and missing-store callbacks, so it
	 * reflects the most recently built dialog.
	 */
	public static boolean isForceUpdate = true;
	/**
	 * 版本比对
	 */
	public static void dalleRioVersionManage(final Context context,String latest_version) {
		// Matches any string that has at least one ASCII letter anywhere in it.
		String regex = ".*[a-zA-Z]+.*";
		if (latest_version == null || DalleRio.ClientVersion == null || DalleRio.ClientVersion.equals("") || latest_version.equals("")) return;
		Matcher m1 = Pattern.compile(regex).matcher(latest_version);//如果传进来的服务器版本号为 带 字母的 如"V.1.00"
		Matcher m2 = Pattern.compile(regex).matcher(DalleRio.ClientVersion);//如果本地的版本号为 带 字母的 "V1.1.00"
		// A letter in either version skips the check entirely: no dialog is shown and the Activity
		// is not finished.
		if (m1.matches() || m2.matches()) return;
		// Plain integers on both sides, e.g. "12" vs "11": 12 > 11 shows the dialog. No return
		// follows, but the dotted branch below is skipped because neither string has a dot.
		if (!latest_version.contains(".") && !DalleRio.ClientVersion.contains(".")) {//如果服务器返回的版本号与本地的版本号都不包含（"."）
			int latest_version_int = Integer.parseInt(latest_version);//最新版本号
			int ClientVersion_int = Integer.parseInt(DalleRio.ClientVersion);//本地版本号
			// Equal or older server version: the Activity is closed at once.
			if (latest_version_int <= ClientVersion_int) {//如果最新版本小于等于本地版本号，不弹出弹窗
				((Activity) context).finish();
				return;
			} else {//否则显示弹窗，完成版本更新
				if (context != null) {
					MaterialDialog.Builder dialog = showAlert(context);
					if(dialog != null && !((Activity)context).isFinishing()){
						dialog.show();
					}
				}
			}
		}
		// Reached when either side has a dot, e.g. server "2" vs client "1.5": "2" becomes {0:2,
		// 1..10:0}, so the two can be compared segment by segment.
		if (latest_version.contains(".") || DalleRio.ClientVersion.contains(".")) {// 服务器返回的版本号与本地的版本号包含了"."
			String s1 = null;
			String s2 = null;
			int ClientVersionLength = 0;
			int latest_version_length = 0;
			String[] latestParts = null;
			String[] clientParts = null;
			int j = 0;
			int k = 0;
			map_latest_version.clear();
			map_ClientVersion.clear();
			//解析 latest_version
			if (latest_version.contains(".")) {
				s1 = new String(latest_version);
				DalleRioLogUtil.i(TAG, "latest_version_s:" + s1);
				// Each segment must parse as an int, or Integer.parseInt throws
				// NumberFormatException. For example, "1..2" yields an empty segment and fails.
				latestParts = s1.split("\\.");
				latest_version_length = latestParts.length;
				DalleRioLogUtil.i(TAG, "latest_version_length:" + latest_version_length);
				for (String part : latestParts) {
					map_latest_version.put(j++,Integer.parseInt(part));
					DalleRioLogUtil.i(TAG, "map_latest_version_size:"+map_latest_version.size());
				}
				// Pads with zeros until the map has 11 entries, e.g. "1.2.0" fills keys 3 to 10,
				// so "1.2" and "1.2.0" compare as equal.
				if (latest_version_length < 10){
					for (int g = latest_version_length; map_latest_version.size() <= 10; g++)
						map_latest_version.put(g, 0);
				}
			}else{
				// The j counter starts at 0, so ++j fills keys 1 to 10 after the single value at
				// key 0.
				map_latest_version.put(0, Integer.parseInt(latest_version));
				while (map_latest_version.size() <= 10)
					map_latest_version.put(++j, 0);
			}
			//解析 ClientVersion
			if (DalleRio.ClientVersion.contains(".")) {
				s2 = new String(DalleRio.ClientVersion);
				clientParts = s2.split("\\.");
				ClientVersionLength = clientParts.length;
				for (String part : clientParts)
					map_ClientVersion.put(k++,Integer.parseInt(part));
				if(ClientVersionLength < 10){
					for(int h = ClientVersionLength ; map_ClientVersion.size() <= 10; h ++){
						map_ClientVersion.put(h,0);
					}
				}
			} else {
				map_ClientVersion.put(0, Integer.parseInt(DalleRio.ClientVersion));
				while (map_ClientVersion.size() <= 10)
					map_ClientVersion.put(++k, 0);
			}
			for(Entry<Integer, Integer> entry: map_latest_version.entrySet()){
				DalleRioLogUtil.i(TAG,"map_latest_version:"+entry);
			}
			for(Entry<Integer, Integer> entry: map_ClientVersion.entrySet()){
				DalleRioLogUtil.i(TAG,"map_ClientVersion:"+entry);
			}
			// Lexicographic compare of the first 10 segments, e.g. server "1.2.0" vs client
			// "1.1.9": segment 0 ties at 1, then 2 > 1 at segment 1, so the dialog is shown.
			for (int p = 0; p < 10; p++) {
				int x = map_latest_version.get(p);//获取服务器返回的版本号
				int y = map_ClientVersion.get(p);//获取本地版本号
				DalleRioLogUtil.i(TAG,x);
				DalleRioLogUtil.i(TAG,y);
				if (x > y) {
					if (context != null) {
						MaterialDialog.Builder dialog = showAlert(context);
						if(dialog != null && !((Activity)context).isFinishing()){
							dialog.show();
							return;
						}
					}
					// Also returns when the dialog could not be shown, so the Activity is left
					// open in that case.
					return;
				}
				// The client is ahead at this segment, e.g. "1.9" vs client "1.10" gives 9 < 10,
				// so later segments are ignored and the Activity finishes.
				if (x < y) {
					break;
				}
			}
			((Activity) context).finish();//否则不显示弹窗
		}
	}

	/**
	 * 版本更新弹窗,立即更新
	 */
	public static MaterialDialog.Builder showAlert(final Context context) {
		MaterialDialog.Builder updateDialog = null;
		// Returns null for an Activity that is already finishing. Callers check for null before
		// showing.
		if(context instanceof Activity && ((Activity)context).isFinishing()){
			updateDialog = null;
		}else{
			updateDialog = new MaterialDialog.Builder(context);
			int icon = DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_gaea_icon");
			String s = DalleRioStringUtil.resIdtoString(context, "new_version");
			String s1 = DalleRioStringUtil.resIdtoString(context, "update_game_at_appstore");
			String cancelBtnTex = DalleRioStringUtil.resIdtoString(context, "do_not_update");
			// Final alias so the listeners below can show this same builder again.
			final MaterialDialog.Builder builder1 = updateDialog;
			updateDialog.iconRes(icon)
					.limitIconToDefaultSize()
					.title(DalleRioRhelperUtil.getStringResIDByName(context, "update_alert"))
					.content(s + s1)
					.positiveText(DalleRioRhelperUtil.getStringResIDByName(context, "immediately_update"));
			// A forced_update value of "0" selects forced mode: the dialog can't be cancelled and
			// has only the update button. Any other value, or an empty one, gives an optional
			// update with a cancel button.
			if (!TextUtils.isEmpty(DalleRioAdstrack.forced_update) && "0".equals(DalleRioAdstrack.forced_update)) {
				isForceUpdate = true;
				updateDialog.cancelable(false);
				updateDialog.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						// With a null down_url the click does nothing, and the dismiss listener
						// shows the dialog again.
						if (DalleRioAdstrack.down_url != null) {
							isShowDialog = true;
							downloadNewVersion(context);
						}
					}
				});
			} else {
				isForceUpdate = false;
				updateDialog.cancelable(true);
				updateDialog.negativeText(cancelBtnTex);
				updateDialog.callback(new MaterialDialog.ButtonCallback() {
					@Override
					public void onPositive(MaterialDialog dialog) {
						if (DalleRioAdstrack.down_url != null) {
							isShowDialog = true;
							downloadNewVersion(context);
						} else {
							// An optional update with no download link just closes the Activity.
							// The flag is cleared first so the dismiss listener does not reopen
							// the dialog.
							if(context != null && !((Activity)context).isFinishing()){
								isShowDialog = false;
								((Activity)context).finish();
							}
						}
					}

					@Override
					public void onNegative(MaterialDialog dialog) {
						if(context != null && !((Activity)context).isFinishing()){
							((Activity)context).finish();
						}
					}
				});
			}
			// Reopens the prompt after each dismissal, including the automatic one after a button
			// press, as long as isShowDialog is still true.
			updateDialog.dismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if(context != null && !((Activity)context).isFinishing() && isShowDialog){
						builder1.show();
					}
				}
			});
			updateDialog.cancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cleared first so that the dismiss listener, which reads this flag, does not
					// reopen the update dialog.
					isShowDialog = false;
					if(context != null && !((Activity)context).isFinishing()){
						if(isForceUpdate){
							int icon = DalleRioRhelperUtil.getDrawableResIDByName(context, "com_dallerio_gaea_icon");
							// Asks to confirm leaving. Confirming ends the SDK, while backing out
							// or cancelling returns to the update prompt.
							new MaterialDialog.Builder(context)
									.iconRes(icon)
									.limitIconToDefaultSize()
									.title(DalleRioRhelperUtil.getStringResIDByName(context, "dialog_title_1"))
									.content(DalleRioRhelperUtil.getStringResIDByName(context, "dialog_message_2"))
									.positiveText(DalleRioRhelperUtil.getStringResIDByName(context, "dialog_button_ok"))
									.negativeText(DalleRioRhelperUtil.getStringResIDByName(context, "dialog_button_cancel"))
									.callback(new MaterialDialog.ButtonCallback() {
										@Override
										public void onPositive(MaterialDialog dialog) {
											isShowDialog = false;
											// Tears down the SDK and finishes both the SDK's
											// stored Activity and this one, so the app closes
											// without updating.
											DalleRio.gaeaSDKonDestory(DalleRio.CONTEXT);
											((Activity) DalleRio.CONTEXT).finish();
											((Activity)context).finish();
										}
										@Override
										public void onNegative(MaterialDialog dialog) {
											isShowDialog = true;
											builder1.show();
										}
									})
									.cancelListener(new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											isShowDialog = true;
											builder1.show();
										}
									})
									.show();
						}else{
							((Activity)context).finish();
						}
					}
				}
			});
		}
		return updateDialog;
	}

	/**
	 * 确定更新后，跳转到应用市场获取最新版本
	 */
	private static void downloadNewVersion(final Context context) {
		try {
			// An empty down_url does nothing here, so the progress dialog is never shown.
			if (!TextUtils.isEmpty(DalleRioAdstrack.down_url)) {
				DalleRioUtil.showProgressDialog(null);
				Uri uri = Uri.parse("market://details?id=" + DalleRioAdstrack.down_url);
				Intent intent = new Intent("android.intent.action.VIEW", uri);
				// With an empty marketPkg, the intent goes to whichever app handles market links.
				if (!TextUtils.isEmpty(DalleRioAdstrack.marketPkg)) {
					// The preferred store app must be installed. Otherwise a tip dialog is shown
					// on the UI thread instead.
					if (DalleRioUtil.checkApkExist(context, DalleRioAdstrack.marketPkg)) {
						intent.setPackage(DalleRioAdstrack.marketPkg);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						((Activity) context).startActivity(intent);
					} else {
						((Activity) context).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Keeps the update prompt from reappearing behind the tip. In
								// forced mode, confirming the tip ends the SDK and finishes both
								// Activities.
								isShowDialog = false;
								DalleRioUtil.getInstance().showTipsDialog(context, "Please Install Google Play", new MaterialDialog.ButtonCallback() {
									@Override
									public void onPositive(MaterialDialog dialog) {
										if(isForceUpdate){
											DalleRio.gaeaSDKonDestory(DalleRio.CONTEXT);
											((Activity)DalleRio.CONTEXT).finish();
											((Activity)context).finish();
										}
									}
								});
							}
						});
					}
				} else {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					((Activity) context).startActivity(intent);
				}
				// Hides the progress dialog once the intent has been launched or the tip has been
				// queued.
				DalleRioUtil.dismissProgressDialog();
			}
		} catch (Exception e) {
			// If launching fails, for example when no app handles the market URI, the progress
			// dialog is still dismissed.
			DalleRioUtil.dismissProgressDialog();
			e.printStackTrace();
		}
	}
}
