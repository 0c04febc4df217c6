/*
 * Stand-in for AppsFlyer's in-app purchase validation callback interface (AppsFlyer Android SDK,
 * 4.x API).
 */
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
