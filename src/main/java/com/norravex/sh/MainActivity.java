/*
 * Connects the Unity game activity to Android services and to the DalleRio and GATAAgent SDKs.
 * Most public methods hop to the UI thread, make one SDK or platform call, and report the result
 * to the Unity object "GameMain" through UnityPlayer.UnitySendMessage. Login state (user id,
 * token, channel, guest flag) lives in fields that the login and logout callbacks write and the
 * getters read. Camera and gallery requests come back through onActivityResult, which hands them
 * to PhotoManager along with a shared temp JPEG path. SetVideoView must run before PlayCG, because
 * vv_videoview is only assigned there; the lifecycle callbacks forward to both SDKs and pause or
 * resume any cutscene.
 */
package com.norravex.sh;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.dallerio.android.DalleRio;
import com.gaeamobile.game.brightness.BrightnessManager;
import com.gaeamobile.game.tools.FullScreenVideoView;
import com.gata.android.gatasdkbase.GATAAgent;
import com.gata.android.gatasdkbase.GATAConstant;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends com.unity3d.player.UnityPlayerActivity {
	/**
	 * Passed to DalleRio.init as the game id and stored as the app id after a successful login.
	 */
	public static final String GAME_ID = "320033";
	private boolean isNetwork = false;
	private boolean isInitSdk = false;
	private boolean isLogin = false;
	private boolean isGuest = false; //是否是游客
	private String userId = "";
	private String userToken = "";
	private String appId = "";
	private String channel = "";
	private String ext = "";

	private String accountId = "";
	private boolean HaveOpenLoginDialog = false;
	Message m = null;
	//Video 
	private FullScreenVideoView vv_videoview;
	private MediaController mController;
	/**
	 * Playback position in milliseconds saved by PlayCGonPause; -1 means there is nothing to
	 * resume.
	 */
	private int CurPlayTime = -1;
	
	private BrightnessManager brightManager;
	final String accountKey = "user_id";
	final String tokenKey = "sign";
	
	/**
	 * MIME type used by the gallery pick intents and the crop intent.
	 */
	private static final String IMAGE_TYPE = "image/jpeg";  
	/**
	 * The request codes 1001 to 1007 are contiguous, and onActivityResult routes by that inclusive
	 * range, so any new code placed inside it will also be sent to PhotoManager.
	 */
	public static final int PIC_TAKE_PHOTO = 1001;  //相机拍回来的图片
	public static final int PIC_TAKE_PICK = 1002; //从相册选择的图片 
	public static final int PIC_TAKE_PHOTO_PLUS = 1003;  //不需要裁剪的相机图
	public static final int PIC_TAKE_PHOTO_CUT_PLUS = 1004;  //需要裁剪的相机图
	public static final int PIC_TAKE_PICK_PLUS= 1005;   //不需要裁剪的相册图 
	public static final int PIC_TAKE_PICK_CUT_PLUS = 1006;//需要裁剪的相册图 
	public static final int PIC_CUT_RESULT = 1007; //裁剪结果
	
	
	/**
	 * These strings are the single argument of GameMain.AndroidSdkCallBack and tell the Unity side
	 * which SDK step finished and how.
	 */
	public static final String INIT_STATUS_SUCCESS = "INIT_STATUS_SUCCESS";
	public static final String INIT_STATUS_FAIL = "INIT_STATUS_FAIL";
	public static final String EXIT_STATUS_SUCCESS = "EXIT_STATUS_SUCCESS";
	public static final String EXIT_STATUS_FAIL = "EXIT_STATUS_FAIL";
	public static final String LOGIN_STATUS_SUCCESS = "LOGIN_STATUS_SUCCESS";
	public static final String LOGIN_STATUS_FAIL = "LOGIN_STATUS_FAIL";
	public static final String LOGOUT_STATUS_SUCCESS = "LOGOUT_STATUS_SUCCESS";
	public static final String LOGOUT_STATUS_FAIL = "LOGOUT_STATUS_FAIL";
	
	
	//target region
	String language = "zh-Hant-TW";
		
	//Gaea Log
	String TAG = "norravex";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		// The activity is registered with SystemUtil before CheckAndShowNetworkDialog, which may
		// call SystemUtil.showDialog.
		SystemUtil.setActivity(this);
		InitSDK();
		CheckAndShowNetworkDialog();
		SystemUtil.registerBatteryReceiver(this);
		
		//init the brightness manager
		brightManager = new BrightnessManager(this);
	}
	
	/**
	 * The GATA options are set before initGATA. DalleRio is initialised on the UI thread, and its
	 * result reaches Unity as INIT_STATUS_SUCCESS or INIT_STATUS_FAIL.
	 */
	public void InitSDK() // start the DalleRio SDK
	{
		//1.初始化GATA
		//全局禁止GATA SDK采集设备信息（默认是true）
		GATAAgent.setCollectDeviceInfo(false);
		GATAAgent.setCollectAndroidID(true);
		GATAAgent.setCanLocation(false);
		//然后进行初始化操作
		GATAAgent.initGATA(this, GATAConstant.GATACountry.GATA_EUROPE);
		
		//DalleRioSDK init
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				DalleRio.isShowLog(true);
				DalleRio.init(MainActivity.this,language, GAME_ID, new DalleRio.IInitCallbackListener() {
						
						@Override
						public void onComplete(Boolean isSuccess, String msg) {
							// On success the empty gamePlayAFTest runs before Unity is told; on
							// failure only the SDK message is logged and INIT_STATUS_FAIL is sent.
							if(isSuccess)
							{
								gamePlayAFTest();
								UnityPlayer.UnitySendMessage("GameMain","AndroidSdkCallBack",INIT_STATUS_SUCCESS);
							}
							else
							{
								 Log.w(TAG,"Init DalleRioSDK Error!! msg = " + msg);
								 UnityPlayer.UnitySendMessage("GameMain","AndroidSdkCallBack",INIT_STATUS_FAIL);
							}
								
						}
					});
			}
		});
	}
	
	private void gamePlayAFTest()
	{
	}
	
	public void initialize()
	{
	}
	
	public void submitExtendData(String roleId,
			String roleName,
			String roleLevel,
			String zoneId,
			String zoneName,
			String roleCTime,
			String roleLevelMTime,
			String subType
			)
	{
	}
	
	public void purchase(
			int price, //價格
			String productName, //產品名
			String productId,
			String appName,
			String appUserName,
			String appUserId,
			String appUserLevel,
			String cpInfoName,
			String serverId,
			String ext)
	{
		// Of the purchase arguments, only serverId, appUserId, productId and ext reach the SDK
		// call below.
		Log.d(TAG, "purchase serverId = " + serverId + " appUserId = " + appUserId + " ext = " + ext + " productId = " + productId);
		
			this.runOnUiThread(new Runnable() {			
				
				@Override
				public void run() {
					DalleRio.gaeaPay(MainActivity.this, serverId , appUserId, ext, productId, ext, new DalleRio.IGaeaPayListener() {										
						@Override
						public void onComplete(Boolean isSuccess, String msg) {
							// The payment outcome is only logged here; no status message is sent
							// to Unity for purchases.
							if(isSuccess)
							{
								Log.d(TAG,"purchase success");
							}
							else
							{
								Log.w(TAG,"purchase failed msg = " + msg);
							}
						}
					});
				}
			});
	}
	
	public boolean CanShowPlayerCenter()
	{
		return true;
	}
	
	public void ShowPlayerCenter(
			String serverId,
			String serverName,
			String roleId,
			String roleName)
	{
			this.runOnUiThread(new Runnable() {			
				@Override			
				public void run() {				
					// Opens the SDK user center for the given server and role on the UI thread.
					DalleRio.createUserCenter(MainActivity.this,serverId,serverName, roleId , roleName);			
				}	
			});	
	}
	
	public void InitGAEAConfig()
	{
		
	}
	
	public void OpenBBS()
	{

	}
	
	public boolean CanOpenBBS()
	{
		return false;
	}

	//Gaea Login Controller
	
	public void login()
	{
		// Shows the SDK login center; the result arrives later in the callback, and only a success
		// is reported to Unity.
		HaveOpenLoginDialog = true;
		this.runOnUiThread(new Runnable() {			
			@Override			
			public void run() {				
				DalleRio.showGaeaLoginCenter(MainActivity.this, new DalleRio.IGaeaLoginCenterListener() { //傳統登入 + 快速登入
					@Override
					public void onComplete(String loginTpye, Boolean state, String msg, String data) {
						// A reported success with null data is downgraded to a failure, so the
						// JSON parse below never sees null.
						if(data == null && state)
						{
							//error
							state = false;
							Log.w(TAG,"OnSDKLogin Success but data is null");
						}
						// Success needs both "user_id" and "sign" in the JSON. For example,
						// {"user_id":"42","sign":"abc"} gives userId "42" and token "abc", while a
						// parse error or a missing key leaves account null and falls through to
						// the failure path.
						if(state) {
							Log.d(TAG,"OnSDKLogin Success " + data);
							String account = null;
							String token = null;
							JSONObject js;
							try {
								js = new JSONObject(data);
								if(js != null && js.has("user_id") && js.has("sign"))
								{
									account = js.getString("user_id");
									token = js.getString("sign");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Log.d(TAG,"OnSDKLogin Success account = " + account + " token = " + token);
							if(account != null && token != null && account != "" && token != "")
							{
								// The setters turn null or the text "null" into "". The channel
								// comes from GATAAgent, and isGuest is true only when the login
								// type is exactly "guest".
								setUserId(account);
								setUserToken(token);
								setAppId(GAME_ID);
								setChannel(GATAAgent.getChannel());
								setExt("");
								isLogin = true;									
								isGuest = "guest".equals(loginTpye);
								GATAGaeaLogin(getUserId_2(), getChannel());									
								UnityPlayer.UnitySendMessage("GameMain","AndroidSdkCallBack",LOGIN_STATUS_SUCCESS);
								return;
							}
						}
						// Failures clear isLogin but send no message to Unity.
						isLogin = false;									
						Log.d(TAG,"OnSDKLogin Failed msg = " + msg);
					}					
				});
			}
		});		
	}
	
	public void changeAccount() {		
		// Reopens the login center; the stored id and token change only if the new login succeeds.
		login();	
	}
	
	public void logout() {		 
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DalleRio.gaeaLoginCenterLogout(MainActivity.this, new DalleRio.ILogoutListener() {
					@Override
					public void onComplete(Boolean flag, String msg) {
						// Only a successful logout clears the id and token; channel, app id, ext
						// and the guest flag keep their old values.
						if(flag) {
							isLogin = false;
							setUserId("");
							setUserToken("");
							UnityPlayer.UnitySendMessage("GameMain","AndroidSdkCallBack",LOGOUT_STATUS_SUCCESS);
						} else {
							UnityPlayer.UnitySendMessage("GameMain","AndroidSdkCallBack",LOGOUT_STATUS_FAIL);
						}
					}
				});
			}
		});
	}
	
	/**
	 * getAppTasks needs API 21, hence the lint suppression. Every task of the app is finished and
	 * removed, then this activity is finished.
	 */
	@SuppressLint("NewApi")
	public void exit() {		
		 ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		 List<ActivityManager.AppTask>appTaskList = activityManager.getAppTasks();
		 for(ActivityManager.AppTask appTask : appTaskList){
			 appTask.finishAndRemoveTask();
		 }
		 finish();
	}
	
	public void enterPlatformCenter() {
	}
	
	public boolean HasGaeaCostomService()
	{
		return false;
	}
	public void OpenGaeaCostomService()
	{
	}
	
	
	public String getPlatformId() {
		return "bgad";
	}


	public String getChannel() {
		return channel;
	}
		
	/**
	 * Null or the literal text "null" is stored as "", so setChannel("null") leaves channel equal
	 * to "". setUserId, setUserToken and setExt follow the same rule, while setAppId stores its
	 * argument unchanged.
	 */
	public void setChannel(String channel) {
		if(channel != null && !channel.equals("null"))
		{	
			this.channel = channel;
		}
		else
		{
			this.channel = "";
		}
	}


	public boolean isNetwork() {
		return isNetwork;
	}
	
	public void setNetwork(boolean isNetwork) {
		this.isNetwork = isNetwork;
	}	
	
	public String getUserId_2() {
		return userId;
	}

	
	public void setUserId(String userId) {
		if(userId != null && !userId.equals("null"))
		{	
			this.userId = userId;
		}
		else
		{
			this.userId = "";
		}
	}
	   

	public String getUserToken() {
		return userToken;
	}

	public void setUserToken(String userToken) {
		if(userToken != null && !userToken.equals("null"))
		{	
			this.userToken = userToken;
		}
		else
		{
			this.userToken = "";
		}
	}
	
	public boolean isGuest() {
		return isGuest;
	}

	public void setGuest(boolean isGuest) {
		this.isGuest = isGuest;
	}

	public boolean isInitSdk() {
		return isInitSdk;
	}

	public void setInitSdk(boolean isInitSdk) {
		this.isInitSdk = isInitSdk;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}
	
	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		if(ext != null && !ext.equals("null"))
		{	
			this.ext = ext;
		}
		else
		{
			this.ext = "";
		}
	}

	
	//####################
	public String GetCPUInfo()
	{
		BufferedReader br;
		String tmp;
		String CPUInfo = "";
		
		try
		{
			FileReader fr = new FileReader("/proc/cpuinfo");
			if(fr != null)
			{
				br = new BufferedReader(fr);
				if(br != null)
				{
					while((tmp = br.readLine()) != null)
					{
						if(tmp != null && tmp.toLowerCase().contains("hardware"))
						{
							CPUInfo = tmp;
						}
					}
				}
			}
		}
		catch(IOException e)
		{
			return "";
		}
		if(CPUInfo == null)
		{
			CPUInfo = "";
		}
		return CPUInfo;
	}

	//#################### Photo
	
	private String GetTempPicSavePath()
	{
		// Every capture and crop uses this one file in the external cache directory, so each new
		// photo overwrites the previous one.
		return getExternalCacheDir().getPath() + "/" + "temp.jpg";
	}
	
	public void TakePhotoChoose()
	{
		// EXTRA_OUTPUT, set by CreateAndGetPhotoPath, makes the camera write the full image to the
		// temp file instead of returning a thumbnail.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		CreateAndGetPhotoPath(intent);
		startActivityForResult(intent, PIC_TAKE_PHOTO);
	}
	
	public void TakePickChoose()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
		startActivityForResult(intent, PIC_TAKE_PICK);
	}
	
	public void TakePhotoChoosePlus(boolean isEdit, int height, int width, int compress)
	{
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		CreateAndGetPhotoPath(intent);
		// Size and compression are stored through PhotoUtil's static setters before launch; isEdit
		// only chooses the request code, 1004 to crop or 1003 without.
		PhotoUtil.SetHeight(height);
		PhotoUtil.SetWidth(width);
		PhotoUtil.SetCompress(compress);
		if(isEdit)
		{
			startActivityForResult(intent, PIC_TAKE_PHOTO_CUT_PLUS);
		}
		else
		{
			startActivityForResult(intent, PIC_TAKE_PHOTO_PLUS);
		}
	}
	
	public void TakePickChoosePlus(boolean isEdit, int height, int width, int compress)
	{
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_TYPE);
		// Same as the camera variant, but the picked image comes back as a content URI in the
		// result intent, so no output file is set; isEdit picks 1006 or 1005.
		PhotoUtil.SetHeight(height);
		PhotoUtil.SetWidth(width);
		PhotoUtil.SetCompress(compress);
		if(isEdit)
		{
			startActivityForResult(intent, PIC_TAKE_PICK_CUT_PLUS);
		}
		else
		{
			startActivityForResult(intent, PIC_TAKE_PICK_PLUS);
		}
	}
	
	public void startPhotoZoom(Uri uri, int heigh, int width)
	{
		// Asks a crop activity for a square 1:1 crop sized by the two arguments. With return-data
		// false, the result is written to the temp file rather than returned in the intent, and it
		// comes back as PIC_CUT_RESULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, IMAGE_TYPE);
		intent.putExtra("circleCrop", false);
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", heigh);
		intent.putExtra("outputY", width);
		intent.putExtra("return-path-if-too-large", true);
		// 裁剪结果写入临时文件
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(GetTempPicSavePath())));
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", false);
		startActivityForResult(intent, PIC_CUT_RESULT);
	}
	
	private String CreateAndGetPhotoPath(Intent intent)
	{
		File imageFile = new File(GetTempPicSavePath());
		// Points the capture output at the temp file and returns its path.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
		return imageFile.getPath();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// For example, request code 1003 goes to PhotoManager and then to the SDK, while a code
		// outside 1001 to 1007 reaches only the SDK call. The temp path is passed twice because
		// both the camera and the crop write to that same file.
		super.onActivityResult(requestCode, resultCode, data);
		// The PIC_* results go to PhotoManager too; camera and crop both write the temp file.
		if(requestCode >= PIC_TAKE_PHOTO && requestCode <= PIC_CUT_RESULT)
		{
			PhotoManager.HandlePhoto(requestCode, resultCode, data, GetTempPicSavePath(), getContentResolver(), GetTempPicSavePath(), this);
		}
		// Every result goes to the SDK.
		DalleRio.gaeaOnActivityResult(this, requestCode, resultCode, data);
	}

	//#################### HJ Version

	public String getHJChannel()
	{
		// Returns the same GATA channel as getGATAChannel, after an extra log line.
		String tmp = getGATAChannel();
		Log.d(TAG, " gata getHJChannel = " + tmp);
		return getGATAChannel();
	}
	
	public String getGATAAppId()
	{
		String tmp = GATAAgent.getAppId();
		Log.d(TAG, " gata getGATAAppId = " + tmp);
		return GATAAgent.getAppId();
	}
	
	public String getGATAChannel()
	{
		String channel = GATAAgent.getChannel();

		Log.d(TAG, " getGATAChannel = " +channel);

		return channel;
	}
	
	public String getGATAAccountID()
	{
		// Returns the SDK user id set at login, not the role account id cached by
		// GATASetAccountID.
		String tmp = getUserId_2();
		Log.d(TAG, " gata getGATAAccountID = " + tmp);
		return getUserId_2();
	}
	
	public String getGATAAppVersion()
	{
		String version = GATAAgent.getVersionCode();
		Log.d(TAG, " getGATAAppVersion = " + version);

		return version;
	}
	
	public void GATASetEvent(String eventName)
	{
		Log.d(TAG, " GATASetEvent " + eventName);
		GATAAgent.setEvent(eventName);
	}

	public void GaeaAFEvent(String eventName,String serverId,String roleId,String level)
	{
		Log.d(TAG, " GaeaAFEvent " + eventName + " serverId = " + serverId + " roleId = " + roleId + " level = " + level);
		DalleRio.gaeaAdPlayGame(this, eventName, serverId, roleId, level);
	}
	
	public void GATASetEventWithHashStr(String eventName,String paramStr)
	{
		// Expects "key:value" pairs joined by ";". For example, "level:5;vip:2;bad;a:b:c" sends
		// {level=5, vip=2}: "bad" splits into one part and "a:b:c" into three, so both are
		// dropped. A repeated key keeps its last value, and an empty event name, empty parameter
		// string or no valid pair means no event is sent.
		if(eventName == null || eventName.isEmpty() || paramStr == null || paramStr.isEmpty())
		{
			return;
		}
	
		String[] paramList = paramStr.split(";");
		
		if(paramList == null || paramList.length < 1)
		{
			return;
		}
		
		HashMap<String,String> params = new HashMap<String,String>();
		String[] keyValue;
		for(int index = 0;index < paramList.length;index++)
		{
			if(paramList[index] != null)
			{
				// String.split drops trailing empty parts, so "key:" yields one part and is
				// skipped like any malformed pair.
				keyValue = paramList[index].split(":");
				if(keyValue != null && keyValue.length == 2)
				{
					params.put(keyValue[0], keyValue[1]); // 0 = key , 1 = value;
				}
			}
		}
		
		if(params != null && params.size() >= 1)
		{	
			GATAAgent.setEvent(eventName, params);
		}
	}
	
	public void GATAGaeaLogin(String gaeaId,String loginType)
	{
		Log.d(TAG, " gata GATAGaeaLogin = " + gaeaId);
		// Only gaeaId reaches GATA; loginType is not used.
		GATAAgent.gaeaLogin(gaeaId);
	}
	
	public void GATARoleCreate(String accountId,String serverId)
	{
		Log.d(TAG, " gata GATARoleCreate accountId = " + accountId + " serverId = " + serverId);
		GATAAgent.roleCreate(accountId, serverId);
		// Role creation and role login also cache the account id that GATAGetAccountID returns.
		GATASetAccountID(accountId);
	}
	
	public void GATARoleLogin(String accountId,String serverId,int levelId)
	{
		Log.d(TAG, " gata GATARoleLogin accountId = " + accountId + " serverId = " + serverId);
		GATAAgent.roleLogin(accountId,serverId,levelId);
		GATASetAccountID(accountId);
	}
	
	public void GATARoleLogout(String accountId)
	{
		Log.d(TAG, " gata GATARoleLogout accountId = " + accountId);
		// accountId is only logged, and the cached account id is not cleared.
		GATAAgent.roleLogout();
	}
	
	public void GATASetLevel(String accountId,int level)
	{
		Log.d(TAG, " gata GATASetLevel accountId = " + accountId);
		// Only the level reaches GATA; accountId is used for the log line alone.
		GATAAgent.setLevel(level);
	}
	
	public void GATASetAccountID(String _accountid)
	{
		accountId = _accountid;
	}
	
	public String GATAGetAccountID()
	{
		return accountId;
	}
	
	private void CheckAndShowNetworkDialog()
	{
		// With a network connection the empty initialize() runs on the UI thread; without one, a
		// dialog offers exit or retry, and retry calls this method again until the check passes.
		if(SystemUtil.checkNetwork(MainActivity.this))
		{
			this.runOnUiThread(new Runnable() {			
				@Override
				public void run() {	
					initialize();
				}
			});	
		}
		else
		{
			SystemUtil.showDialog("网络异常","网络异常,请检查网络后重试", "退出", listenerYES, "重试", listenerNO, false);
		}
	}
	
	/**
	 * Wired to the first button ("退出") and ends the whole process, not just this activity.
	 */
	DialogInterface.OnClickListener listenerYES = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			System.exit(0);
		}
	};

	/**
	 * Wired to the second button ("重试") and repeats the network check.
	 */
	DialogInterface.OnClickListener listenerNO = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			CheckAndShowNetworkDialog();
		}
	};
	
	
	//############## Play CG
	
	public void SetVideoView()
	{
		// The view gets a fixed 560 by 1280 size, a hidden MediaController, and index 0 among the
		// Unity player's children, and it stays INVISIBLE until PlayCG shows it.
		vv_videoview = new FullScreenVideoView(this);
		
		vv_videoview.SetHeightAndWidth(560, 1280);
		mController = new MediaController(this);
		mController.setVisibility(View.GONE);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT , RelativeLayout.LayoutParams.MATCH_PARENT);
			// 设置VideoView的显示在屏幕中央
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			vv_videoview.setLayoutParams(layoutParams);
			
			mUnityPlayer.addView(vv_videoview,0,layoutParams);//unityplayer view add videoview 
			vv_videoview.setVisibility(View.INVISIBLE);
			setContentView(mUnityPlayer);
		// Error, any touch and completion all stop playback, hide the view and send CGPlayFinish.
		// Because onError returns true, the completion listener is not also called, so Unity gets
		// one finish message per error.
		vv_videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				vv_videoview.stopPlayback();
				vv_videoview.setVisibility(View.GONE);
				UnityPlayer.UnitySendMessage("GameMain","CGPlayFinish","");
				return true;
			}
		});
		
		// Returning true consumes the touch, so any tap on the video skips the rest of it.
		vv_videoview.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				vv_videoview.stopPlayback();
				vv_videoview.setVisibility(View.GONE);
				UnityPlayer.UnitySendMessage("GameMain","CGPlayFinish","");
				return true;
			}
		});
		
		vv_videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) { 
				vv_videoview.stopPlayback();
				vv_videoview.setVisibility(View.GONE);
				UnityPlayer.UnitySendMessage("GameMain","CGPlayFinish","");
			}});
	}
    
    public void PlayCG(String videostr,boolean isExternal)
    {
    	runOnUiThread(new Runnable() {
			public void run() {
				vv_videoview.setVisibility(View.VISIBLE);
				if(isExternal)
				{
					vv_videoview.setVideoPath(videostr);
				}
				else
				{
					Uri videoUri = Uri.parse("android.resource://" + getPackageName() + "/raw/" + videostr);
					vv_videoview.setVideoURI(videoUri);	
				}
	            vv_videoview.setMediaController(mController);
	            vv_videoview.start();
	            vv_videoview.requestFocus(); 	
			}
		});
    }
    
    public void PlayCGonPause()
    {
    	// The position is saved only while the video is actually playing; otherwise -1 stops
    	// onResume from restarting a cutscene that had finished or never started.
    	if(vv_videoview != null)
    	{
    		if(vv_videoview.isPlaying())
    		{
    			CurPlayTime = vv_videoview.getCurrentPosition();//記錄CG播放時間
    			vv_videoview.pause();
    		}
    		else
    		{
    			CurPlayTime = -1;
    		}
    	}
    	else
    	{
    		CurPlayTime = -1;
    	}
    }
    
    public void PlayCGonResume()
    {
    	// Seeks to the saved position before starting, so playback continues where onPause stopped
    	// it.
    	if(vv_videoview!=null && CurPlayTime!=-1)
    	{
    		vv_videoview.seekTo(CurPlayTime);//從記錄時間點開始繼續播放
    		vv_videoview.start();
    	}
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean result = false;
		// Only the first back press of a hold (repeat count 0) is forwarded to Unity; both
		// branches still pass the key to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					UnityPlayer.UnitySendMessage("GameMain","OnClickAndroidBackBtn","");
				}
			});
        
			result =  super.onKeyDown(keyCode, event);
		}
		else
		{
		    result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();

		// Forwards the system low-memory signal to Unity with an empty argument.
		UnityPlayer.UnitySendMessage("GameMain","ReceivedMemoryWarning","");
	}
	
	protected void onStart()
	{
		// Each lifecycle callback calls super first and then forwards to DalleRio and, where it
		// has a hook, GATAAgent.
		super.onStart();
		DalleRio.gaeaSDKonStart(this);
		GATAAgent.onStart();
	}
	
	protected void onRestart()
	{
		super.onRestart();
		DalleRio.gaeaSDKonRestart(this);
	}
	
	protected void onResume()
	{
		// Resumes a paused cutscene before the rest of the resume work; onPause saves the position
		// after the SDKs have paused.
		PlayCGonResume();
		super.onResume();
		DalleRio.gaeaSDKonResume(this);
		GATAAgent.onResume();
	}
	
	protected void onPause()
	{
		super.onPause();
		DalleRio.gaeaSDKonPause(this);
		GATAAgent.onPause();
		PlayCGonPause();
	}
	
	protected void onStop()
	{
		super.onStop();
		DalleRio.gaeaSDKonStop(this);
		GATAAgent.onStop();
	}
	
	protected void onDestroy() 
	{
		super.onDestroy();
		DalleRio.gaeaSDKonDestory(this);
		GATAAgent.onDestroy();
	}
			
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replaces the stored intent so that later getIntent calls return the newest launch
		// intent.
		setIntent(intent);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig
			) {
		super.onConfigurationChanged(newConfig);
	}
	
	// schedule a relaunch of the app, then kill the current process
	public void RestartGame() {
		// An RTC alarm 200 ms ahead relaunches the package's launch activity after this process is
		// killed; RTC does not wake a sleeping device, so the relaunch may wait until it is awake.
		int Ntime = 200;
		
		Intent mStartActivity = getPackageManager().getLaunchIntentForPackage( getPackageName() );
		PendingIntent intent = PendingIntent.getActivity(
		MainActivity.this, 0, mStartActivity, PendingIntent.FLAG_IMMUTABLE );
		AlarmManager manager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		manager.set(AlarmManager.RTC, System.currentTimeMillis() + Ntime, intent);
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
				
	   
	public void BrightnessSetToDark(final int brightness)
	{
		runOnUiThread(new Runnable() {				
			@Override
			public void run() {	
				// Only ever dims: with system brightness 180, a request of 50 sets the app to 50,
				// while a request of 200 leaves it unchanged.
				int curSystemBrightness = brightManager.getSysBrightness();
				if(curSystemBrightness >= brightness)
				{			
					brightManager.setAppBrightness(brightness);
				}	
			}
		});
        
	}
	
	public void BrightnessRecover()
	{
		runOnUiThread(new Runnable() {				
			@Override
			public void run() {	
				// Sets the app brightness back to whatever the system level is now.
				int curSystemBrightness = brightManager.getSysBrightness();		
				brightManager.setAppBrightness(curSystemBrightness);
			}
		});		
	}
	
	public String GetDownloadPath()
	{
		// Returns <internal files dir>/gaeafiles and creates the folder on first use.
		String path = getFilesDir().getPath() + "/" + "gaeafiles";
		File destDir = new File(path);
		if (!destDir.exists()) 
		{
			destDir.mkdirs();
		}
		return path;
	}
	
	public void startScanQRCode(String loginToken,String userID,String channel,String gameId,String userInfo)
	{
	}
	
	public void GetCPUType() {
		// Reports the primary ABI string to Unity; nothing is sent if it is null.
		String cpu_type = Build.CPU_ABI;
		if(cpu_type != null){
			UnityPlayer.UnitySendMessage("GameMain","Android_CPU_ABI_Call",cpu_type);
		}	
	}

	public void SetRegion(int region){
	}
	
	public void HttpDownload(String gameObject, String downLoadProgressHandler,
			String downloadCompleteHandler, String filePath,
			String url) {

		// Starts an untracked download thread with the last flag true; StopSpgDownload and the
		// speed limit cannot reach it.
		new HttpDownloader(gameObject, downLoadProgressHandler, downloadCompleteHandler, filePath, url, true).start();
	}

	/**
	 * The only download thread that can be stopped, prioritised or throttled; each new spg
	 * download replaces it.
	 */
	HttpDownloader spgDownloadThread;

	public void StopSpgDownload(){
		if(spgDownloadThread != null)
		{
			Log.d("spgHttpDownload Stop","");
			// Tells the thread to stop and drops the reference, so a later limit or priority call
			// does not touch it.
			spgDownloadThread.DisableDownload();
			spgDownloadThread = null;
			
		}
	}

	/**
	 * -1 means keep the thread's default priority; values outside 1 to 10 (Thread.MIN_PRIORITY to
	 * MAX_PRIORITY) also reset it to -1, e.g. 12 gives -1.
	 */
	int spgPriority = -1;
	public void SetSpgDownloadThreadPriority(int _priority)
	{
		if(_priority >= Thread.MIN_PRIORITY && _priority <= Thread.MAX_PRIORITY)
		{
			spgPriority = _priority;
		}
		else
		{
			spgPriority  = -1;
		}
	}

	public void HttpDownloadForSpg(String gameObject, String downLoadProgressHandler,
			String downloadCompleteHandler, String filePath,
			String url){
		
		// Any running spg download is stopped first, so at most one tracked download runs.
		if(spgDownloadThread != null)
		{
			StopSpgDownload();
		}
		
		// 創建下載的線程。
		Log.d("spgHttpDownload ", " URL = " + url);
		spgDownloadThread = new HttpDownloader(gameObject, downLoadProgressHandler, downloadCompleteHandler, filePath, url, false);
		// Priority must be set before start so it applies from the first byte.
		if(spgPriority != -1) spgDownloadThread.setPriority(spgPriority);
		spgDownloadThread.start();
	}

	public void HttpDownloadForSpgLimitSpeed(String gameObject, String downLoadProgressHandler,
			String downloadCompleteHandler, String filePath,
			String url,int limitSpeedInKBS){
		
		if(spgDownloadThread != null)
		{
			StopSpgDownload();
		}
		
		// The download starts unthrottled and the limit is applied to the running thread straight
		// after.
		HttpDownloadForSpg(gameObject,downLoadProgressHandler,
				downloadCompleteHandler,filePath,url);
		
		SetSpgDownloadLimit(limitSpeedInKBS);
	}

	public void SetSpgDownloadLimit(int limitSpeedInKBS){
		// Does nothing when no tracked download exists.
		if(spgDownloadThread != null)
		{
			spgDownloadThread.SetSpeedLimit(limitSpeedInKBS);
		}
	}
	

	
	//To FaceBook
	public void ShareToFaceBook(String filePath)
	{
		File media = new File(filePath);
		Log.d(TAG," call share to facebook " + filePath + " isExist = " + media.exists());
		// The authority must match a FileProvider declared as <package>.fileprovider; the URI is
		// built on the calling thread and the share runs on the UI thread.
		Uri uri = FileProvider.getUriForFile(MainActivity.this,getPackageName() + ".fileprovider",media);
		Log.d(TAG," call share to facebook filePath = " + filePath + " uri = " + uri);
		runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				DalleRio.shareFBPhoto(MainActivity.this,uri);
			}
		});
	}
	
	public void SendLocalNotifation(String title, String content)
	{
		NotificationCompat.Builder mBuilder =
		    new NotificationCompat.Builder(this)
		    .setContentTitle(title)
		    .setContentText(content)
		    .setSmallIcon(R.drawable.shanhaitw)
		    .setPriority(NotificationCompat.PRIORITY_LOW);
		
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		// The id is the current time in milliseconds cast to int, so each call posts a separate
		// notification instead of replacing an earlier one.
		notificationManager.notify((int)System.currentTimeMillis(), mBuilder.build());		
	}
	

}
