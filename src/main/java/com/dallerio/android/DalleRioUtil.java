/*
 * Collects the SDK's small helpers: dialogs, device identifiers, screen and package queries, URL
 * encoding, random strings and digests. The progress and pay-fail dialogs are not built here. They
 * are requested by posting a message code to DalleRio.DalleRioHandler through sendToHandler, so
 * they do nothing until init has set that handler. The tips dialogs go through the lazily created
 * singleton and need the UI thread and a context that can host a dialog. The other methods keep no
 * state, except getLocalDeviceId, which stores an IMEI it has read in
 * DalleRioSharedPreferencesUtil for later calls.
 */
package com.dallerio.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.afollestad.materialdialogs.MaterialDialog;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioRhelperUtil;
import com.dallerio.android.utils.GetWidthHeightUtils;
import com.galdeno.DalleRioSharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * SDK-wide helpers. Only the tips dialog goes through the instance; the rest is static. The
 * progress and pay-fail dialogs are shown by DalleRio.DalleRioHandler, so they can be asked for
 * from any thread.
 */
public class DalleRioUtil {
	private static final String TAG = "DalleRioUtil";

	/**
	 * 62 characters (10 digits, 26 lowercase, 26 uppercase); RandomString picks each one with
	 * equal chance.
	 */
	private static final String RANDOM_CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

	/** Whether the Android ID is handed to AppsFlyer. */
	public static boolean isCollectAndroidID = false;

	/**
	 * The instance is created when DalleRioUtilHolder is first loaded, which happens on the first
	 * call here.
	 */
	public synchronized static DalleRioUtil getInstance() {
		return DalleRioUtilHolder.instance;
	}

	/**
	 * Confirm dialog with OK and Cancel; the callback gets both buttons.
	 */
	public void showTipsDialog(Context ctx, String msg, MaterialDialog.ButtonCallback callback) {
		// Starts from the same base as the OK-only dialog, so both share icon, title and OK text;
		// only this variant adds Cancel and a callback.
		tipsDialogBuilder(ctx, msg)
				.negativeText(DalleRioRhelperUtil.getStringResIDByName(ctx, "dialog_button_cancel"))
				.callback(callback)
				.show();
	}

	/**
	 * Message dialog with only OK.
	 */
	public void showTipsDialog(Context ctx, String msg) {
		tipsDialogBuilder(ctx, msg).show();
	}

	/**
	 * Every resource is looked up by name through DalleRioRhelperUtil at call time rather than
	 * through a generated R id.
	 */
	private MaterialDialog.Builder tipsDialogBuilder(Context ctx, String msg) {
		return new MaterialDialog.Builder(ctx)
				.iconRes(DalleRioRhelperUtil.getDrawableResIDByName(ctx, "com_dallerio_gaea_icon"))
				.limitIconToDefaultSize()
				.title(DalleRioRhelperUtil.getStringResIDByName(ctx, "dialog_title_1"))
				.content(msg)
				.positiveText(DalleRioRhelperUtil.getStringResIDByName(ctx, "dialog_button_ok"));
	}

	/**
	 * Shows the loading dialog; a null msg shows the localized "loading" text.
	 */
	public static void showProgressDialog(String msg) {
		// Only posts a message, so this returns before the dialog appears. A dismiss sent right
		// after is queued behind it and handled after it on the handler's thread.
		sendToHandler(3, msg);
	}

	/** Whether the dialog was built with this context, which it keeps wrapped in its theme. */
	public static boolean isDialogOf(Dialog dialog, Context context) {
		// Compares instances, not equality, so it is true only for the exact context object passed
		// when the dialog was built.
		return ((ContextWrapper) dialog.getContext()).getBaseContext() == context;
	}

	public static void dismissProgressDialog() {
		// Goes through the same queue as showProgressDialog, so a show and a dismiss from one
		// thread are handled in the order they were sent.
		sendToHandler(4, null);
	}

	public static void showPayFailDialog(String msg) {
		sendToHandler(25, msg);
	}

	// before init there is no handler, and nothing is shown
	private static void sendToHandler(int what, Object obj) {
		Handler handler = DalleRio.DalleRioHandler;
		if (handler != null) {
			// obtainMessage takes a pooled Message with what and obj set; sendMessage queues it
			// for the handler's looper.
			handler.sendMessage(handler.obtainMessage(what, obj));
		}
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 16 dp at
		// density 1.5 gives 24.5, then 24; 15 dp gives 22.5 + 0.5 = 23.
		return (int) (dpValue * scale + 0.5f);
	}

	public static void logd(String tag, String msg) {
		DalleRioLogUtil.d(tag, msg);
	}

	public static boolean checkApkExist(Context context, String packageName) {
		try {
			// Flags 0 ask for nothing extra; only whether the package is found matters, since a
			// missing one throws NameNotFoundException.
			context.getPackageManager().getApplicationInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * The IMEI when the device gives it (kept once read), else the SDK's persisted GUID; never
	 * null.
	 */
	public static String getLocalDeviceId(Context context) {
		// A previously stored IMEI wins, so the telephony lookup succeeds at most once per
		// install.
		String deviceId = DalleRioSharedPreferencesUtil.getAndroidIMEI(context);
		if (!TextUtils.isEmpty(deviceId)) {
			return deviceId;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();
		} catch (Exception e) {
			// no READ_PHONE_STATE, or API 29+ where apps may not read it
			DalleRioLogUtil.i(TAG, "getDeviceId: " + e.getMessage());
			deviceId = null;
		}
		if (TextUtils.isEmpty(deviceId)) {
			// The GUID is not written to the IMEI slot, so later calls try the telephony lookup
			// again.
			return DalleRioSharedPreferencesUtil.getGaeaGuid(context);
		}
		// Stored only after a non-empty read, so an empty or failed read never overwrites a good
		// value.
		DalleRioSharedPreferencesUtil.setAndroidIMEI(context, deviceId);
		return deviceId;
	}

	/**
	 * The Wi-Fi MAC address, or "" when it can't be read.
	 */
	public static String getLocalMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			// Both a null address and any exception come back as "", so callers test for empty,
			// never for null.
			return mac == null ? "" : mac;
		} catch (Exception e) {
			DalleRioLogUtil.i(TAG, "getMacAddress: " + e.getMessage());
			return "";
		}
	}

	public static String getLocalAndroidId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static int getScreenWidth(Activity activity) {
		return GetWidthHeightUtils.getWindowWidth(activity);
	}

	public static int getScreenHight(Activity activity) {
		return GetWidthHeightUtils.getWindowHeight(activity);
	}

	/**
	 * Hides the status bar and the navigation keys; they come back for a moment on a swipe.
	 */
	public static void setAutoFullScreen(Window window) {
		// The three LAYOUT flags keep the content laid out as if the bars were hidden, so it does
		// not jump when they reappear on a swipe; IMMERSIVE_STICKY lets the system hide them again
		// without clearing these flags.
		window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	public static JSONObject parseJson(String response) throws JSONException {
		return new JSONObject(response);
	}

	public static int getVersionCode(Context context) {
		try {
			// Reads this app's own package, so the catch only returns 0 if the platform cannot
			// find the caller's package.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * An int meta-data value of the application; 0 when it is absent.
	 */
	public static int getApplicationMetaData(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				// Bundle.getInt also returns 0 when the key holds a value of another type, such as
				// a string, so 0 covers both absent and mistyped entries.
				return ai.metaData.getInt(key);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * The Bundle's String values as k1=v1&k2=v2, URL-encoded in UTF-8.
	 */
	public static String encodeUrl(Bundle parameters) {
		StringBuilder sb = new StringBuilder();
		// Pairs come in the order the Bundle's keySet yields, not sorted. An empty Bundle gives
		// "". Example: {a: "x y", n: 5} gives "a=x+y"; n is skipped because its value is not a
		// String.
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			if (!(value instanceof String)) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(urlEncode(key)).append('=').append(urlEncode((String) value));
		}
		return sb.toString();
	}

	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this wrapping never runs in
			// practice; it only turns the checked exception into an unchecked one.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Random letters and digits.
	 */
	public static String RandomString(int length) {
		// A new SecureRandom each call; length 0 gives "", and a negative length makes the
		// StringBuilder constructor throw.
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			// nextInt(62) returns 0 to 61, so every index is valid; for example, index 10 gives
			// 'a' and index 36 gives 'A'.
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * Lowercase hex MD5 of the UTF-8 bytes.
	 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask turns the signed byte into 0 to 255 before formatting: byte -1 becomes
				// 255, giving "ff", and byte 5 gives "05". The result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Full-width characters to half-width, so a TextView wraps the text evenly.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] >= '\uFF01' && c[i] <= '\uFF5E') {
				// The block U+FF01 to U+FF5E sits exactly 0xFEE0 above ASCII 0x21 to 0x7E:
				// full-width 'Ａ' (0xFF21) minus 0xFEE0 is 0x41, 'A'.
				c[i] = (char) (c[i] - 0xFEE0);
			}
		}
		return new String(c);
	}

	/**
	 * CJK brackets and punctuation to their ASCII forms, for display.
	 */
	public static String StringFilter(String str) {
		// Each replace makes a new string; chars not listed, including other full-width forms,
		// pass through unchanged (ToDBC covers those).
		return str.replace('【', '[').replace('】', ']')
				.replace('「', '[').replace('」', ']')
				.replace('『', '[').replace('』', ']')
				.replace('！', '!').replace('：', ':');
	}

	/**
	 * Holder-class singleton.
	 */
	private static class DalleRioUtilHolder {
		private static final DalleRioUtil instance = new DalleRioUtil();
	}
}
