/*
 * Holds payment state as mutable statics shared by every flow, with no synchronisation, so each
 * reader sees whatever the last writer stored.
 */
package com.dallerio.android.constant;

import com.dallerio.android.googleinapp.util.IabHelper;
import com.dallerio.android.initgooglepurchase.DalleRioGoogleSkuDetails;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment state shared by the init config, the Google Play start-up and the pay flows.
 */
public class GaeaPayConstant {

	// Google Play public key from the init config (or the DB); null until one is known.
	public static String google_play_key;

	/**
	 * Shared billing helper; it stays null until something assigns it.
	 */
	public static IabHelper mHelper;

	// 1 opens the channel chooser for channels other than Google Play.
	public static int OPEN_MULPAY;

	/**
	 * Starts as false.
	 */
	public static boolean GAEAGoogleV3StartUp;

	/**
	 * Starts empty rather than null, so readers can query it before any details arrive.
	 */
	public static JSONObject GAEAGoogleSkuDetailsJSON = new JSONObject();

	/**
	 * Starts as an empty map, keyed by sku string.
	 */
	public static Map<String, DalleRioGoogleSkuDetails> GAEAGoogleSkuDetailsMap = new HashMap<String, DalleRioGoogleSkuDetails>();

	// Order number of the last order created on the server.
	public static String gaeaOrderID;
}
