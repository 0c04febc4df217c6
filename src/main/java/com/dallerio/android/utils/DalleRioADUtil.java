/*
 * Sends ad-attribution events built from the caller's arguments and static DalleRio state: each
 * public method fills an AppsFlyer map or a Facebook Bundle and hands it to that SDK's tracking
 * call. Which SDK fires is decided by DalleRioAdstrack's static keys, read at call time, so those
 * keys must be set before any call for events to go out. Registration and purchase reach both
 * SDKs, while login and gameplay events are sent only to AppsFlyer.
 */
package com.dallerio.android.utils;

import android.content.Context;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dallerio.android.DalleRio;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.model.GaeaOrderInfo;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports registration, login, purchase and gameplay events to AppsFlyer and Facebook. Each SDK is
 * called only when its key in DalleRioAdstrack is non-null. Each SDK sits in its own try block, so
 * a failure in one does not stop the other.
 */
public class DalleRioADUtil {

	public static final String TAG = "GaeaADUtil";

	/*
	 * 注册广告 参数： 注册类型
	 */
	public static void GaeaAdRegist(Context context, String type) {

		try {
			if (DalleRioAdstrack.Appflyer_Dev_Key != null) {
				DalleRioLogUtil.i(TAG, "appsflyer submit regist");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				// The user id is read from DalleRio at call time, so it reflects whatever login
				// has set by then.
				eventValue.put("af_customer_user_id", DalleRio.LOGIN_AUTH_USERID);
				eventValue.put("af_content_type", type);
				// Registration, login and gameplay pass the application context to AppsFlyer,
				// while the purchase method passes the caller's context as given.
				AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_complete_registration", eventValue);
			}
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "appsflyer submit regist error");
			e.printStackTrace();
		}

		try {
			if (DalleRioAdstrack.ADKey_fb != null) {
				// A new Facebook logger is created on every call, and when it comes back null the
				// event is skipped without any log line.
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				if (logger != null) {
					DalleRioLogUtil.i(TAG, "facebook submit regist");
					Bundle parameters = new Bundle();
					parameters.putString("fb_registration_method", type);
					logger.logEvent("fb_mobile_complete_registration", parameters);
				}
			}
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "facebook event submit regist error");
			e.printStackTrace();
		}

	}

	/*
	 * 登录广告 参数： 登陆类型
	 */
	public static void GaeaAdLogin(Context context, String type) {

		try {
			if (DalleRioAdstrack.Appflyer_Dev_Key != null) {
				DalleRioLogUtil.i(TAG, "appsflyer submit login");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_customer_user_id", DalleRio.LOGIN_AUTH_USERID);
				eventValue.put("af_content_type", type);
				AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), "af_login", eventValue);
			}
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "appsflyer submit login error");
			e.printStackTrace();
		}

		try {
			if (DalleRioAdstrack.ADKey_fb != null) {

			}
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "facebook event submit login error");
			e.printStackTrace();
		}

	}

	/*
	 * 谷歌支付广告
	 */
	public static void GaeaAdGooglePurcharse(Context context, GaeaOrderInfo gaeaOrderInfo) {

		try {
			// Purchases need both a dev key and Appflyer_Open_Purcharse equal to exactly 1; with
			// the flag at 0 or any other value only Facebook can report the purchase.
			if (DalleRioAdstrack.Appflyer_Dev_Key != null && DalleRioAdstrack.Appflyer_Open_Purcharse == 1) {
				DalleRioLogUtil.i(TAG, "appflyer submit purcharse");
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_revenue", gaeaOrderInfo.getAmount());
				eventValue.put("af_content_type", "google");
				eventValue.put("af_content_id", gaeaOrderInfo.getOrderId());
				eventValue.put("af_currency", gaeaOrderInfo.getCurrency());
				AppsFlyerLib.getInstance().trackEvent(context, "af_purchase", eventValue);
			}
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "appflyer submit purcharse error");
			e.printStackTrace();
		}
		
		try {
			if (DalleRioAdstrack.ADKey_fb != null) {
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				if (logger != null) {
					DalleRioLogUtil.i(TAG, "facebook submit purchase " + gaeaOrderInfo.getAmount());
					
					Bundle parameters = new Bundle();
					parameters.putString("fb_content_type", "google");
					
					// The amount goes through Double into a BigDecimal, and the currency must be a
					// code Currency.getInstance accepts: "USD" works, but an unknown code throws
					// IllegalArgumentException and null throws NullPointerException, so the catch
					// below drops the Facebook purchase even after AppsFlyer has already sent it.
					logger.logPurchase(BigDecimal.valueOf(Double.valueOf(gaeaOrderInfo.getAmount()).doubleValue()),
							Currency.getInstance(gaeaOrderInfo.getCurrency()), parameters);
				}
			}
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "facebook event submit purchase error");

			e.printStackTrace();
		}
	}

	public static void GaeaAdPlayGame(Context context, String enventName, String serverID, String roleID, String level) {
		// Logged before the key check, so this line appears even when AppsFlyer is off; the
		// caller's event name is used unchanged as the AppsFlyer event name, with server, role and
		// level as string values.
		DalleRioLogUtil.i(TAG, "mobileAppTracker GaeaAdPlayGamer  " + enventName);	

		try {
			if (DalleRioAdstrack.Appflyer_Dev_Key != null) {
				Map<String, Object> eventValue = new HashMap<String, Object>();
				eventValue.put("af_ServerID", serverID);
				eventValue.put("af_RoleID", roleID);
				eventValue.put("af_Level", level);
				AppsFlyerLib.getInstance().trackEvent(context.getApplicationContext(), enventName, eventValue);
			}
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "appflyer gaeaAdPlayGame login error");
			e.printStackTrace();
		}
	}

}
