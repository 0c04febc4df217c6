/*
 * Stand-in for AppsFlyer's attribution callback interface (AppsFlyer Android SDK, 4.x API), with
 * the methods the app implements.
 */
package com.appsflyer;

import java.util.Map;

public interface AppsFlyerConversionListener {
	void onInstallConversionDataLoaded(Map<String, String> conversionData);

	void onInstallConversionFailure(String errorMessage);

	void onAppOpenAttribution(Map<String, String> attributionData);

	void onAttributionFailure(String errorMessage);
}
