/*
 * Persists small pieces of app and SDK state in one private SharedPreferences file: social login
 * tokens, floating-view coordinates, agreement and policy flags, a per-user monthly pay total,
 * cached store and order data, and device identifiers. Every accessor goes through
 * getSharedPreferences, which opens the file once and reuses that instance afterwards. Setters
 * open an editor, put a key and commit. Getters read with a fixed default that marks a value not
 * yet stored. The order list is kept as one Gson-serialized JSON string, so removing an order
 * means reading, editing and rewriting the whole list. getGaeaGuid is the only getter that also
 * writes, creating and saving an identifier on first use.
 */
package com.galdeno;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.util.Log;

import com.dallerio.android.DalleRio;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.utils.DalleRioDateUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: DalleRioSharedPreferencesUtil
 * @Description: SharedPreferences 工具类
 *               主要用来保存{ access_token refreshToken
 *               expiresIn openId}等一系列数据
 */
@SuppressLint("LongLogTag")
public class DalleRioSharedPreferencesUtil {

	/**
	 * Cached handle shared by every method; it stays null until the first getSharedPreferences
	 * call fills it.
	 */
	private static SharedPreferences spInstance = null;

	private final static String TAG = "DalleRioSharedPreferencesUtil";

	private final static String READER_PREFERENCE = "accesstoken_preference";

	private final static String KEY_SINA_ACCESS_TOKEN = "key_sina_access_token";

	private final static String KEY_TECENT_ACCESS_TOKEN = "key_tecent_access_token";

	private final static String KEY_TECENT_OPEN_ID = "key_tecent_open_id";

	private final static String KEY_TECENT_CREATE_TIME = "key_tecent_create_time";

	private final static String KEY_TECENT_EXPIRES_IN = "key_tecent_expires_in";

	private final static String KEY_TECENT_REFRESH_TOKEN = "key_tecent_refresh_token";

	private final static String KEY_FLOAT_VIEW_POSITION_X = "key_float_view_position_x";

	private final static String KEY_FLOAT_VIEW_POSITION_Y = "key_float_view_position_y";

	private final static String SHOW_NOTICEDIALOG_TODAY = "monthly_payment_amount";

	private final static String MONTHLY_PAYMENT_AMOUNT = "monthly_payment_amount";

	private final static String SHOW_POLICY = "show_policy_dialog";

	/**
	 * Field names inside the JSON object that setPayamountMonthly writes; they are public, so code
	 * reading that JSON can use the same names.
	 */
	public static String DATE = "date";

	public static String PAYAMOUNT = "payamount";

	/**
	 * @Title: getSharedPreferences
	 * @Description: 获取访问SharedPreferences对象
	 * @param context
	 * @return SharedPreferences
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		// Only the context passed on the first call is used to open the file. Later calls return
		// the cached instance whatever context they pass. Because the file name and mode are
		// fixed, every call ends up on the same file.
		if (spInstance == null) {
			spInstance = context.getSharedPreferences(READER_PREFERENCE,
					Context.MODE_PRIVATE);
		}
		return spInstance;
	}

	/**
	 * @Title: getSinaAccessToken
	 * @Description: 获取 SinaAccessToken
	 * @param context
	 * @return String
	 */
	public static String getSinaAccessToken(Context context) {
		// Returns null when no token has been saved.
		return getSharedPreferences(context).getString(KEY_SINA_ACCESS_TOKEN,
				null);
	}

	/**
	 * @Title: setSinaAccessToken
	 * @Description: 保存 SinaAccessToken
	 * @param context
	 * @param accessToken
	 *            void
	 */
	public static void setSinaAccessToken(Context context, String accessToken) {
		Log.i(TAG, "SharedPreferences setSinaAccessToken");
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(KEY_SINA_ACCESS_TOKEN, accessToken);
		// commit writes to storage synchronously and returns a success flag; that flag is ignored
		// here and in every other setter in this class.
		editor.commit();
	}

	/**
	 * @Title: getTecentAccessToken
	 * @Description: 获取 TecentAccessToken
	 * @param context
	 * @return String
	 */
	public static String getTecentAccessToken(Context context) {
		return getSharedPreferences(context).getString(
				KEY_TECENT_ACCESS_TOKEN, null);
	}

	/**
	 * @Title: setTecentAccessToken
	 * @Description: 保存 setTecentAccessToken
	 * @param context
	 * @param accessToken
	 *            void
	 */
	public static void setTecentAccessToken(Context context, String accessToken) {
		Log.i(TAG, "SharedPreferences setTecentAccessToken");
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(KEY_TECENT_ACCESS_TOKEN, accessToken);
		editor.commit();
	}

	/**
	 * @Title: getTecentOpenId
	 * @Description: 获取 TecentOpenId
	 * @param context
	 * @return String
	 */
	public static String getTecentOpenId(Context context) {
		return getSharedPreferences(context).getString(KEY_TECENT_OPEN_ID,
				null);
	}

	/**
	 * @Title: setTecentOpenId
	 * @Description: 保存 setTecentOpenId
	 * @param context
	 * @param openId
	 *            void
	 */
	public static void setTecentOpenId(Context context, String openId) {
		Log.i(TAG, "SharedPreferences setTecentRefreshToken:" + openId);
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(KEY_TECENT_OPEN_ID, openId);
		editor.commit();
	}

	/**
	 * @Title: getTecentCreateTime
	 * @Description: 获取 getTecentCreateTime
	 * @param context
	 * @return long
	 */
	public static long getTecentCreateTime(Context context) {
		// Returns 0 when no creation time has been stored.
		return getSharedPreferences(context).getLong(KEY_TECENT_CREATE_TIME,
				0L);
	}

	/**
	 * @Title: setTecentCreateTime
	 * @Description: 保存 setTecentCreateTime
	 * @param context
	 * @param createTime
	 *            void
	 */
	public static void setTecentCreateTime(Context context, long createTime) {
		Log.i(TAG, "SharedPreferences setTecentCreateTime:" + createTime);
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(KEY_TECENT_CREATE_TIME, createTime);
		editor.commit();
	}

	/**
	 * @Title: getTecentExpiresIn
	 * @Description: 获取 getTecentExpiresIn
	 * @param context
	 * @return long
	 */
	public static long getTecentExpiresIn(Context context) {
		// Returns 0 when no expiry value has been stored.
		return getSharedPreferences(context).getLong(KEY_TECENT_EXPIRES_IN, 0L);
	}

	/**
	 * @Title: setTecentExpiresIn
	 * @Description: 保存 setTecentExpiresIn
	 * @param context
	 * @param expiresIn
	 *            void
	 */
	public static void setTecentExpiresIn(Context context, long expiresIn) {
		Log.i(TAG, "SharedPreferences setTecentExpiresIn:" + expiresIn);
		Editor editor = getSharedPreferences(context).edit();
		editor.putLong(KEY_TECENT_EXPIRES_IN, expiresIn);
		editor.commit();
	}

	/**
	 * @Title: getTecentRefreshToken
	 * @Description: 获取 getTecentRefreshToken
	 * @param context
	 * @return String
	 */
	public static String getTecentRefreshToken(Context context) {
		return getSharedPreferences(context).getString(
				KEY_TECENT_REFRESH_TOKEN, null);
	}

	/**
	 * @Title: setTecentRefreshToken
	 * @Description: 保存 setTecentRefreshToken
	 * @param context
	 * @param refreshToken
	 *            void
	 */
	public static void setTecentRefreshToken(Context context,
			String refreshToken) {
		Log.i(TAG, "SharedPreferences setTecentRefreshToken");
		Editor editor = getSharedPreferences(context).edit();
		editor.putString(KEY_TECENT_REFRESH_TOKEN, refreshToken);
		editor.commit();
	}

	/**
	 * @Title: getFloatPoisitionX
	 * @Description: 获取 FloatPoisitionX
	 * @param context
	 * @return int
	 */
	public static int getFloatPoisitionX(Context context) {
		// Returns 0 when no X position has been saved.
		int pisitionX = getSharedPreferences(context).getInt(
				KEY_FLOAT_VIEW_POSITION_X, 0);
		Log.i(TAG, "SharedPreferences getFloatPoisitionX:" + pisitionX);
		return pisitionX;
	}

	/**
	 * @Title: setFloatPositonX
	 * @Description: 保存 setFloatPositonX
	 * @param context
	 * @param pisitionX
	 *            void
	 */
	public static void setFloatPositonX(Context context, int pisitionX) {
		Log.i(TAG, "SharedPreferences setFloatPositonX:" + pisitionX);
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(KEY_FLOAT_VIEW_POSITION_X, pisitionX);
		editor.commit();
	}

	/**
	 * @Title: getFloatPoisitionY
	 * @Description: 获取 FloatPoisitionY
	 * @param context
	 * @return int
	 */
	public static int getFloatPoisitionY(Context context) {
		// The default Y is the full display height in pixels. With no saved value, a display 1920
		// pixels tall makes this return 1920.
		int defaultPosition = context.getResources().getDisplayMetrics().heightPixels;
		int pisitionY = getSharedPreferences(context).getInt(
				KEY_FLOAT_VIEW_POSITION_Y, defaultPosition);
		Log.i(TAG, "SharedPreferences getFloatPoisitionY:" + pisitionY);
		return pisitionY;
	}

	/**
	 * @Title: setFloatPositonY
	 * @Description: 保存 setFloatPositonY
	 * @param context
	 * @param pisitionY
	 *            void
	 */
	public static void setFloatPositonY(Context context, int pisitionY) {
		Log.i(TAG, "SharedPreferences setFloatPositonY:" + pisitionY);
		Editor editor = getSharedPreferences(context).edit();
		editor.putInt(KEY_FLOAT_VIEW_POSITION_Y, pisitionY);
		editor.commit();
	}

	/**
	 * @param context
	 * @return
	 * @Description: 第一次打开游戏
	 */

	public static int getIfFirstOpen(Context context) {
		// The key includes DalleRio.User_Agreement_version, so each agreement version has its own
		// entry. After the version changes, the new key is missing and this returns 0 until
		// setIfFirstOpen stores a value for it.
		int ifFirstOpen = getSharedPreferences(context).getInt(
				"USER_AGREEMENT_VERSION_" + DalleRio.User_Agreement_version, 0);
		Log.i(TAG, "ifFirstOpen " + ifFirstOpen);
		return ifFirstOpen;
	}

	/**
	 * Writes to the same version-specific key that getIfFirstOpen reads, so a value saved for one
	 * agreement version does not carry over to the next.
	 */
	public static void setIfFirstOpen(Context context, int ifFirstOpen) {

		Editor edit = getSharedPreferences(context).edit();
		edit.putInt("USER_AGREEMENT_VERSION_" + DalleRio.User_Agreement_version,
				ifFirstOpen);
		edit.commit();
	}

	/**
	 * @param context
	 * @param userid
	 * @Description: 获取本地缓存月总支付金额
	 */

	public static String getPayamountMonthly(Context context, String userid) {
		// The key is the user id with the suffix appended, which gives one entry per user. The
		// result is the raw JSON text written by setPayamountMonthly, or an empty string if
		// nothing was stored for that user.
		String payamountMonthly = getSharedPreferences(context).getString(
				userid + MONTHLY_PAYMENT_AMOUNT, "");
		Log.i(TAG,
				"SharedPreferences " + userid + MONTHLY_PAYMENT_AMOUNT
						+ payamountMonthly);
		return payamountMonthly;
	}

	/**
	 * @param context
	 * @param userid
	 * @param payamount
	 * @Description: 更新本地缓存月总支付金额
	 */
	public static void setPayamountMonthly(Context context, String userid,
			String payamount) {
		Calendar calendar = Calendar.getInstance();// 会自动生成当前的年月日及时分秒
		String year = String.valueOf(calendar.get(Calendar.YEAR));// 年
		// Calendar.MONTH is zero-based, hence the +1.
		String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);// 月
																		// getMonth返回0-11的值。+1
		Log.i(TAG, "year: " + year);
		Log.i(TAG, "month: " + month);
		Editor editor = getSharedPreferences(context).edit();
		JSONObject json_PayamountMonthly = new JSONObject();
		try {
			// Year and month are joined without zero padding. Month three gives the year followed
			// by "3", while month twelve gives the year followed by "12". Only a value built the
			// same way matches it exactly.
			json_PayamountMonthly.put(DATE, (year + month).trim());
			json_PayamountMonthly.put(PAYAMOUNT, payamount);
		} catch (JSONException e) {
			// If a put fails, the exception is only printed, and the possibly incomplete object is
			// still stored below.
			e.printStackTrace();
		}
		// This overwrites the user's previous entry, so each user keeps only the latest month and
		// amount.
		editor.putString(userid + MONTHLY_PAYMENT_AMOUNT,
				json_PayamountMonthly.toString());
		editor.commit();
		Log.i(TAG, userid + MONTHLY_PAYMENT_AMOUNT + "="
				+ json_PayamountMonthly.toString());
	}

	public static void setNoticeDialogShow(Context context, Date date) {
		Log.i(TAG,
				"SharedPreferences setNoticeDialogShow:"
						+ DalleRioDateUtil.dateToString(context, date));
		Editor editor = getSharedPreferences(context).edit();
		// The date is stored in the string form produced by DalleRioDateUtil.dateToString, which
		// is the text getNoticeDialogShow later passes to isToday.
		editor.putString(SHOW_NOTICEDIALOG_TODAY,
				DalleRioDateUtil.dateToString(context, date));
		editor.commit();
	}

	public static boolean getNoticeDialogShow(Context context) {
		String datestr = getSharedPreferences(context).getString(
				SHOW_NOTICEDIALOG_TODAY, "1979-01-01");
		Log.i(TAG, "SharedPreferences getNoticeDialogShow:" + datestr);
		Log.i(TAG, "SharedPreferences getNoticeDialogShow:"
				+ DalleRioDateUtil.isToday(datestr));
		// Returns the negation of DalleRioDateUtil.isToday on the stored string. When nothing was
		// saved, the fixed default string is checked instead.
		return !DalleRioDateUtil.isToday(datestr);
	}

	public static void setPolicyShow(Context context, boolean isShow) {
		Log.i(TAG, "SharedPreferences setPolicyShow:" + isShow);
		Editor editor = getSharedPreferences(context).edit();
		// Uses the literal key "SHOW_POLICY", which getPolicyShow reads back with the same
		// literal.
		editor.putBoolean("SHOW_POLICY", isShow);
		editor.commit();
	}

	public static boolean getPolicyShow(Context context) {
		// Defaults to true, so the result stays true until setPolicyShow stores false.
		boolean isShow = getSharedPreferences(context).getBoolean("SHOW_POLICY",
				true);
		Log.i(TAG, "SharedPreferences getPolicyShow:" + isShow);
		return isShow;
	}

	/**
	 * @param context
	 * @param skuDetailListJSONstr
	 * @description 设置商品 GoodList 集合信息
	 */
	public static void setGoogleSkuDetailListJSONstr(Context context,
			String skuDetailListJSONstr) {
		Log.i(TAG, "缓存本地 google 商店商品详情List");
		Editor edit = getSharedPreferences(context).edit();
		// The string is stored as given; the JSON text is not parsed or validated here.
		edit.putString("GOOGLE_SKUDETAILLIST_JSON", skuDetailListJSONstr);
		edit.commit();
	}

	/**
	 * @return String
	 * @description 获取 GoodList 集合信息
	 */
	public static String getGoogleSkuDetailListJSONstr(Context context) {
		// Returns an empty string when no list has been cached.
		String skuDetailListJSONstr = getSharedPreferences(context).getString(
				"GOOGLE_SKUDETAILLIST_JSON", "");
		Log.i(TAG, "获取本地缓存的google 商店商品详情List ===> "
				+ skuDetailListJSONstr);
		return skuDetailListJSONstr;
	}

	/**
	 *
	 * @param context
	 * @param gaeaOrder
	 * @description 设置游戏服务器返回的订单号
	 */
	public static void setGaeaOrder(Context context, String gaeaOrder) {
		Log.i(TAG, "缓存服务器返回的订单号");
		Editor edit = getSharedPreferences(context).edit();
		edit.putString("GAEA_ORDER", gaeaOrder);
		edit.commit();
	}

	/**
	 *
	 * @param context
	 * @description 获取游戏服务器返回的订单号
	 */
	public static String getGaeaOrder(Context context) {
		// Returns an empty string rather than null when no order has been cached.
		String gaeaOrder = getSharedPreferences(context).getString("GAEA_ORDER",
				"");
		Log.i(TAG, "获取服务器返回的订单号 ===> " + gaeaOrder);
		return gaeaOrder;
	}

	/**
	 *
	 * @param context
	 * @param dataList
	 * @description 设置游戏服务器返回的订单号List
	 */
	public static void setGaeaOrderList(Context context, List<GaeaPayInfo> dataList) {
		Log.i(TAG, "缓存服务器返回的订单号List");
		Editor edit = getSharedPreferences(context).edit();
		// A null list is not written, so the previously stored list stays as it was.
		if (dataList != null) {
			Gson gson = new Gson();
			// 转换成json数据，再保存
			String strJson = gson.toJson(dataList);
			// The serialized list replaces the earlier JSON string entirely, so callers pass the
			// complete list rather than only the new entries.
			edit.putString("GAEA_ORDER_LIST", strJson);
			edit.commit();
		}
	}

	/**
	 *
	 * @param context
	 * @return
	 * @description 获取游戏服务器返回的订单号List
	 */
	public static List<GaeaPayInfo> getGaeaOrderList(Context context) {
		Log.i(TAG, "获取服务器返回的订单号List ===> ");
		List<GaeaPayInfo> dataList = null;
		String strJson = getSharedPreferences(context).getString(
				"GAEA_ORDER_LIST", null);
		// A missing key gives null. That differs from a stored empty list "[]", which parses to an
		// empty list.
		if (strJson == null) {
			Log.i(TAG, "获取服务器返回的订单号List ===> null");
		} else {
			dataList = new ArrayList<GaeaPayInfo>();
			Log.i(TAG, "获取服务器返回的订单号List ===> " + strJson);
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
			// builds GaeaPayInfo objects instead of generic maps.
			dataList = gson.fromJson(strJson,
					new TypeToken<List<GaeaPayInfo>>() {
					}.getType());
		}
		return dataList;
	}

	/**
	 * 删除指定订单号
	 *
	 * @param context
	 * @param gaeaPayInfo
	 * @return void
	 */
	public static void removeGaeaOrderList(Context context,
			GaeaPayInfo gaeaPayInfo) {
		Log.i(TAG, "移除服务器返回的订单号List ===> ");
		List<GaeaPayInfo> dataList = getGaeaOrderList(context);
		if (dataList != null) {
			for (int i = 0; i < dataList.size(); i++) {
				// Entries match on the order string from getGaeaOrder, not on object identity, so
				// every stored entry with the same order number is removed.
				if (dataList.get(i).getGaeaOrder().equals(gaeaPayInfo.getGaeaOrder())) {
					Log.i(TAG, "移除服务器返回的订单号List ===> " + i);
					dataList.remove(i);
					// Stepping back after a removal rechecks the element that shifted into slot i.
					// For example, with entries A, B, B and B to remove: at i=1 the first B goes
					// and i drops to 0. The loop then moves to 1 and removes the second B as well.
					i--;
				}
			}
			// The list is written back even when nothing matched, re-serializing the same
			// contents.
			setGaeaOrderList(context, dataList);
		}
	}

	/**
	 *
	 * @param context
	 * @param imei
	 * @return void
	 * @description 保存IMEI
	 */
	public static void setAndroidIMEI(Context context, String imei) {
		Log.i(TAG, "保存IMEI");
		Editor edit = getSharedPreferences(context).edit();
		// Null or empty values are skipped, so any IMEI stored earlier stays in place.
		if (!TextUtils.isEmpty(imei)) {
			edit.putString("ANDROID_IMEI", imei);
			edit.commit();
		}
	}

	/**
	 *
	 * @param context
	 * @return String
	 * @description 获取IMEI
	 */
	public static String getAndroidIMEI(Context context) {
		Log.i(TAG, "获取IMEI");
		String ANDROID_IMEI = getSharedPreferences(context).getString(
				"ANDROID_IMEI", null);
		Log.i(TAG, "获取IMEI ===> " + ANDROID_IMEI);
		return ANDROID_IMEI;
	}

	/**
	 *
	 * @param context
	 * @param Guid
	 * @return void
	 * @description 保存Guid
	 */
	public static void setGaeaGuid(Context context, String Guid) {
		Log.i(TAG, "保存Guid");
		Editor edit = getSharedPreferences(context).edit();
		// Null or empty values are skipped, so any GUID stored earlier stays in place.
		if (!TextUtils.isEmpty(Guid)) {
			edit.putString("GAEA_GUID", Guid);
			edit.commit();
		}
	}

	/**
	 *
	 * @param context
	 * @return String
	 * @description 获取Guid
	 */
	public static String getGaeaGuid(Context context) {
		Log.i(TAG, "获取Guid");
		String GAEA_GUID = getSharedPreferences(context).getString("GAEA_GUID",
				null);
		// When no GUID exists, a random UUID is created and saved. This call and later ones then
		// return the same value until the preferences are cleared.
		if (GAEA_GUID == null) {
			GAEA_GUID = UUID.randomUUID().toString();
			setGaeaGuid(context, GAEA_GUID);
		}
		Log.i(TAG, "获取Guid ===> " + GAEA_GUID);
		return GAEA_GUID;
	}

	/**
	 *
	 * @param context
	 * @param adid
	 * @description 保存adid
	 */
	public static void setGoogleAdid(Context context, String adid) {
		Log.i(TAG, "保存adid");
		Editor edit = getSharedPreferences(context).edit();
		// Null or empty values are skipped, so any adid stored earlier stays in place.
		if (!TextUtils.isEmpty(adid)) {
			edit.putString("GOOGLE_ADID", adid);
			edit.commit();
		}
	}

	/**
	 *
	 * @param context
	 * @return
	 * @description 获取adid
	 */
	public static String getGoogleAdid(Context context) {
		Log.i(TAG, "获取adid");
		// Returns null when no adid has been saved.
		String adid = getSharedPreferences(context).getString("GOOGLE_ADID",
				null);
		DalleRioLogUtil.i(TAG, "获取adid ===> " + adid);
		return adid;
	}

	/**
	 *
	 * @param context
	 * @param isLimitAdTracking
	 * @description 保存adid_isEnabled
	 */
	public static void setAdidIsEnabled(Context context,
			boolean isLimitAdTracking) {
		Log.i(TAG, "保存adid_isEnabled");
		Editor edit = getSharedPreferences(context).edit();
		// The flag is stored exactly as passed in.
		edit.putBoolean("GOOGLE_ADID_ISENABLED", isLimitAdTracking);
		edit.commit();
	}

	/**
	 *
	 * @param context
	 * @return
	 * @description 获取adid_isEnabled
	 */
	public static boolean getAdidIsEnabled(Context context) {
		Log.i(TAG, "获取adid_isEnabled");
		// Defaults to true when nothing has been stored.
		boolean isLimitAdTracking = getSharedPreferences(context).getBoolean(
				"GOOGLE_ADID_ISENABLED", true);
		DalleRioLogUtil.i(TAG, "获取adid_isEnabled ===> "
				+ isLimitAdTracking);
		return isLimitAdTracking;
	}

	/**
	 *
	 * @param context
	 * @param isBindOgid
	 * @description 保存IsBindOgid
	 */
	public static void setIsBindOgid(Context context,
			boolean isBindOgid) {
		Log.i(TAG, "保存IsBindOgid");
		Editor edit = getSharedPreferences(context).edit();
		edit.putBoolean("GAEA_BINDOGID", isBindOgid);
		edit.commit();
	}

	/**
	 *
	 * @param context
	 * @return
	 * @description 获取IsBindOgid
	 */
	public static boolean getIsBindOgid(Context context) {
		Log.i(TAG, "获取IsBindOgid");
		// Defaults to false until setIsBindOgid stores a value.
		boolean isBindOgid = getSharedPreferences(context).getBoolean(
				"GAEA_BINDOGID", false);
		DalleRioLogUtil.i(TAG, "获取IsBindOgid ===> "
				+ isBindOgid);
		return isBindOgid;
	}
}
