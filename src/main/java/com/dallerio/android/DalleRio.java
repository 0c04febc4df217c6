/*
 * A static facade that a game calls to set up and drive the SDK. init checks its arguments,
 * applies the locale and builds the shared handlers. It also opens the local database and stores
 * the game ID, language, version code and pay channel in static fields that later calls read.
 * Login, float view and Twitter flows post Message codes to DalleRioHandler or to the Twitter
 * handlers, and payment routes by PAYCHANNEL to a purchase activity. The game forwards Activity
 * lifecycle calls to the gaeaSDKon* methods: resume and restart re-apply the language, and
 * gaeaSDKonDestory releases the database, dialogs, handlers and singletons, so init must come
 * first and again after a destroy.
 */
package com.dallerio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.dallerio.android.activitygooglepurchase.DalleRioGooglePlayV3Activity;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.adstrack.PassportRequest;
import com.dallerio.android.apilogin.twitterhttp.DalleRioTwitterHttpAuthorizationObject;
import com.dallerio.android.apilogin.twitterhttp.DalleRioTwitterHttpRequest;
import com.dallerio.android.apilogin.twitterhttp.DalleRioTwitterHttpSharePicObject;
import com.dallerio.android.apilogin.twitterhttp.DalleRioTwitterHttpShareStatusObject;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.constant.NetConstant;
import com.dallerio.android.floatview.DalleRioFloatWebview;
import com.dallerio.android.floatview.DalleRioGaeaFloatViewDialog;
import com.dallerio.android.floatview.DalleRioGaeaFloatViewDialog_new;
import com.dallerio.android.floatview.DalleRioMyfloatView;
import com.dallerio.android.googleinapp.purchasefile.DalleRioPurchaseLogManager;
import com.dallerio.android.googleinapp.purchasefile.DalleRioPurchaseLogSaveToFile;
import com.dallerio.android.initgooglepurchase.DalleRioInitStartup;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.model.GaeaUcLogoImage;
import com.dallerio.android.model.GaeaUser;
import com.dallerio.android.utils.AdvertisingIdClient;
import com.dallerio.android.utils.DalleRioADUtil;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioHandlerManageUtil;
import com.dallerio.android.utils.DalleRioLanguageUtil;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.GaeaZKGaeaToast;
import com.dallerio.android.utils.GaeaZKToast;
import com.dallerio.android.video.DalleRioVideoViewActivity;
import com.dallerio.android.view.DalleRioUserCenterActivity;
import com.dallerio.android.view.MainDialog;
import com.weldeza.DalleRioGaeaLoginCenter;
import com.weldeza.DalleRioGaeaLogout;
import com.weldeza.DalleRioUserAgreementPolicyDialog;
import com.weldeza.login_new.GaeaLoginCenterTwice;
import com.weldeza.GaeaLoginOrRegist;
import com.weldeza.authorization.DalleRioMissPwdDialog;
import com.weldeza.authorization.share.DalleRioShare;
import com.weldeza.authorization.share.DalleRioShareCallBack;
import com.weldeza.authorization.share.DalleRioShareUtil;
import com.weldeza.authorization.twitter.DalleRioGaeaTwitterHttpAuthorizationObject;
import com.weldeza.login_new.WeldeZaRegist;
import com.weldeza.notice.DalleRioGaeaLoginNotice;
import com.gaearsa.DalleRioTicket;
import com.galdeno.DalleRioDBHelper;
import com.galdeno.DalleRioSharedPreferencesUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;

/**
 * Although this extends Activity, onCreate only calls super; game code works through the static
 * members, and getInstance creates an instance through the private constructor without the system
 * starting it.
 */
public class DalleRio extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}




    /**
	 * ログ
	 */
	private static final String TAG = "DalleRio";
	/**
	 * Set by init to the same context as CONTEXT.
	 */
	public static Context GAEA_context;

	public static final String DEBUG_KEY = "88888888";
	public static final String MOBILE_KEY = "";
	public static final String SDK_VERSION = "1.4.0";
	public static final String SDK_LANGUAGE = "";
	/**
	 * Set by init; verify_Language reads its resources to compare the live locale with the
	 * configured language.
	 */
	public static Context CONTEXT;


	/**
	 * Filled by init with the trimmed decimal string of the app's version code.
	 */
	public static String ClientVersion = ""; // versionCode
	public static String KEY = "";
	public static String GAME_ID = "";
	public static String REQUEST_NOTICE_MSG = "";

	/**
	 * Kept by init so that verify_Language, which runs from lifecycle callbacks, can still report
	 * a language failure later.
	 */
	protected static IInitCallbackListener INIT_LISTENER = null;
	//注册登录接口
	public static String API_FREGIST_URL = "";

	/**
	 * pay
	 */
	public static String GAEAPAYMENT_CALLBACK_URL = "";
	//google verify
	public static String Google_Verify = "";

	//支付渠道
	public static int PAYCHANNEL;
	public static String User_Agreement_version = "1.0";

	/**
	 * Lock object used only by getInstance for its second, synchronized null check.
	 */
	private static Object obj = new Object();

	private static DalleRio instance = null;

	/**
	 * Opened by init and closed and nulled by gaeaSDKonDestory; logout and the Twitter share
	 * methods dereference it directly, so they need init first and no destroy since.
	 */
	public static DalleRioDBHelper db;

	/**
	 * Each listener field holds only the listener passed by the latest call of its flow, so a new
	 * call replaces the one before and only that one can be reported to.
	 */
	public static IGaeaLoginCenterListener iGaeaLoginCenterListener = null;// 登录回调接口
	public static ITwitterLoginListener iTwitterLoginListener = null;// 登录回调接口
	public static ITwitterShareListener iTwitterShareListener = null;// 分享回调接口
	public static IGaeaPayListener gaeaPayListener = null;// 支付回调接口
	public static IGaeaFloatViewListener iGaeaFloatViewListener = null;// 悬浮窗回调接口

	public static String ADS_CONFIGURATION = "";
	public static String LOGIN_AUTH_USERID = "";
	/**
	 * Cleared to null by logout when no saved account remains.
	 */
	public static String LOGIN_AUTH_TOKEN = "";
	public static String LOGIN_AUTH_DATA = "";

	/**
	 * 言語
	 */
	public static String LANG = "";
	/**
	 * log on
	 */
	public static boolean isShowLog = false;

	// 显示浮动按钮开关
	public static boolean showFloatBtn = false;
	public static String showFloatBtnRoleId;
	public static String showFloatBtnServerId;
	/**
	 * At most one float view is kept here: createFlowView removes an existing one before asking
	 * the handler for a new one, and removeFloatBtn calls removeView and then nulls the field.
	 */
	public static DalleRioMyfloatView floatView;
	// 存放广告部分的内容
	public static Map<String, HashMap<String, String>> AdHashMapOpen = new HashMap<String, HashMap<String, String>>();
	public static Map<String, HashMap<String, String>> AdHashMapAutoRegist = new HashMap<String, HashMap<String, String>>();
	public static Map<String, HashMap<String, String>> AdHashMapRegist =new HashMap<String, HashMap<String, String>>();
	/**
	 * Replaced on every handleTwitterHandler call, so pending messages go to the newest handler
	 * and its captured values.
	 */
	public static Handler twitterHandler = null;
	/**
	 * Created only once by gaeaHandleTwitterHandler and kept afterwards, so it keeps the first
	 * caller's context, text and bitmap.
	 */
	public static Handler gaeaTwitterHandler = null;
	/**
	 * Only its size is logged during init; nothing in this class adds to it.
	 */
	public static ArrayList<Dialog> dialogs = new ArrayList<Dialog>();
	public static String GOOGLEANALYTICSPROPERTY_ID = "";
	public static String googleAdid;


	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}


	/**
	 * Private, so getInstance is the only way to obtain an instance.
	 */
	private DalleRio() {
	}

	/**
	 * シングル事例、同時メソッド。
	 *
	 * @return DalleRio シングルトン
	 */
	public static DalleRio getInstance() {
		// The first check skips the lock once the instance exists; the second, inside the lock,
		// stops two threads that both saw null from each creating one.
		if (instance == null) {
			synchronized (obj) {
				if (instance == null)
					instance = new DalleRio();
			}
		}
		return instance;
	}

	/**
	 * Both purchase log objects are created by init from the init context.
	 */
	public static DalleRioPurchaseLogSaveToFile Log_instace = null;
	public static DalleRioPurchaseLogManager instaceManage = null;
	/**
	 * Scratch fields for logout, filled from the saved account row it reads last.
	 */
	static String logout_name;
	static String logout_pwd;
	static String logout_type;
	static Cursor db_account;

	/**
	 *  @Param context
	 *  @Param language
	 *  @Param gameID
	 *  @Param listener
	 * **/
	public static void init(Context context, String language, String gameID, IInitCallbackListener listener) {
		// Null and empty strings are both rejected, and every check throws the same message, so
		// the exception does not say which argument failed.
		if (context == null) throw new NullPointerException("parameters is null or empty");
		if (DalleRioStringUtil.isEmpty(language)) {
			throw new NullPointerException("parameters is null or empty");
		}
		if (DalleRioStringUtil.isEmpty(gameID)) {
			throw new NullPointerException("parameters is null or empty");
		}
		if (listener == null) throw new NullPointerException("parameters is null or empty");

		// Runs before the rest of init so resources loaded later use the chosen locale; a failure
		// only reports onComplete(false, ...) to the listener, and init continues.
		setLanguage(language, context,listener);
		// Builds the shared handlers that later methods post to; gaeaSDKonResume calls the second
		// builder again when DalleRioHandlerResume is still null.
		DalleRioHandlerManageUtil.DalleRio_HandlerManage(context);
		DalleRioHandlerManageUtil.DalleRioOnResume_HandlerManage(context);
		// The lookup thread posts to DalleRioHandler, so that field must be non-null by the time
		// the ID comes back.
		getGoogleAdid(context);
		DalleRioLogUtil.i(TAG, " dialogs = new ArrayList<Dialog>() "+dialogs.size());
		// Stored before the remaining setup so verify_Language can reach the listener from later
		// lifecycle calls.
		INIT_LISTENER = listener;
		GAEA_context = context;
		CONTEXT = context;
		// For these two game IDs only, a progress dialog is shown during init; in this class only
		// gaeaSDKonDestory dismisses it.
		if ("1020006".equals(gameID) || "1420006".equals(gameID)) {
			DalleRioUtil.showProgressDialog(null);
		}
		// Returns the shared helper; the same instance is what the Twitter share methods fetch
		// again through getInsatnce.
		db = DalleRioDBHelper.getInsatnce(context);
		Log.i(TAG, "Init SDK:" + SDK_VERSION);

		db.tableIsExist("TABLE_NAME_ACCOUNT");
		db.tableIsExist("TABLE_NAME_GAEA_ACCOUNT");
		db.tableIsExist("TABLE_NAME_GAEA_ACCOUNTTWICE");

		db.tableIsExist("TABLE_NAME_UNIONCONFIG");


		db.tableIsExistNotCreateTable("TABLE_NAME_ACCOUNT");
		db.tableIsExistNotCreateTable("TABLE_NAME_GAEA_ACCOUNT");
		db.tableIsExistNotCreateTable("TABLE_NAME_GAEA_ACCOUNTTWICE");
		db.tableIsExistNotCreateTable("TABLE_NAME_UNIONCONFIG");


		// GaeaConfig keeps the language tag that verify_Language compares against, and the game ID
		// that createUserCenter and pay read back.
		GaeaConfig.setInitParameters(context, language, gameID);
		LANG = language;
		CONTEXT = context;
		// The integer version code becomes a string, for example 42 becomes "42", trimmed before
		// it is stored.
		ClientVersion = String.valueOf(DalleRioUtil.getVersionCode(context)).trim();
		GAME_ID = gameID;
		DalleRioLanguageUtil.init();

		// Called after GAME_ID and LANG are assigned.
		GameURL.initGameURLHost();
		// Reads the StoreChannel value from the application metadata; a result of 0 falls back to
		// 13, the channel pay() sends to DalleRioGooglePlayV3Activity.
		PAYCHANNEL = DalleRioUtil.getApplicationMetaData(context, "StoreChannel");
		if (PAYCHANNEL == 0) {
			PAYCHANNEL = 13;
		}

		Log_instace = DalleRioPurchaseLogSaveToFile.getInsatnce(context);
		instaceManage = DalleRioPurchaseLogManager.getInsatnce(context);
		// The same init listener is handed to PassportRequest.
		PassportRequest.init(listener);
	}

	private static void getGoogleAdid(final Context context){
        // The lookup runs only when SharedPreferences holds no stored ID, so once a value is saved
        // no thread starts.
        String adGoogleAdid = DalleRioSharedPreferencesUtil.getGoogleAdid(context);
        if(adGoogleAdid == null) {
            // A new thread does the lookup, so init returns without waiting and the result arrives
            // later as a message.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                        // A null AdInfo sends nothing. An exception is only printed, so a failed
                        // lookup reaches no listener and leaves nothing stored.
                        if(adInfo != null){
                            String advertisingId = adInfo.getId();
                            boolean optOutEnabled = adInfo.isLimitAdTrackingEnabled();
                            DalleRioLogUtil.i(TAG, "advertisingId" + advertisingId);
                            DalleRioLogUtil.i(TAG,"optOutEnabled" + optOutEnabled);
                            //google adid
                            android.os.Message adidMsg = new android.os.Message();
                            // Code 113 carries the whole AdInfo object to DalleRioHandler, which
                            // decides how to use the ID and the limit-tracking flag.
                            adidMsg.what = 113;
                            adidMsg.obj = adInfo;
                            DalleRio.DalleRioHandler.sendMessage(adidMsg);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
	/**
	 * ログ表示するかどうか。
	 *
	 * @param tag
	 */
	public static void isShowLog(boolean tag) {
		// Has the same effect as enableDebugLogging: it switches DalleRioLogUtil verbosity and
		// mirrors the flag in isShowLog.
		DalleRioLogUtil.setVerbose(tag);
		// Same two effects as enableDebugLogging.
		isShowLog = tag;
	}
	/**
	 * ログ表示するかどうか。
	 *
	 * @param tag
	 */
	public static void enableDebugLogging(boolean tag) {
		DalleRioLogUtil.setVerbose(tag);
		isShowLog = tag;
	}

	/**
	 * AppsFlyerにAndroid IDを収集させるかどうか。
	 *
	 * @param tag
	 */
	public static void setCollectAndroidID(boolean tag) {
		// Keeps AppsFlyer and DalleRioUtil.isCollectAndroidID in step, so both should be set only
		// through this method.
		AppsFlyerLib.getInstance().setCollectAndroidID(tag);
		DalleRioUtil.isCollectAndroidID = tag;
	}

	/**
	 * 言語を設定すること.
	 * @param language "ja-JP"
	 * @param context コンテキスト
	 * @param listener 失敗時の回调
	 */
	public static void setLanguage(String language,Context context, IInitCallbackListener listener) {
		try {
			Resources resources = context.getResources();
			Configuration configuration = resources.getConfiguration();
			DisplayMetrics displayMetrics = resources.getDisplayMetrics();
			DalleRioLogUtil.i("setLanguage", language);
			// Tags are matched by exact, case-sensitive string, so "EN" or "ja-jp" fall through to
			// the English default. Java uses "in" as the code for Indonesian, so "id-ID" maps to
			// it.
			if(language.equals("en")){
				configuration.locale = Locale.ENGLISH;
			}else if(language.equals("de-DE")){
				configuration.locale = Locale.GERMAN;
			}else if(language.equals("es-ES")){
				configuration.locale = new Locale("es");
			}else if(language.equals("fr-FR")){
				configuration.locale = Locale.FRENCH;
			}else if(language.equals("id-ID")){
				configuration.locale = new Locale("in");
			}else if(language.equals("it-IT")){
				configuration.locale = Locale.ITALIAN;
			}else if(language.equals("ja-JP")) {
				configuration.locale = Locale.JAPANESE;
			}else if(language.equals("ko-KR")) {
				configuration.locale = Locale.KOREAN;
			}else if(language.equals("pt-BR")) {
				// pt-BR is the only tag here that also sets a country.
				configuration.locale = new Locale("pt","BR");
			}else if(language.equals("ru-RU")) {
				configuration.locale = new Locale("ru");
			}else if(language.equals("th-TH")){
				configuration.locale = new Locale("th");
			}else if(language.equals("tr-TR")) {
				configuration.locale = new Locale("tr");
			}else if(language.equals("vi-VN")) {
				configuration.locale = new Locale("vi");
			}else if(language.equals("zh-CN")) {
				// Locale.CHINA is zh_CN and Locale.TRADITIONAL_CHINESE is zh_TW.
				configuration.locale = Locale.CHINA;
			}else if(language.equals("zh-Hant-TW")) {
				configuration.locale = Locale.TRADITIONAL_CHINESE;
			}else{
                configuration.locale = Locale.ENGLISH;
            }
			// Also sets the JVM default locale, so locale-sensitive formatting elsewhere in the
			// process follows the SDK language.
			Locale.setDefault(configuration.locale);
			DalleRioLogUtil.i("setLanguage", configuration.locale.toString());
			// Applies the new locale to this context's resources and drops cached layouts so views
			// inflated afterwards pick it up.
			resources.updateConfiguration(configuration, displayMetrics);
			resources.flushLayoutCache();
		} catch (Exception e) {
			// Failure is reported through the given listener, and then the trace is printed.
			listener.onComplete(false,"Set Language fail");
			e.printStackTrace();
		}
	}

	public static void verify_Language(){
		try {
			Configuration conf = CONTEXT.getResources().getConfiguration();
			DalleRioLogUtil.i("verify_Language", conf.locale.toString());
			DalleRioLogUtil.i("verify_Language", GaeaConfig.getLanguage());
			// Locale.toString gives codes joined by underscores. With "ja-JP" the live locale
			// reads "ja", the strings differ and setLanguage runs again; with "en" both read "en"
			// and nothing is redone.
			if(!conf.locale.toString().equals(GaeaConfig.getLanguage())) {
				setLanguage(GaeaConfig.getLanguage(), CONTEXT,INIT_LISTENER);
			}
		}catch(Exception e) {
			// Checked because a lifecycle call can come before init has stored the listener.
			if (INIT_LISTENER != null)
				INIT_LISTENER.onComplete(false, "Set Language fail");
			e.printStackTrace();
		}
	}

	/**
	 * Init and language results: setLanguage and verify_Language report false here, and
	 * PassportRequest receives the same listener.
	 */
	public interface IInitCallbackListener {
		/**
		 * 回调函数与执行结果的状态
		 * 
		 * @param flag
		 *            true success, false failure
		 * @param msg
		 *            callback information
		 */
		void onComplete(Boolean flag, String msg);
	}
	

	public interface ILoginListener {
		/**
		 * 回调函数与执行结果的状态
		 * 
		 * @param code
		 *            result code
		 * @param msg
		 *            callback information
		 * @param sessionid
		 *            token Session ID
		 */
		void onComplete(int code, String msg, String sessionid);
	}

	/**
	 * logout reports true here only when no saved account row remains after deletion.
	 */
	public interface ILogoutListener {
		/**
		 * 回调函数与执行结果的状态
		 * 
		 * @param flag
		 *            true success, false failure
		 * @param msg
		 *            callback information
		 */
		void onComplete(Boolean flag, String msg);
	}
	
	public static void gaeaSDKonCreate(Context paramContext) {
	}

	/**
	 *
	 * アプリをバックグラウンドで表示に飛ぶ時です
	 *
	 */
	public static void gaeaSDKonStart(Context paramContext) {
		DalleRioLogUtil.i(TAG,"onStart执行");
		try {
			if (!TextUtils.isEmpty(DalleRioAdstrack.MobileApp_AdvertiserId)) {
				if (Build.VERSION.SDK_INT >= 18) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 *
	 * アプリを最小から戻って显示
	 *
	 */
	public static void gaeaSDKonRestart(Context paramContext) {
		DalleRioLogUtil.i(TAG,"onRestart执行");
		// Re-applies the configured language when the app comes back from the background.
		verify_Language();
	}

	/**
	 *
	 * アプリショーに飛ぶの前景が
	 *
	 */
	public static void gaeaSDKonResume(Context paramContext) {
		DalleRioLogUtil.i(TAG,"onResume执行");

		try{
			// Runs first so the language is re-applied even when the later steps throw.
			verify_Language();
			if (!TextUtils.isEmpty(DalleRioAdstrack.MobileApp_AdvertiserId)) {
				if (Build.VERSION.SDK_INT >= 18) {
				}
			}
			// Rebuilds the resume handler only when it is still null; an existing handler is kept.
			if(DalleRioHandlerResume == null){

				DalleRioHandlerManageUtil.DalleRioOnResume_HandlerManage(paramContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 
	 * アプリを一階に飛ぶのは后景が
	 *
	 */
	public static void gaeaSDKonPause(Context paramContext) {
		DalleRioLogUtil.i(TAG,"onPause执行");
	}

	public static void gaeaSDKonStop(Context paramContext){
		DalleRioLogUtil.i(TAG,"onStop执行");
		try {
			if (!TextUtils.isEmpty(DalleRioAdstrack.MobileApp_AdvertiserId)) {
				if (Build.VERSION.SDK_INT >= 18) {
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 释放SDK资源
	 *
	 */
	public static void gaeaSDKonDestory(Context paramContext) {
		DalleRioLogUtil.i(TAG,"onDestory执行");
		try{
			// Drops the cached network parameters and the user singleton, so the next session
			// builds them again.
			DalleRioNetUtils.commonParametersInstance = null;
			GaeaUser.getInstance();
			GaeaUser.gaeaUserInstance = null;
			// Clears the float button flag and view before the dialogs are dismissed.
			removeFlowView(paramContext);
			// After this, methods that read db need a fresh init.
			if (db != null) {
				db.close();
				db = null;
			}
			// Disposes the purchase helper and nulls it so a later purchase flow gets a new one.
			if(GaeaPayConstant.mHelper != null){
				GaeaPayConstant.mHelper.dispose();
				GaeaPayConstant.mHelper = null;
			}
			DalleRioLogUtil.i(TAG,"DalleRioNstoreIapPurchaseV2.niapHelper = null");
			// Each static dialog is dismissed and its field nulled so no static reference keeps a
			// dismissed dialog, and the Activity it holds, alive.
			MainDialog.destroyAllDialog();
			if (DalleRioGaeaFloatViewDialog.dialogUc != null) {
				DalleRioLogUtil.i("Dialog diss", "DalleRioGaeaFloatViewDialog");
				DalleRioGaeaFloatViewDialog.dialogUc.dismiss();
				DalleRioGaeaFloatViewDialog.dialogUc = null;
			}
			if (DalleRioGaeaFloatViewDialog_new.dialogUc != null) {
				DalleRioLogUtil.i("Dialog diss", "DalleRioGaeaFloatViewDialog_new");
				DalleRioGaeaFloatViewDialog_new.dialogUc.dismiss();
				DalleRioGaeaFloatViewDialog_new.dialogUc = null;
			}
			if (DalleRioGaeaLoginCenter.dialogLoginCenter != null) {
				DalleRioLogUtil.i("Dialog diss", "DalleRioGaeaLoginCenter");
				DalleRioGaeaLoginCenter.dialogLoginCenter.dismiss();
				DalleRioGaeaLoginCenter.dialogLoginCenter = null;
			}
			if (GaeaLoginCenterTwice.dialog != null) {
				DalleRioLogUtil.i("Dialog diss", "GaeaLoginCenterTwice");
				GaeaLoginCenterTwice.dialog.dismiss();
				GaeaLoginCenterTwice.dialog = null;
			}
			if (GaeaLoginOrRegist.dialogLoginCenter != null) {
				DalleRioLogUtil.i("Dialog diss", "GaeaLoginOrRegist");
				GaeaLoginOrRegist.dialogLoginCenter.dismiss();
				GaeaLoginOrRegist.dialogLoginCenter = null;
			}
			if (DalleRioMissPwdDialog.dialogMissPsw != null) {
				DalleRioLogUtil.i("Dialog diss", "DalleRioMissPwdDialog");
				DalleRioMissPwdDialog.dialogMissPsw.dismiss();
				DalleRioMissPwdDialog.dialogMissPsw = null;
			}
			if (DalleRioUserAgreementPolicyDialog.userAgreementDialog != null) {
				DalleRioLogUtil.i("Dialog diss", "DalleRioUserAgreementPolicyDialog");
				DalleRioUserAgreementPolicyDialog.userAgreementDialog.dismiss();
				DalleRioUserAgreementPolicyDialog.userAgreementDialog = null;
			}
			if (DalleRioGaeaLoginNotice.dialog != null) {
				DalleRioLogUtil.i("Dialog diss", "DalleRioNoticeDialog");
				DalleRioGaeaLoginNotice.dialog.dismiss();
				DalleRioGaeaLoginNotice.dialog = null;
			}
			// Here the dialog is dismissed through the singleton, then the static singleton field
			// is cleared, not the dialog field.
			if (WeldeZaRegist.getInstance().dialogLoginCenter != null) {
				DalleRioLogUtil.i("Dialog diss", "WeldeZaRegist");
				WeldeZaRegist.getInstance().dialogLoginCenter.dismiss();
				WeldeZaRegist.weldeZaRegist = null;
			}

			DalleRioUserAgreementPolicyDialog.destroyWebView();
			DalleRioUtil.dismissProgressDialog();
			GaeaZKToast.onDestroy();
			GaeaZKGaeaToast.onDestroy();

			// removeCallbacksAndMessages(null) drops every pending message and runnable, so
			// anything posted before destroy, such as the 113 ad ID message, never runs; the
			// handler objects themselves stay.
			if (DalleRioHandlerStart != null){
				DalleRioHandlerStart.removeCallbacksAndMessages(null);
			}
			if (DalleRioHandlerResume != null){
				DalleRioHandlerResume.removeCallbacksAndMessages(null);
			}
			if (DalleRioHandler != null){
				DalleRioHandler.removeCallbacksAndMessages(null);
			}
			if(DalleRioShareUtil.mCallbackManager != null){
				// The callback is unregistered only when the Facebook SDK is initialized, since
				// LoginManager depends on it.
				if(FacebookSdk.isInitialized()) {
					LoginManager.getInstance().unregisterCallback(DalleRioShareUtil.mCallbackManager);
				}
			}
		}catch(Exception e){
			// One catch covers the whole block, so an exception in an early step skips all cleanup
			// after it.
			e.printStackTrace();
		}

	}

	public static void gaeaSDKonBackPressed(Context paramContext) {
	}


	/**
	 * 
	 * 转移数据
	 *
	 */
	public static void gaeaOnActivityResult(Context paramContext, int requestCode, int resultCode, Intent data,CallbackManager callbackManager) {
		// This overload forwards only to the caller's CallbackManager. The other overload uses the
		// shared one in DalleRioShareUtil.
		DalleRioLogUtil.i("DalleRio","OnActivityResult start");
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Forwards the result only when the shared share CallbackManager has been created; otherwise
	 * the call only logs.
	 */
	public static void gaeaOnActivityResult(Context paramContext, int requestCode, int resultCode, Intent data) {
		DalleRioLogUtil.i("DalleRio","OnActivityResult start");
		DalleRioLogUtil.i("DalleRio","requestCode ====>"+requestCode);
		if(DalleRioShareUtil.mCallbackManager != null){
			DalleRioLogUtil.i("DalleRio","callbackManager");
			DalleRioShareUtil.mCallbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * GaeaロゴをVideoViewの再生
	 * @param paramContext　活动
	 * @param bScreenOrientationVertical　画面の向き
	 */
	public static void playGaeaLogo(Context paramContext, Boolean bScreenOrientationVertical){
		// The orientation flag travels as an Intent extra read by the video activity.
		Intent intent = new Intent(paramContext, DalleRioVideoViewActivity.class);
		intent.putExtra(DalleRioVideoViewActivity.KEY_SCREEN_ORIENTATION,bScreenOrientationVertical);
		paramContext.startActivity(intent);
	}
	
	public interface IGaeaFloatViewListener {
		/**
		 * サーバーとの執行結果を判断の状態を持つ。
		 * @param flag<br>There are two kinds of state.<br>True：Success<br>False：Failure.<br>
		 */
		void onComplete(Boolean flag, String msg);
	}
	
	/**
	 * Login result as reported for showGaeaLoginCenter; the listener is stored in
	 * iGaeaLoginCenterListener before the handler is asked to show the screen.
	 */
	public interface IGaeaLoginCenterListener {
		/**
		 * 接口支持参数:
		 * @param userid:ユーザーのユニークID
		 * @param flag 实行:State　True成功，False失败
		 * @param playerToken:play token
		 * @param msg 失败理由
		 */
		void onComplete(String userid, Boolean flag, String playerToken, String msg);
	}

	/**
	 * 
	 * @param context　活动
	 * @param serverID サーバーID
	 * @param serverName サーバー名
	 * @param roleID　本人ID
	 * @param roleName キャラ名
	 * @param gaeaFloatViewListener　回调
	 * <b>注意</b>此接口只可在登录接口调用成功后调用,未登录调用无效
	 */
	public static void createFlowView(final Context context, String serverID, String serverName, String roleID, String roleName, IGaeaFloatViewListener gaeaFloatViewListener) {
		DalleRioLogUtil.i("DalleRio","createFlowView  未登录，初始化失败"+isLogin());
		// Without a login token the listener gets false at once and no state changes.
		if(!isLogin()){
			DalleRioLogUtil.i("DalleRio","createFlowView  未登录，初始化失败");
			gaeaFloatViewListener.onComplete(false, "未登录，初始化失败");
		}else{
			if (floatView != null) {
				removeFloatBtn();
			}
			showFloatBtn = true;
			iGaeaFloatViewListener = gaeaFloatViewListener;

			// Server and role are stored in shared NetConstant fields, also written by
			// createUserCenter, so the latest caller's values are the ones used.
			NetConstant.serverId = serverID;
			NetConstant.serverName = serverName;
			NetConstant.roleId = roleID;
			NetConstant.roleName = roleName;

			Message msg = new Message();
			// Message code 23 hands the context to DalleRioHandler, which builds the view; the
			// handler must already exist, so init comes first.
			msg.what = 23;
			msg.obj = context;
			DalleRioHandler.sendMessage(msg);
		}
	}
	//用户中心
	/**
	 * @param context
	 * @param serverID サーバーID
	 * @param serverName サーバー名
	 * @param roleID　本人ID
	 * @param roleName キャラ名
	 */
	public static void createUserCenter(Context context, String serverID, String serverName, String roleID, String roleName) {
		// 验证参数是否合法
		if (context == null) throw new NullPointerException("parameters is null or empty");
		// Same rule as init: null or empty input throws, with one message for every argument.
		if (DalleRioStringUtil.isEmpty(serverID)) throw new NullPointerException("parameters is null or empty");
		if (DalleRioStringUtil.isEmpty(serverName)) throw new NullPointerException("parameters is null or empty");
		if (DalleRioStringUtil.isEmpty(roleID)) throw new NullPointerException("parameters is null or empty");
		if (DalleRioStringUtil.isEmpty(roleName)) throw new NullPointerException("parameters is null or empty");

		NetConstant.serverId = serverID;
		NetConstant.serverName = serverName;
		NetConstant.roleId = roleID;
		NetConstant.roleName = roleName;

		Map<String, String> params = new HashMap<String, String>();
		// The URL parameters are the configured game ID plus the server and role values just
		// stored.
		params.put("gameId", GaeaConfig.getGameID());
		if (NetConstant.serverId != null) params.put("serverId", NetConstant.serverId);
		if (NetConstant.serverName != null) params.put("serverName", NetConstant.serverName);

		if (NetConstant.roleId != null) params.put("roleId", NetConstant.roleId);
		if (NetConstant.roleName != null) params.put("roleName", NetConstant.roleName);
		// The finished user-center URL goes to DalleRioUserCenterActivity as the "url" extra.
		String url = DalleRioNetUtils.getUcUrlParams(GameURL.getUserCenterURL(), params);
		DalleRioLogUtil.i("DalleRio", "createUserCenter url : " + url);
		Intent intent = new Intent(context, DalleRioUserCenterActivity.class);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	/**
	 * 
	 * @param paramContext  活动
	 * @brief フロートボタンを削除し
	 * 
	 */
	public static void removeFlowView(Context paramContext) {
		// Sets the flag and delegates; when floatView is null only the flag changes.
		showFloatBtn = false;
		removeFloatBtn();
	}

    /**
     *
     * フロートボタンを削除し
     *
     */
    private static void removeFloatBtn() {
        showFloatBtn = false;
        if (floatView != null) {
            DalleRioLogUtil.i("DalleRio","floatview开始移除");
            floatView.removeView();
            floatView = null;
        }
    }

	/**
	 * 
	 * @param activity
	 * @param link 分享链接
	 * @param shareCallBack
	 */
	public static void shareFBLink(Activity activity, String link, DalleRioShareCallBack shareCallBack){
		// All share methods pass straight through to the DalleRioShare singleton; the Uri
		// overloads take no callback.
		DalleRioShare.getInstance().shareFBLink(activity, link, shareCallBack);
	}
	/**
	 * 
	 * @param activity
	 * @param bmp 图片
	 * @param shareCallBack
	 */
	public static void shareFBPhoto(Activity activity, Bitmap bmp, DalleRioShareCallBack shareCallBack){
		DalleRioShare.getInstance().shareFBPhoto(activity, bmp, shareCallBack);
	}
	
	/**
	 * 
	 * @param activity
	 * @param photoUri 图片路径
	 */
	public static void shareFBPhoto(Activity activity, Uri photoUri){
		DalleRioShare.getInstance().shareFBPhoto(activity, photoUri);
	}
	
	/**
	 * 
	 * @param activity
	 * @param videoUri 视频路径
	 */
	public static void shareFBVideo(Activity activity, Uri videoUri){
		DalleRioShare.getInstance().shareFBVideo(activity, videoUri);
	}
	
	/**
	 * 
	 * @param activity
	 * @param photoUri 图片路径
	 */
	public static void shareInsPhoto(Activity activity, Uri photoUri){
		DalleRioShare.getInstance().shareInsPhoto(activity, photoUri);
	}
	
	/**
	 * 
	 * @param activity
	 * @param videoUri 视频路径
	 */
	public static void shareInsVideo(Activity activity, Uri videoUri){
		DalleRioShare.getInstance().shareInsVideo(activity, videoUri);
	}
	
	/**
	 * 
	 * @param activity
	 * @param photoUri 图片路径
	 */
	public static void sharePhoto(Activity activity, Uri photoUri){
		DalleRioShare.getInstance().sharePhoto(activity, photoUri);
	}
	
	/**
	 * 
	 * @param activity
	 * @param videoUri 视频路径
	 */
	public static void shareVideo(Activity activity, Uri videoUri){
		DalleRioShare.getInstance().shareVideo(activity, videoUri);
	}
	/**
	 *看是否登录
	 * */
	public static boolean isLogin(){
		// Logged in means GaeaUser has a loginToken that is neither null nor empty.
		if (GaeaUser.getInstance().loginToken == null || GaeaUser.getInstance().loginToken.equals("")){
			return false;
		}
		return true;
	}
	/**
	 * @param paramActivity　活动
	 * @param envetName イベント名
	 * @param serverId サーバーID
	 * @param roleId プレイヤー
	 * @param level レベル
	 */
	public static void gaeaAdPlayGame(Context paramActivity, String envetName,String serverId, String roleId, String level) {
		DalleRioLogUtil.i("DalleRio", "mobileAppTracker GaeaAdPlayGamer  " + envetName);
		// Arguments go unchanged to the ad tracking utility.
		DalleRioADUtil.GaeaAdPlayGame(paramActivity, envetName, serverId, roleId, level);
	}

	/**
	 * @li  ログイン画面が表示</P> 
	 * 
	 */
	public static void showGaeaLoginCenter(Context context, IGaeaLoginCenterListener gaeaLoginCenterListener){
		// The listener is stored before the message is sent so the handler finds it; code 8
		// carries the context.
		iGaeaLoginCenterListener = gaeaLoginCenterListener;
		Message msgMain = new Message();
		msgMain.what = 8; 
		msgMain.obj = context; 
		DalleRioHandler.sendMessage(msgMain); 
	}

	/**
	 * ロゴアウト
	 * 
	 * @param paramContext
	 */
	public static void gaeaLoginCenterLogout(Context paramContext, ILogoutListener Logout_Listener) {
		// Delegates to DalleRioGaeaLogout, which receives the listener.
		DalleRioGaeaLogout.logout(paramContext, Logout_Listener);
	}

	public static void logout(Context context, ILogoutListener Logout_Listener) {

		// Saved auto-login data is deleted first, and success is then judged by whether any
		// account row is still readable.
		db.delete_account();//削除自动登录时间表中的数据
		// an earlier logout's values must not decide this one
		logout_type = logout_name = logout_pwd = null;

		try {
			// The cursor goes into a static field and is closed in finally whether or not reading
			// throws.
			db_account=db.select_account_Cursor();//校表是否有数据
			// The inner while moves the cursor to the end, so after the first pass of the outer
			// loop moveToNext returns false and no row is read again; the fields hold the last
			// row's values.
			for(int i=0;i<db_account.getCount(); i++){
				if((db_account!=null)){

					while(db_account.moveToNext()){

						int nameColumnIndex_type = db_account.getColumnIndex("type");
						int nameColumnIndex_name = db_account.getColumnIndex("account");
						int nameColumnIndex_pwd = db_account.getColumnIndex("pwd");
						logout_type = db_account.getString(nameColumnIndex_type);
						logout_name = db_account.getString(nameColumnIndex_name);
						logout_pwd = db_account.getString(nameColumnIndex_pwd);

						Log.d(TAG, logout_type);
						Log.d(TAG, logout_name);
					}
				}

			}
			// Example: an empty table leaves name and pwd null, so LOGIN_AUTH_TOKEN is cleared and
			// the listener gets true; any remaining row gives false.
			if(logout_name == null&&logout_pwd== null){
				LOGIN_AUTH_TOKEN = null;
				Logout_Listener.onComplete(true,"注销成功");
			}else{
				Logout_Listener.onComplete(false,"注销失败");
			}
		} catch (Exception ex) {
			// When an exception is caught, the listener is never called.
			DalleRioExceptionUtil.handle(ex);
		}finally{
			if(db_account != null){
				db_account.close();
			}
		}
	}



	public interface IPurchaseListener {
		/**
		 * @param flag
		 * @li 実行結果
		 */
		void onComplete(int flag, String msg);
	}

	/**
	 * Like IRequestListener, but the completion also carries a billing status code.
	 */
	public interface IcnRequestListener {
		void onComplete(int billingStatus, String msg, String result);

		void onMalformedURLException(MalformedURLException paramMalformedURLException);
		/**
		 * IO异常
		 * */
		void onIOException(IOException paramIOException);
		/**
		 * FileNotFound异常
		 * */
		void onFileNotFoundException(FileNotFoundException paramFileNotFoundException);
	}
	

	public interface IRequestListener {
		/**
		 * 完成
		 * */
		void onComplete(String result);
		/**
		 * MalformedURL异常
		 * */
		void onMalformedURLException(MalformedURLException paramMalformedURLException);
		/**
		 * IO异常
		 * */
		void onIOException(IOException paramIOException);
		/**
		 * FileNotFound异常
		 * */
		void onFileNotFoundException(FileNotFoundException paramFileNotFoundException);
	}

	public interface IRequestWithoutTicketListener {
		/**
		 * 完成
		 * */
		void onComplete(String result);
		/**
		 * MalformedURL异常
		 * */
		void onMalformedURLException(MalformedURLException paramMalformedURLException);
		/**
		 * IO异常
		 * */
		void onIOException(IOException paramIOException);
		/**
		 * FileNotFound异常
		 * */
		void onFileNotFoundException(FileNotFoundException paramFileNotFoundException);
	}
	
	
	/**
	 * The ticket variant also reports JSON parse failures.
	 */
	public interface ITicketRequestListener {
		/**
		 * 完成
		 * */
		void onComplete(DalleRioTicket ticket);
		/**
		 * MalformedURL异常
		 * */
		void onMalformedURLException(MalformedURLException paramMalformedURLException);
		/**
		 * JSON异常
		 * */
		void onJSONException(JSONException paramJSONException);
		/**
		 * IO异常
		 * */
		void onIOException(IOException paramIOException);
		/**
		 * FileNotFound异常
		 * */
		void onFileNotFoundException(FileNotFoundException paramFileNotFoundException);
	}
	
	
	/**
	 * Receives the Twitter token and secret; twitterHandler code 1 hands this listener to the
	 * authorization dialog.
	 */
	public interface ITwitterLoginListener {
		void onComplete(int paramCode, String authToken, String authSecret, String msg);
	}
	
	public interface ITwitterShareListener {
		void onComplete(int paramCode, String msg);
	}

	public interface IGooglePlusLoginListener {
		void onComplete(int paramCode, String userid, String token, String msg);
	}
	
	public interface IRequestUploadFbListener {
		void onComplete(String result);
	}
	
	public interface IRequestUploadListener {
		void onComplete(int paramCode, String msg);
	}
	
	public interface IWebPersonCenterListener {
		void onComplete(int paramCode, String msg);
	}

	public interface IGaeaAgeGroupCheckListener{
		void onComplete(int age_group,String msg);
	}

		/**
		 * Builds twitterHandler anew on each call, so the next message uses this call's context,
		 * shareText and bitmap.
		 */
		public static void handleTwitterHandler(final Context context,final String shareText,final Bitmap bitmap){
			// Handler() binds to the calling thread's Looper, so the call must come from a
			// thread that has one. The message codes match the request codes given to
			// twitterRequestForToken: 1 is login, 2 is picture share and 3 is text share. obj must
			// be the URL string.
			twitterHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 1:  // 处理收到的登录请求的消息
							String url = (String) msg.obj;
							// The context is cast to Activity when the message arrives, so a
							// non-Activity context fails then with ClassCastException.
							DalleRioTwitterHttpAuthorizationObject authorizationObject = new DalleRioTwitterHttpAuthorizationObject((Activity)context, url, iTwitterLoginListener);
							authorizationObject.show();
							break;
						case 2:  // 处理收到的分享的消息
							String urlShare = (String) msg.obj;
							// shareText and bitmap are the values captured when this handler was
							// built.
							DalleRioTwitterHttpSharePicObject shareDialog = new DalleRioTwitterHttpSharePicObject((Activity)context, urlShare, shareText,bitmap, iTwitterShareListener);
							shareDialog.show();
							break;
						case 3:
							String urlShareText = (String) msg.obj;
							DalleRioTwitterHttpShareStatusObject shareTextDialog = new DalleRioTwitterHttpShareStatusObject((Activity)context, urlShareText, shareText, iTwitterShareListener);
							shareTextDialog.show();
							break;
					}
				}
			};
	}

	/**
	 * Builds gaeaTwitterHandler only while it is null, so it keeps the first call's context, shareText
	 * and bitmap. Code 1 reports to DalleRioGaeaLoginCenter.igaeaLoginCenterListener.
	 */
	public static void gaeaHandleTwitterHandler(final Context context,final String shareText,final Bitmap bitmap){
		if (gaeaTwitterHandler == null) {
			DalleRioLogUtil.i("DalleRio","GaeaTwitterHandler is NULL");
			gaeaTwitterHandler = new Handler(){
				public void handleMessage(android.os.Message msg) {
					super.handleMessage(msg);
					switch (msg.what) {
						case 1:  // 处理收到的登录请求的消息
							String url = (String) msg.obj;
							DalleRioLogUtil.i("DalleRio","进入twitter授权");
							DalleRioLogUtil.i("DalleRio","进入授权url:"+url);
							// The login case reports to the login center's listener; codes 2 and 3
							// still report to iTwitterShareListener.
							DalleRioGaeaTwitterHttpAuthorizationObject authorizationObject = new DalleRioGaeaTwitterHttpAuthorizationObject((Activity)context, url, DalleRioGaeaLoginCenter.igaeaLoginCenterListener);
							authorizationObject.show();
							break;
						case 2:  // 处理收到的分享的消息
							String urlShare = (String) msg.obj;
							DalleRioTwitterHttpSharePicObject shareDialog = new DalleRioTwitterHttpSharePicObject((Activity)context, urlShare, shareText,bitmap, iTwitterShareListener);
							shareDialog.show();
							break;
						case 3:
							String urlShareText = (String) msg.obj;
							DalleRioTwitterHttpShareStatusObject shareTextDialog = new DalleRioTwitterHttpShareStatusObject((Activity)context, urlShareText, shareText, iTwitterShareListener);
							shareTextDialog.show();
							break;
					}
				}
			};
		}
	}

	/**
	 * @param paramActivity　活动
	 * @param twitterLoginListener　回调
	 * @brief ツイッターでログイン
	 */

	public static void twitterHttpLogin(final Context paramActivity, ITwitterLoginListener twitterLoginListener){
		// The listener and handler are set before the key check, so with no consumer key nothing
		// is requested and the listener is never called.
		iTwitterLoginListener = twitterLoginListener;
			handleTwitterHandler(paramActivity,"", null);
			if (DalleRioAdstrack.oauthConsumerKey_twitter == null) {
				DalleRioLogUtil.i("DalleRio","不支持twitter登录");
			} else {
				// Request code 1 comes back to the handler's login case.
				DalleRioTwitterHttpRequest.twitterRequestForToken(paramActivity, 1);  // 获取授权url

			}
	}

	/**
	 * @param paramActivity　活动
	 * @param shareText 分享文本
	 * @param bitmap　图片
	 * @param twitterShareListener　回调
	 * @brief ツイッターで共享
	 */

	public static void twitterHttpSharePic(final Context paramActivity,final String shareText,final Bitmap bitmap, ITwitterShareListener twitterShareListener){

			// With no consumer key in memory, the key comes from the union config table. When
			// isHaveColumn returns true the method returns without calling the listener; otherwise
			// number1, number2 and number3 become key, secret and callback.
			if (DalleRioAdstrack.oauthConsumerKey_twitter == null) {
				if(db.isHaveColumn(DalleRioUnionConfig.segment,DalleRioUnionConfig.twitter_channel)){
					DalleRioLogUtil.i("DalleRio","数据库中没有Twitter数据");
					return;
				}else{
					DalleRioLogUtil.i("DalleRio","sqlite中有twitter对应的数据");
					HashMap<String, String> twitterInf = DalleRioDBHelper.getInsatnce(paramActivity).select_defaultunionConfig_allvalue(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel);
					// These values stay in DalleRioAdstrack's static fields, so later calls skip
					// the database lookup.
					DalleRioAdstrack.oauthConsumerKey_twitter = twitterInf.get("number1").toString();
					DalleRioAdstrack.oauthConsumerSecret_twitter = twitterInf.get("number2").toString();
					DalleRioAdstrack.oauthCallback_twitter = twitterInf.get("number3").toString();
					DalleRioLogUtil.i("DalleRio","从数据库取twitter数据："+twitterInf.get("number1").toString());
					DalleRioLogUtil.i("DalleRio","从数据库取twitter数据："+twitterInf.get("number3").toString());
				}
			}
			iTwitterShareListener = twitterShareListener;
			// Request code 2 selects picture share.
			handleTwitterHandler(paramActivity,shareText,bitmap);
			DalleRioTwitterHttpRequest.twitterRequestForToken(paramActivity,2);

	}

	/**
	 * @param paramActivity　活动
	 * @param shareText 分享文本
	 * @param twitterShareListener　回调
	 * @brief ツイッターで共享
	 */

	public static void twitterHttpShareText(final Context paramActivity,String shareText, ITwitterShareListener twitterShareListener){
			// Same key loading as twitterHttpSharePic.
			if (DalleRioAdstrack.oauthConsumerKey_twitter == null) {
				if(db.isHaveColumn(DalleRioUnionConfig.segment,DalleRioUnionConfig.twitter_channel)){
					DalleRioLogUtil.i("DalleRio","数据库中没有Twitter数据");
					return;
				}else{
					DalleRioLogUtil.i("DalleRio","sqlite中有twitter对应的数据");
					HashMap<String, String> twitterInf = DalleRioDBHelper.getInsatnce(paramActivity).select_defaultunionConfig_allvalue(DalleRioUnionConfig.segment, DalleRioUnionConfig.twitter_channel);
					DalleRioAdstrack.oauthConsumerKey_twitter = twitterInf.get("number1").toString();
					DalleRioAdstrack.oauthConsumerSecret_twitter = twitterInf.get("number2").toString();
					DalleRioAdstrack.oauthCallback_twitter = twitterInf.get("number3").toString();
					DalleRioLogUtil.i("DalleRio","从数据库取twitter数据："+twitterInf.get("number1").toString());
					DalleRioLogUtil.i("DalleRio","从数据库取twitter数据："+twitterInf.get("number3").toString());

				}
			}
			// No bitmap is captured, and request code 3 selects the text-only share dialog.
			iTwitterShareListener = twitterShareListener;
			handleTwitterHandler(paramActivity,shareText,null);
			DalleRioTwitterHttpRequest.twitterRequestForToken(paramActivity,3);

	}


	/**
	 * Assigned outside this class. This class posts codes 8, 23 and 113 to DalleRioHandler, and
	 * gaeaSDKonDestory clears the pending messages of all three handlers.
	 */
	public static Handler DalleRioHandler = null;
	public static Handler DalleRioHandlerStart = null;
	public static Handler DalleRioHandlerResume = null;

	/**
	 * @param context　APP活动环境
	 * @param serverID サーバーID
	 * @param roleID 本人ID
	 * @param gameOrderName ゲーム側の注文番号
	 * @param goodsId 商品id
	 * @param appExInfo 追加パラメータ
	 * @param IPayListener　回调
	 */
	public static void gaeaPay(Context context,  String serverID, String roleID,String gameOrderName, String goodsId,String appExInfo, IGaeaPayListener IPayListener) {
		Log.e("gaeaPay", "1::" + PAYCHANNEL);

		// Only a logged-in user reaches pay; otherwise the listener gets false at once.
		if (!isLogin()) {
			IPayListener.onComplete(false, "未登录，初始化失败");
		} else {
			pay(context, serverID, roleID, gameOrderName, goodsId, appExInfo, IPayListener);
		}
	}

	private static void pay(final Context context, String serverID, String roleID,String gameOrderName, String goodsId,String appExInfo, final IGaeaPayListener gaeaPayListener) {
        // Kept in the static field as well as used directly here for failures.
        DalleRio.gaeaPayListener = gaeaPayListener;
        GaeaPayInfo payInfo = null;
        if(payInfo==null){
            payInfo = new GaeaPayInfo();
        }
        payInfo.setServerId(serverID);
        payInfo.setRoleId(roleID);
        payInfo.setGameOrder(gameOrderName);
        payInfo.setProductCode(goodsId);
        payInfo.setPay_ext(appExInfo);
        payInfo.setAppId(GAME_ID);
        // A fresh 10-character random tid is made per call, so two calls for the same game order
        // carry different tids.
        payInfo.setTid(DalleRioUtil.RandomString(10));
        payInfo.setBPinfo(GAEAPAYMENT_CALLBACK_URL);
        // The channel number becomes the cid string, for example 13 becomes "13".
        payInfo.setCid(String.valueOf(PAYCHANNEL));
        // Channel 13 opens DalleRioGooglePlayV3Activity with the pay info. Any other channel needs
        // OPEN_MULPAY set to 1 to fetch price, currency and name before DalleRioPurchaseActivity.
        // Otherwise the listener gets "StoreChannel is error."
        if(PAYCHANNEL == 13) {
            payInfo.setCid("13");
            Intent intent = new Intent(context, DalleRioGooglePlayV3Activity.class);
            intent.putExtra("gaeaPayInfo", payInfo);
            context.startActivity(intent);
        }else if (GaeaPayConstant.OPEN_MULPAY == 1) {
            // A final copy is needed for the anonymous callback to capture the pay info.
            final GaeaPayInfo finalPayInfo = payInfo;
            DalleRioPayManager.gaeaGetGoodInfo(context, GaeaConfig.getGameID(), goodsId, new DalleRioPayManager.GaeaGetGoodInfoListioner() {

                @Override
                public void onSuccess(String message, String price, String currency, String goodName) {
                    finalPayInfo.setProductPrice(price);
                    finalPayInfo.setProductCurrency(currency);
                    finalPayInfo.setProductName(goodName);

                    Intent intent = new Intent(context, DalleRioPurchaseActivity.class);
                    intent.putExtra("gaeaPayInfo", finalPayInfo);
                    context.startActivity(intent);
                }

                @Override
                public void onFail(String message) {
                    // A failed goods lookup goes straight to the listener, and no purchase screen
                    // opens.
                    gaeaPayListener.onComplete(false, message);
                }
            });
        }else{
            gaeaPayListener.onComplete(false, "StoreChannel is error.");
        }
	}

	public static void gaeaMyCardPay(Context context,  String serverID, String roleID, String gameOrderName, String goodsId,String appExInfo, IGaeaPayListener gaeaPayListener) {
        Log.e("gaeaPay", "gaeaMyCardPay");
        if (!isLogin()) {
            gaeaPayListener.onComplete(false, "用户未登录");
        } else {
            // Only channel 13 continues; any other channel returns without calling the listener.
            if(PAYCHANNEL == 13){
                pay(context, serverID, roleID, gameOrderName, goodsId, appExInfo, gaeaPayListener);

            }
        }
	}
	
	public static void ShowToast(Context context, String str)
    {
		
        // Toast.makeText needs a thread with a Looper, so callers off the main thread must post
        // this first.
        Toast toast = Toast.makeText(context, str, Toast.LENGTH_LONG);
        toast.show();
    }

	/** The lost-order recovery of init: Play's owned purchases are checked with the server and consumed. */
	public static void gaeaReplacementOrder(Context context,GaeaOrderInfo gaeaOrderInfo){
		// Runs the startup routine with the given context.
		DalleRioInitStartup.gaeaGameinitStartUp(context);
    }

	public interface IGaeaPayListener {
		/**
		 * flagflag true成功
		 * msg返回提示信息
		 * */
		void onComplete(Boolean flag, String msg);
	}

	public interface IGaeaAddEventLogListener {
		void onComplete(int flag, String msg);}

	//绑定Gaea账号
	public static void gaeaBind(String serverId,String roleId,final Context context){
	    // The bind URL carries the given server and role IDs; the context is cast to Activity for
	    // the float webview dialog.
	    Map<String, String> params = new HashMap<String, String>();
	    params.put("serverId", serverId);
	    params.put("roleId", roleId);
	    DalleRioFloatWebview webView = new DalleRioFloatWebview((Activity)context, new GaeaUcLogoImage(0, 0, DalleRioNetUtils.getUcUrlParams(GameURL.getBindEmailURL(), params), false, 0));
	    webView.show();

	}



}
