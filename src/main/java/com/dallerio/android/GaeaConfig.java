package com.dallerio.android;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.model.BannerItem;
import com.dallerio.android.model.GaeaUcLogoImage;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.weldeza.authorization.share.DalleRioInstagramShareUtil;
import com.weldeza.authorization.share.DalleRioShareUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.galdeno.DalleRioDBHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static holder for SDK settings. Each call to setConfigurationParameters overwrites only the
 * fields whose sections are present in the JSON, so an absent section keeps the values from an
 * earlier call or the defaults below.
 */
public class GaeaConfig {

	static String TAG = "GaeaConfig";

	private static Context _context;
	// app当前的语言
	private static String _languag = "";
	// 游戏ID
	private static String _gameID = "";
	// 游戏版本号
	private static String _clientVersion = "";

	// UDID 识别用户的
	private static String _udidString = "";

	// 设备 MAC 地址
	private static String _macAddress = "";

	// Notice isBannerVisible the banners are visible if YES
	private static boolean bannerVisible = false;
	// banner list
	private static List<BannerItem> bannerItemList = null;
	// urls
	private static String userAgreementURL = "";
	private static String privacyPolicyURL = "";

	// login options
	private static int loginTypeOptions = 0;

	// floatbutton options
	private static int assistiveTypeOptions = 0;

	private static String forumURL = "";
	private static String packageURL = "";

	// 判断当前版本是否为强制更新
	private static boolean forcedUpdate = false;
	// 最新的版本
	private static String latestVersion = "";

	// customer service email
	private static String cs_email = "";
	// Notice webview close button is disable YES
	private static int notice_webclose_disable = 0;
	// Notice open in browser  YES will open notice by browser
	private static int notice_browser_open = 0;
	// floatBtn webview close button is disable YES
	private static int float_webclose_disable = 0;
	// floatBtn open in browser  YES will open notice by browser
	private static int float_browser_open = 0;
	// ucItem webview close button is disable YES
	private static int uc_webclose_disable = 0;
	// ucItem open in browser  YES will open uc by browser
	private static int uc_browser_open = 0;
	// UC List
	private static List<GaeaUcLogoImage> ucItemList = null;


	// Login Button type options, here are all values that we have defined
	/**
	 * Google+ sign in
	 */
	public static final int GAEA_LOGIN_TYPE_GOOGLE = 0x01;
	/**
	 * Facebook sign in
	 */
	public static final int GAEA_LOGIN_TYPE_FACEBOOK = 0x02;
	/**
	 * Twitter sign in
	 */
	public static final int GAEA_LOGIN_TYPE_TWITTER = 0x04;
	/**
	 * Guest sign in
	 */
	public static final int GAEA_LOGIN_TYPE_GUEST = 0x08;
	/**
	 * Gaea Account sign in
	 */
	public static final int GAEA_LOGIN_TYPE_GAEA = 0x10;

	// Assistive Button type options, here are all values that we have defined
	/**
	 * Go to Activation
	 */
	public static final int GAEA_ASSISTIVE_TYPE_ACTIVATION = 0x01;
	/**
	 * Go to Order Center
	 */
	public static final int GAEA_ASSISTIVE_TYPE_ORDER_CENTER = 0x02;
	/**
	 * Go to Change Password
	 */
	public static final int GAEA_ASSISTIVE_TYPE_CHANGE_PASSWORD = 0x04;
	/**
	 * Go to Call center
	 */
	public static final int GAEA_ASSISTIVE_TYPE_CALL_CENTER = 0x08;
	/**
	 * Go to Naver Cafe
	 */
	public static final int GAEA_ASSISTIVE_TYPE_NAVER_CAFE = 0x10;
	/**
	 * Go to iGame Package
	 */
	public static final int GAEA_ASSISTIVE_TYPE_PACKAGE = 0x20;
	/**
	 * Go to Facebook Binding
	 */
	public static final int GAEA_ASSISTIVE_TYPE_BIND = 0x40;

	/**
	 * initial the default Parameters (Action when init GAEA GAME SDK)
	 * @param context
	 * 		new instance of activity
	 * @param lanage
	 * 		current language
	 * @param gameID
	 * 		game's unique id
	 */
	public static void setInitParameters(Context context, String lanage,
			String gameID) {
		// Kept for the banner drawable lookup and the Google sign-in DB access in
		// setConfigurationParameters.
		_context = context;
		_languag = lanage;

		DalleRioLogUtil.i(TAG, "lanage   " + lanage);

		_gameID = gameID;

		// get current game's client versionCode and assign the result to clientVersion
		_clientVersion = String.valueOf(DalleRioUtil.getVersionCode(context)).trim();
		// UDID of app instance
		_udidString = DalleRioUtil.getLocalDeviceId(context);
		// MAC Address
		_macAddress = DalleRioUtil.getLocalMacAddress(context);

	}

	/**
	 * setup the parameters which received when getting the init data from Gaea Server
	 * @param jsonObject
	 * 		received json object
	 * @param initCallbackListener
	 * 		Init Callback Interface
	 */
	public static void setConfigurationParameters(JSONObject jsonObject, DalleRio.IInitCallbackListener initCallbackListener) {
		Log.d(TAG, "开始解析 init数据");
		// the raw init data carries app secrets, so it is not written to the log
		DalleRioLogUtil.i(TAG, "开始解析 init数据");

		try {

			if(jsonObject == null || !(jsonObject instanceof JSONObject)) {

				initCallbackListener.onComplete(false, "Init fail");
				return ;
			}

			/***
			 * Global Notice
			 * */

			if (!jsonObject.isNull("gaea_notice")) {
				// Each section has its own catch, so a malformed section only loses its remaining
				// fields and the sections after it still run.
				try {
					JSONObject gaea_notice = jsonObject.getJSONObject("gaea_notice");
					if (gaea_notice != null) {
						if (!gaea_notice.isNull("open")) {
							String openString = gaea_notice.getString("open");
							DalleRioLogUtil.i(TAG, "gaea_notice ===> "+openString);
							bannerVisible = openString != null && openString.equals("1");
						}
						if (!gaea_notice.isNull("close_disable")) {
							// The value is read as a string and parsed, so both "1" and 1 are
							// accepted. A non-numeric value throws NumberFormatException, which
							// the section catch absorbs, and browser_open is then left unread.
							notice_webclose_disable = Integer.parseInt(gaea_notice.getString("close_disable"));
							DalleRioLogUtil.i(TAG, "close_disable ===> "+notice_webclose_disable);
						}
						if (!gaea_notice.isNull("browser_open")) {
							notice_browser_open = Integer.parseInt(gaea_notice.getString("browser_open"));
							DalleRioLogUtil.i(TAG, "browser_open ===> "+notice_browser_open);
						}

					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 * Banner Notice Image
			 * */

			JSONObject imageURLJson = null;
			// These two reads sit outside any section try, so a value that is not a JSON object
			// raises JSONException to the outer catch, which reports init failure and skips every
			// later section.
			if(!jsonObject.isNull("notice_images")) {

				imageURLJson = jsonObject.getJSONObject("notice_images");
			}

			JSONObject overViewIconJson = null;
			if(!jsonObject.isNull("notice_image_links")) {

				overViewIconJson = jsonObject.getJSONObject("notice_image_links");
			}

			DalleRioLogUtil.i(TAG, "imageURLJson"+imageURLJson);
			// Both objects must have the same number of entries, or the banner list is left as it
			// was. Keys are read as "1", "2", … up to the count. For 3 images that is keys
			// "1".."3", with show positions 0, 1 and 2.
			if(imageURLJson != null && overViewIconJson != null && imageURLJson.length() == overViewIconJson.length()) {
				try {

					List<BannerItem> itemList = new ArrayList<BannerItem>();
					// A key missing from either object throws, which discards the whole new list
					// and keeps the previous bannerItemList.
					for (int i = 1; i <= imageURLJson.length(); i++) {

						String imageURL = imageURLJson.getString(String.valueOf(i));
						String linkURL = overViewIconJson.getString(String.valueOf(i));
						// An item is still added when its image URL is empty; only the cache
						// message is skipped.
						if(imageURL != null && !imageURL.isEmpty()) {

							Message msgImageCache = new Message();
							msgImageCache.obj = imageURL;
							msgImageCache.what = 26;
							DalleRio.DalleRioHandler.sendMessage(msgImageCache);
						}

						BannerItem item = new BannerItem();

						item.setImageURL(imageURL);
						item.setLinkURL(linkURL);

						// Every item gets the same placeholder drawable, looked up by name through
						// _context.
						item.setImageResouceId(DalleRioRhelperUtil.getDrawableResIDByName(_context, "com_dallerio_notice_cache"));

						// The position is zero-based while the JSON keys start at 1.
						item.setShowPosition(i-1);

						itemList.add(item);
					}

					bannerItemList = itemList;
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}


			/***
			 * Other Parameters
			 * */
			if(!jsonObject.isNull("other")) {
				try {
					DalleRioLogUtil.i(TAG, "other:");
					JSONObject other = jsonObject.getJSONObject("other");
					if (!other.isNull("cs_email")) {
						DalleRioLogUtil.i(TAG, "cs_email:"+other.getString("cs_email"));
						cs_email = other.getString("cs_email");
					}
					if (!other.isNull("loginbtn_ext")) {
						// Stored as an int; a non-integer value throws and skips the two URL
						// fields after it.
						loginTypeOptions = other.getInt("loginbtn_ext");
					}

					if (!other.isNull("user_agreement")) {
						userAgreementURL = other.getString("user_agreement");
					}

					if (!other.isNull("privacy_policy")) {
						privacyPolicyURL = other.getString("privacy_policy");
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 * Floating Button Respects
			 * */

			if(!jsonObject.isNull("FloatBtnConfig")) {
				try {
					JSONObject floatBtnJson = jsonObject.getJSONObject("FloatBtnConfig");
					if (floatBtnJson != null) {
						if (!floatBtnJson.isNull("floatbtn_ext")) {
							// Same parsing rule as loginbtn_ext, and a bad value skips the
							// remaining FloatBtnConfig fields.
							assistiveTypeOptions = floatBtnJson.getInt("floatbtn_ext");
						}
						if(!floatBtnJson.isNull("package_url")) {
							packageURL = floatBtnJson.getString("package_url");
						}
						if (!floatBtnJson.isNull("forum_url")) {
							forumURL = floatBtnJson.getString("forum_url");
						}
						if (!floatBtnJson.isNull("close_disable")) {
							float_webclose_disable = Integer.parseInt(floatBtnJson.getString("close_disable"));
							DalleRioLogUtil.i(TAG, "close_disable ===> "+float_webclose_disable);
						}
						if (!floatBtnJson.isNull("browser_open")) {
							float_browser_open = Integer.parseInt(floatBtnJson.getString("browser_open"));
							DalleRioLogUtil.i(TAG, "browser_open ===> "+float_browser_open);
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			if (!jsonObject.isNull("user_center")) {
				try {
					JSONObject userCenterJson = jsonObject.getJSONObject("user_center");
					if (userCenterJson != null) {
						if (!userCenterJson.isNull("close_disable")) {
							uc_webclose_disable = Integer.parseInt(userCenterJson.getString("close_disable"));
							DalleRioLogUtil.i(TAG, "uc_webclose_disable ===> " + uc_webclose_disable);
						}
						if (!userCenterJson.isNull("browser_open")) {
							uc_browser_open = Integer.parseInt(userCenterJson.getString("browser_open"));
							DalleRioLogUtil.i(TAG, "uc_browser_open ===> " + uc_browser_open);
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 * GoogleSignIn Respects
			 * */
			if (!jsonObject.isNull("googlesignin")) {
				try {
					JSONObject Item_obj = jsonObject.getJSONObject("googlesignin");
					DalleRioLogUtil.i(TAG, "开始解析googlelogin");
					DalleRioAdstrack.clientId = Item_obj.getString("clientid");
					DalleRioLogUtil.i(TAG, DalleRioAdstrack.clientId);
					DalleRioAdstrack.URIScheme = Item_obj.getString("reversed_clientid");
					DalleRioLogUtil.i(TAG, DalleRioAdstrack.URIScheme);
					// Uses _context, so setInitParameters must have run first.
					if (DalleRioDBHelper.getInsatnce(_context).isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleauth_channel)) {
						DalleRioLogUtil.i(TAG, "查询不到googleplus对应的数据，开始插入");
						DalleRioDBHelper.getInsatnce(_context).insert_account_unionConfig(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleauth_channel, DalleRioAdstrack.clientId, DalleRioAdstrack.URIScheme, "");
					} else {
						DalleRioLogUtil.i(TAG, "查询到googleplus对应的数据，开始修改");
						DalleRioDBHelper.getInsatnce(_context).updateData(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleauth_channel, DalleRioAdstrack.clientId, DalleRioAdstrack.URIScheme, "");
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 * FaceBookSignIn Respects
			 * */

			if(!jsonObject.isNull("facebook")) {
				try {
					DalleRioLogUtil.i(TAG, "FacebookSdk sdkInitialize:");
					JSONObject facebook_obj = jsonObject.getJSONObject("facebook");
					if (!facebook_obj.isNull("key")) {
						DalleRioAdstrack.AppId_fb = facebook_obj.getString("key");
					}
					if (!facebook_obj.isNull("secret")) {
						DalleRioAdstrack.APPSecret_fb = facebook_obj.getString("secret");
					}
					if (!facebook_obj.isNull("key")) {
						DalleRioAdstrack.ADKey_fb = facebook_obj.getString("key");
					}
					// Checked with has() rather than isNull(), unlike the fields around it.
					if (facebook_obj.has("shareLinkUrl")) {
						DalleRioShareUtil.shareLinkUrl = facebook_obj.getString("shareLinkUrl");
					}
					if (!facebook_obj.isNull("callback")) {
						DalleRioAdstrack.callbackurl_fb = facebook_obj.getString("callback");
					}
					// Overrides the "key" value set just above, so ADKey_fb holds "ADKey" when
					// present and "key" otherwise.
					if (!facebook_obj.isNull("ADKey")) {
						DalleRioAdstrack.ADKey_fb = facebook_obj.getString("ADKey");
					}

					// The application id must be set before sdkInitialize so that initialization
					// uses it.
					FacebookSdk.setApplicationId(DalleRioAdstrack.ADKey_fb);
					// Kept in its own try so a failed SDK start still lets the DB row and the
					// handler message below go through.
					try {
						FacebookSdk.sdkInitialize(DalleRio.CONTEXT);
						String applicationId = FacebookSdk.getApplicationId();
						String applicationName = FacebookSdk.getApplicationName();
						DalleRioLogUtil.i(TAG, "FacebookSdk applicationId ================>" + applicationId);
						DalleRioLogUtil.i(TAG, "FacebookSdk applicationName ================>" + applicationName);
						// DalleRio.CONTEXT must be an Activity here; any other Context throws
						// ClassCastException, which the inner catch absorbs.
						AppEventsLogger.activateApp(((Activity) DalleRio.CONTEXT).getApplication());
					} catch (Exception e) {
						e.printStackTrace();
					}

					DalleRioLogUtil.i(TAG, "facebook_appid:" + DalleRioAdstrack.AppId_fb);
					// The secret is masked in the log while the other Facebook values are printed.
					DalleRioLogUtil.i(TAG, "facebook_APPSecret:***");
					DalleRioLogUtil.i(TAG, "facebook_callbackurl:" + DalleRioAdstrack.callbackurl_fb);
					DalleRioLogUtil.i(TAG, "facebook_ADKey:" + DalleRioAdstrack.ADKey_fb);

					// A true result from isHaveColumn leads to an insert, and false to an update.
					// Every channel block below follows the same rule.
					if (DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.facebook_channel)) {
						DalleRioLogUtil.i(TAG, "查询不到facebook对应的数据，开始插入");
						DalleRio.db.insert_account_unionConfig(DalleRioUnionConfig.segment, DalleRioUnionConfig.facebook_channel, DalleRioAdstrack.AppId_fb, DalleRioAdstrack.APPSecret_fb, DalleRioAdstrack.callbackurl_fb);
					} else {
						DalleRioLogUtil.i(TAG, "查询到facebook对应的数据，开始修改");
						DalleRio.db.updateData(DalleRioUnionConfig.segment, DalleRioUnionConfig.facebook_channel, DalleRioAdstrack.AppId_fb, DalleRioAdstrack.APPSecret_fb, DalleRioAdstrack.callbackurl_fb);
					}
					// The message is sent only when a resume handler exists; otherwise it is
					// skipped silently.
					if (DalleRioAdstrack.ADKey_fb != null) {
						if (DalleRio.DalleRioHandlerResume != null) {
							DalleRioLogUtil.i(TAG, "fb广告线程开始  " + System.currentTimeMillis());
							Message msg = new Message();
							msg.what = 106;
							DalleRio.DalleRioHandlerResume.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 * TwitterSignIn Respects
			 * */
			if(!jsonObject.isNull("twitter")) {
				try {
					JSONObject twitter_obj = jsonObject.getJSONObject("twitter");
					// All three keys are required. If a later one is missing, the fields already
					// assigned stay changed, but the DB row is not written.
					DalleRioAdstrack.oauthConsumerKey_twitter = twitter_obj.getString("key");

					DalleRioAdstrack.oauthConsumerSecret_twitter = twitter_obj.getString("secret");

					DalleRioAdstrack.oauthCallback_twitter = twitter_obj.getString("callback");

					DalleRioLogUtil.i(TAG, "oauthConsumerKey_twitter:" + DalleRioAdstrack.oauthConsumerKey_twitter);
					DalleRioLogUtil.i(TAG, "oauthConsumerSecret_twitter:***");
					DalleRioLogUtil.i(TAG, "oauthCallback_twitter:" + DalleRioAdstrack.oauthCallback_twitter);

					if (DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel)) {
						DalleRioLogUtil.i(TAG, "查询不到twitter对应的数据，开始插入");
						DalleRio.db.insert_account_unionConfig(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel, DalleRioAdstrack.oauthConsumerKey_twitter, DalleRioAdstrack.oauthConsumerSecret_twitter, DalleRioAdstrack.oauthCallback_twitter);
					} else {
						DalleRioLogUtil.i(TAG, "查询到twitter对应的数据，开始修改");
						DalleRio.db.updateData(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel, DalleRioAdstrack.oauthConsumerKey_twitter, DalleRioAdstrack.oauthConsumerSecret_twitter, DalleRioAdstrack.oauthCallback_twitter);
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 *  GooglePay Respects
			 * */
			if(!jsonObject.isNull("googleplay")) {
				try {
					JSONObject google_play_obj = jsonObject.getJSONObject("googleplay");
					GaeaPayConstant.google_play_key = google_play_obj.getString("key");

					DalleRioLogUtil.i(TAG, "google_play_key:" + GaeaPayConstant.google_play_key);

					if (DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleplay_channel)) {
						DalleRioLogUtil.i(TAG, "查询不到googleplay对应的数据，开始插入");
						DalleRio.db.insert_account_unionConfig(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleplay_channel, GaeaPayConstant.google_play_key, "", "");
					} else {
						DalleRioLogUtil.i(TAG, "查询到googleplay对应的数据，开始修改");
						DalleRio.db.updateData(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleplay_channel, GaeaPayConstant.google_play_key, "", "");
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			if(!jsonObject.isNull("android_product_id")) {
				try {
					Gson gson = new Gson();
					Type Type = new TypeToken<Map<String, String>>() {
					}.getType();

					JSONObject Item_obj = jsonObject.getJSONObject("android_product_id");
					// Every value in the product object must deserialize as a string into the
					// Map<String, String>; otherwise the section stops before any SKU is added.
					DalleRioAdstrack.payPromptMap = gson.fromJson(Item_obj.toString(), Type);
					DalleRioLogUtil.i(TAG, "开始解析android_product_id");
					@SuppressWarnings("rawtypes")
					Iterator it = Item_obj.keys();
					while (it.hasNext()) {
						String key = it.next().toString();
						DalleRioLogUtil.i(TAG, "商品Item：" + key);
						// Keys are appended; nothing here clears GAEASkuItems first.
						DalleRioAdstrack.GAEASkuItems.add(key);
					}

					// Sent only after all SKU keys are collected and payPromptMap is set.
					Message msg_googlestartup = new Message();
					msg_googlestartup.what = 112;
					DalleRio.DalleRioHandler.sendMessage(msg_googlestartup);
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			if(!jsonObject.isNull("open_mulpay")) {
				try {
					JSONObject mulpay_obj = jsonObject.getJSONObject("open_mulpay");
					// The flag is nested under a key of the same name inside the "open_mulpay"
					// object.
					if (mulpay_obj.has("open_mulpay")) {
						GaeaPayConstant.OPEN_MULPAY = mulpay_obj.getInt("open_mulpay");
						DalleRioLogUtil.i(TAG, "open_mulpay:" + GaeaPayConstant.OPEN_MULPAY);
					}
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 * Version Number Respects
			 * */
			if(!jsonObject.isNull("gaea_version")) {
				try {
					JSONObject version_obj = jsonObject.getJSONObject("gaea_version");
					if (version_obj.has("latest_version")) {
						DalleRioAdstrack.latest_version = version_obj.getString("latest_version");
						latestVersion = DalleRioAdstrack.latest_version;
						DalleRioLogUtil.i(TAG, "latest_version:" + DalleRioAdstrack.latest_version);
					}

					if (version_obj.has("down_url")) {
						DalleRioAdstrack.down_url = version_obj.getString("down_url");
						DalleRioLogUtil.i(TAG, "down_url:" + DalleRioAdstrack.down_url);
					}

					if (version_obj.has("marketPkg")) {
						DalleRioAdstrack.marketPkg = version_obj.getString("marketPkg");
						DalleRioLogUtil.i(TAG, "marketPkg:" + DalleRioAdstrack.marketPkg);
					}

					if (!version_obj.isNull("forced_update")) {
						try {
							DalleRioAdstrack.forced_update = version_obj.getString("forced_update");
							forcedUpdate = "0".equals(DalleRioAdstrack.forced_update);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					// Sent whenever the section parses, even if none of the version fields were
					// present.
					Message msg_version = new Message();
					msg_version.what = 6;
					// The stored context is passed along with the message.
					msg_version.obj = _context;
					DalleRio.DalleRioHandler.sendMessage(msg_version);
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}

			}

			/***
			 * MobileApp Respects
			 * */
			if(!jsonObject.isNull("MobileApp")) {
				try {
					JSONObject MobileAppJson = jsonObject.getJSONObject("MobileApp");

						// Both keys are required. A missing one skips the DB write and message
						// 109.
						DalleRioAdstrack.MobileApp_conversionKey = MobileAppJson.getString("conversionKey");

						DalleRioAdstrack.MobileApp_AdvertiserId = MobileAppJson.getString("AdvertiserId");

						DalleRioLogUtil.i(TAG, "MobileApp_conversionKey=="+DalleRioAdstrack.MobileApp_conversionKey);
						DalleRioLogUtil.i(TAG, "MobileApp_AdvertiserId=="+DalleRioAdstrack.MobileApp_AdvertiserId);
						if (DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.mat_channel)) {
							DalleRioLogUtil.i(TAG, "查询不到MAT对应的数据，开始插入");
							DalleRio.db.insert_account_unionConfig(DalleRioUnionConfig.segment, DalleRioUnionConfig.mat_channel, DalleRioAdstrack.MobileApp_conversionKey, DalleRioAdstrack.MobileApp_AdvertiserId, "");
						} else {
							DalleRioLogUtil.i(TAG, "查询到MAT对应的数据，开始修改");
							DalleRio.db.updateData(DalleRioUnionConfig.segment, DalleRioUnionConfig.mat_channel, DalleRioAdstrack.MobileApp_conversionKey, DalleRioAdstrack.MobileApp_AdvertiserId, "");
						}

					Message msg_MobileApp = new Message();
					msg_MobileApp.what = 109;
					DalleRio.DalleRioHandler.sendMessage(msg_MobileApp);
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			/***
			 * AppsFlyer
			 * */
			if(!jsonObject.isNull("appsFlyer")){
				try {
					JSONObject appsflyer_obj = jsonObject.getJSONObject("appsFlyer");
					DalleRioAdstrack.Appflyer_Dev_Key = appsflyer_obj.getString("DevKey");
					DalleRioLogUtil.i(TAG, "appsflyer_id:" + DalleRioAdstrack.Appflyer_Dev_Key);
					// Optional. DevKey above is required, and without it nothing else in this
					// section happens.
					if (!appsflyer_obj.isNull("open_purcharse")) {
						DalleRioAdstrack.Appflyer_Open_Purcharse = appsflyer_obj.getInt("open_purcharse");
						DalleRioLogUtil.i(TAG, "Appflyer_Open_Purcharse:" + DalleRioAdstrack.Appflyer_Open_Purcharse);
					}
					if (DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.appsFlyer_channel)) {
						DalleRioLogUtil.i(TAG, "查询不到appsflyer对应的数据，开始插入");
						// DevKey is read again from the JSON rather than taken from the field set
						// above.
						DalleRio.db.insert_account_unionConfig(DalleRioUnionConfig.segment, DalleRioUnionConfig.appsFlyer_channel, appsflyer_obj.getString("DevKey"), "", "");
					} else {
						DalleRioLogUtil.i(TAG, "查询到appsflyer对应的数据，开始修改");
						DalleRio.db.updateData(DalleRioUnionConfig.segment, DalleRioUnionConfig.appsFlyer_channel, appsflyer_obj.getString("DevKey"), "", "");
					}
					Message msg_appsflyer = new Message();
					msg_appsflyer.what = 101;
					DalleRio.DalleRioHandler.sendMessage(msg_appsflyer);
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			//INS
			if(!jsonObject.isNull("ins")) {

				try {

					JSONObject ins_obj = jsonObject.getJSONObject("ins");
					if(!ins_obj.isNull("ins_share")) {
						// Set only when present, but the log line runs either way and shows
						// whatever value is current.
						DalleRioInstagramShareUtil.INS_SHAREACTIVITY_NAME = ins_obj.getString("ins_share");
					}
					DalleRioLogUtil.i(TAG, "INS_SHAREACTIVITY_NAME : "+DalleRioInstagramShareUtil.INS_SHAREACTIVITY_NAME);
				} catch (Exception e) {
					e.getStackTrace();
					DalleRioLogUtil.e(TAG, e.getMessage());
				}
			}

			// Reached even if sections failed inside their own catches; only a JSONException
			// escaping to the outer catch reports false.
			initCallbackListener.onComplete(true, "Init Success");

		} catch (JSONException e) {

			DalleRioLogUtil.i(TAG, "JSONException :"+e.getMessage());

			initCallbackListener.onComplete(false, e.getMessage());
		}

	}


	/***
	 * Getter Functions
	 * */
	/**
	 * read current application's context
	 * @return application's Context
	 */
	public static Context getContext() {
		return _context;
	}

	/**
	 * get current language
	 * @return Current Language
	 */
	public static String getLanguage() {
		return _languag;
	}

	/**
	 * read current application's unique ID
	 * @return application's ID
	 */
	public static String getGameID() {
		return _gameID;
	}

	/**
	 * get current application's client version
	 * @return applcation's client version
	 */
	public static String getClientVersion() {
		return _clientVersion;
	}

	/**
	 * get current application's udid String
	 * @return UDID String
	 */
	public static String getUdidString() {
		return _udidString;
	}

	/**
	 * get current application's MAC addresss String
	 * @return mac address
	 */
	public static String getmacAddress() {
		return _macAddress;
	}

	/**
	 * get whether contains the Notice Banner
	 * @return yes contains otherwise not contains
	 */
	public static boolean isBannerVisible() {
		return bannerVisible;
	}

	/**
	 * get Banner List Data
	 * @return banner items, or null if none were configured
	 */
	public static List<BannerItem> getBannerItemList() {
		// Returns the stored list itself rather than a copy. It stays null until a banner section
		// parses completely.
		return bannerItemList;
	}

	/**
	 * get User Agreement String
	 * @return user agreement String
	 */
	public static String getUserAgreementURL() {
		return userAgreementURL;
	}

	/**
	 * get User Privacy Policy
	 * @return privacy policy String
	 */
	public static String getPrivacyPolicyURL() {
		return privacyPolicyURL;
	}

	/**
	 * get current game's Forum String
	 * @return forum String
	 */
	public static String getForumURL() {
		return forumURL;
	}

	/**
	 * get current game's iGame package String
	 * @return iGame package String
	 */
	public static String getPackageURL() {
		return packageURL;
	}

	/**
	 * get current game's update state whether update is forced
	 * @return yes if update is forced
	 */
	public static boolean isForcedUpdate() {
		return forcedUpdate;
	}

	/**
	 * get current game's latest version
	 * @return latest version
	 */
	public static String getLatestVersion() {
		return latestVersion;
	}

	/**
	 * get current game's loginTypeOptions, the value is mixed by All used login type
	 * @return login Type Options (ex:1(0b0001)-Google+ 2(0b0010)-Facebook 6(0b0110) - facebook + twitter)
	 */
	public static int getLoginTypeOptions() {
		// Holds the raw "loginbtn_ext" integer; 0 until a config with that field is parsed. For
		// example, GOOGLE | GUEST = 0x01 | 0x08 = 9.
		return loginTypeOptions;
	}

	/**
	 * get current game's assistiveTypeOptions, the value is mixed by All used floating menu(Assistive Touch Button) type
	 */
	public static int getAssistiveTypeOptions() {
		// Bitmask of the GAEA_ASSISTIVE_TYPE_* flags; test a flag with (value & flag) != 0. For
		// example, ORDER_CENTER | CALL_CENTER = 0x02 | 0x08 = 10.
		return assistiveTypeOptions;
	}

	/**
	 * get current game's Customer Service email
	 * @return Customer Service email
	 */
	public static String getCs_email() {
		return cs_email;
	}

	/**
	 *  get whether the notice webview's close button is disabled
	 * @return 1 if the close button is disabled
	 */
	public static int getWebCloseDisable() {
		// The raw integer from the "gaea_notice" section, 0 until set.
		return notice_webclose_disable;
	}

	/**
	 * 	get notice open in broswer
	 * @return yes open the notice in broswer otherwise open the notice in webview
	 */
	public static int getBrowserOpen() {
		return notice_browser_open;
	}

	/**
	 * 	get whether the floating button webview's close button is disabled
	 * @return 1 if the close button is disabled
	 */
	public static int getFloatWebCloseDisable() {
		// The raw integer from the "FloatBtnConfig" section, 0 until set.
		return float_webclose_disable;
	}

	/**
	 * 	get floating button open in broswer
	 * @return yes open the Assistive webview in broswer otherwise open it in webview
	 */
	public static int getFloatBrowserOpen() {
		return float_browser_open;
	}

	/**
	 * 	get whether the uc item webview's close button is disabled
	 * @return 1 if the close button is disabled
	 */
	public static int getUcWebCloseDisable() {
		// The raw integer from the "user_center" section, 0 until set.
		return uc_webclose_disable;
	}

	/**
	 * 	get uc item open in broswer
	 * @return yes open the uc item in broswer otherwise open the uc item in webview
	 */
	public static int getUcBrowserOpen() {
		return uc_browser_open;
	}
}
