/*
 * Holds third-party keys, version-update data and Play product ids as static fields shared across
 * the SDK. Nothing is filled here: every field except GAEASkuItems stays at its default (null or
 * 0) until config code writes it, so readers must allow for null before init has finished.
 */
package com.dallerio.android.adstrack;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Third-party keys and version data filled from the init config (GaeaConfig) or the union
 * config rows of the DB.
 */
public class DalleRioAdstrack {

	// Twitter
	public static String oauthConsumerKey_twitter;
	public static String oauthConsumerSecret_twitter;
	public static String oauthCallback_twitter;

	// Facebook
	public static String AppId_fb;
	public static String APPSecret_fb;
	public static String ADKey_fb;
	public static String callbackurl_fb;

	// Google sign-in
	public static String clientId;
	public static String URIScheme;

	// AppsFlyer
	public static String Appflyer_Dev_Key;
	/**
	 * Kept as an int, unlike the string fields, so it defaults to 0 until set.
	 */
	public static int Appflyer_Open_Purcharse;

	// MobileApp
	public static String MobileApp_conversionKey;
	public static String MobileApp_AdvertiserId;

	// Version update
	public static String latest_version;
	public static String down_url;
	public static String marketPkg;
	public static String forced_update;

	// Google Play products
	public static List<String> GAEASkuItems = new ArrayList<String>();
	public static Map<String, String> payPromptMap;
}
