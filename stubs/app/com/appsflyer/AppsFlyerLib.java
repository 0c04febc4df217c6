/*
 * Stand-in for AppsFlyer's tracking SDK entry point (AppsFlyer Android SDK, 4.x API), with only
 * the members the app calls. It sends nothing anywhere: settings are kept, and each tracked event
 * or purchase validation is kept in getEvents() for a run to read.
 */
package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
	private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

	private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());
	String devKey;
	AppsFlyerConversionListener conversionListener;
	AppsFlyerInAppPurchaseValidatorListener validatorListener;
	boolean collectAndroidID = true;
	boolean collectIMEI = true;
	String androidIdData;
	String customerUserId;
	boolean tracking;

	public static AppsFlyerLib getInstance() {
		return INSTANCE;
	}

	/**
	 * Each entry holds "eventName" and the event's own values.
	 */
	public List<Map<String, Object>> getEvents() {
		return events;
	}

	/**
	 * The listener is only stored and nothing here ever calls it, whereas the SDK reports install
	 * conversion data to it.
	 */
	public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
		this.devKey = devKey;
		this.conversionListener = listener;
		return this;
	}

	public void startTracking(Application application) {
		tracking = true;
	}

	public void setCollectAndroidID(boolean collect) {
		collectAndroidID = collect;
	}

	public void setCollectIMEI(boolean collect) {
		collectIMEI = collect;
	}

	public void setAndroidIdData(String androidId) {
		androidIdData = androidId;
	}

	public void setCustomerUserId(String id) {
		customerUserId = id;
	}

	public void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
		record(eventName, eventValues);
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
		validatorListener = listener;
	}

	/**
	 * The SDK checks the purchase with AppsFlyer's servers and then calls the validator listener;
	 * this only records the values and never calls validatorListener.
	 */
	public void validateAndTrackInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, Map<String, String> additionalParameters) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		values.put("publicKey", publicKey);
		values.put("signature", signature);
		values.put("purchaseData", purchaseData);
		values.put("price", price);
		values.put("currency", currency);
		if (additionalParameters != null) {
			values.putAll(additionalParameters);
		}
		record("validateAndTrackInAppPurchase", values);
	}

	private void record(String eventName, Map<String, ?> values) {
		Map<String, Object> event = new LinkedHashMap<String, Object>();
		event.put("eventName", eventName);
		if (values != null) {
			event.putAll(values);
		}
		events.add(event);
	}
}
