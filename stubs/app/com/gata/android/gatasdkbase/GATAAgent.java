/*
 * Stand-in for the GATA analytics SDK's agent (not served by any registry). Nothing is sent
 * anywhere: each call is kept as one line in a list a run can read. The channel and app id come
 * from the app's manifest meta-data GATA_CHANNEL and GATA_APPID, the version code from its
 * PackageInfo, all through the context given to initGATA.
 */
package com.gata.android.gatasdkbase;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GATAAgent {
	private static final List<String> events = new ArrayList<String>();
	private static Context context;
	private static boolean collectDeviceInfo = true;
	private static boolean collectAndroidID = false;
	private static boolean canLocation = true;

	public static void setCollectDeviceInfo(boolean collect) {
		collectDeviceInfo = collect;
	}

	public static void setCollectAndroidID(boolean collect) {
		collectAndroidID = collect;
	}

	public static void setCanLocation(boolean can) {
		canLocation = can;
	}

	public static void initGATA(Context ctx, GATAConstant.GATACountry gataCountry) {
		context = ctx.getApplicationContext();
		record("initGATA " + gataCountry + " collectDeviceInfo=" + collectDeviceInfo
				+ " collectAndroidID=" + collectAndroidID + " canLocation=" + canLocation);
	}

	public static String getChannel() {
		return metaData("GATA_CHANNEL");
	}

	public static String getAppId() {
		return metaData("GATA_APPID");
	}

	public static String getVersionCode() {
		if (context == null) {
			return null;
		}
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static void setEvent(String eventName) {
		record("setEvent " + eventName);
	}

	public static void setEvent(String eventName, Map<String, String> params) {
		record("setEvent " + eventName + " " + new TreeMap<String, String>(params));
	}

	public static void gaeaLogin(String gaeaId) {
		record("gaeaLogin " + gaeaId);
	}

	public static void roleCreate(String accountId, String serverId) {
		record("roleCreate " + accountId + " " + serverId);
	}

	public static void roleLogin(String accountId, String serverId, int level) {
		record("roleLogin " + accountId + " " + serverId + " " + level);
	}

	public static void roleLogout() {
		record("roleLogout");
	}

	public static void setLevel(int level) {
		record("setLevel " + level);
	}

	public static void onStart() {
		record("onStart");
	}

	public static void onResume() {
		record("onResume");
	}

	public static void onPause() {
		record("onPause");
	}

	public static void onStop() {
		record("onStop");
	}

	public static void onDestroy() {
		record("onDestroy");
	}

	/**
	 * The calls so far, oldest first, e.g. "setEvent name {k=v}" or "roleLogin acc srv 3".
	 */
	public static List<String> getEvents() {
		synchronized (events) {
			return new ArrayList<String>(events);
		}
	}

	private static void record(String event) {
		synchronized (events) {
			events.add(event);
		}
	}

	private static String metaData(String name) {
		if (context == null) {
			return null;
		}
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData == null || info.metaData.get(name) == null) {
				return null;
			}
			return String.valueOf(info.metaData.get(name));
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
