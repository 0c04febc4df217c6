/*
 * Hosts one Google Play purchase in an activity with no title and an empty vertical layout.
 * onCreate reads the "gaeaPayInfo" extra and starts
 * DalleRioGoogleInAppPurchaseV3.googleInAppPurchasev3 with this activity and
 * DalleRio.gaeaPayListener. Results from the purchase screen come back through onActivityResult,
 * which hands them to the static DalleRioGoogleInAppPurchaseV3.mHelper. The activity also
 * publishes a static AppflyerPurchaseListener that passes an order's signature, original JSON,
 * amount and currency to AppsFlyer purchase validation. A tap on the layout or a back press closes
 * the activity, and only back reports "onCancel" to the game.
 */
package com.dallerio.android.activitygooglepurchase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.LinearLayout;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.model.GaeaOrderInfo;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;

import java.util.Map;

public class DalleRioGooglePlayV3Activity extends Activity {

	private static final String TAG = "GaeaGameGooglePlayV3Activity";
	/**
	 * Shared by all instances and true only while an onCreate body runs, so an onCreate entered in
	 * that window returns right after super.onCreate and sets nothing up. If the body throws
	 * before its last line resets the flag, the flag stays true and later creations also return
	 * early.
	 */
	static boolean bCreated = false;
	
	LinearLayout layout;

	
	/**
	 * Static, so it outlives this activity. It is reassigned on each full onCreate and on each
	 * handled activity result, and its callback runs AppsFlyer validation with whichever activity
	 * created it, using GaeaPayConstant.google_play_key and no additional parameters.
	 */
	public static AppflyerPurchaseListener appflyerPurchaseListener;

	public interface AppflyerPurchaseListener {

		void gotoAfPurchase(GaeaOrderInfo gaeaOrderInfo);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DalleRioLogUtil.i(TAG, "DalleRioGooglePlayV3Activity oncreate");

		if (bCreated) {
			return;
		}
		bCreated = true;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.setContentView(layout);
		
		DalleRioLogUtil.i(TAG, "new出来的透明的activity：" + this);
		DalleRioLogUtil.i(TAG, "new出来的透明的activity_context：" + this);

		getIntent();

		// Without this extra no purchase starts, but the listener and the tap handler below are
		// still set up.
		GaeaPayInfo gaeaPayInfo = (GaeaPayInfo) getIntent().getSerializableExtra(
				"gaeaPayInfo");

		if (gaeaPayInfo != null) {

			DalleRioGoogleInAppPurchaseV3.googleInAppPurchasev3(this, gaeaPayInfo,
					DalleRio.gaeaPayListener);
		}

		appflyerPurchaseListener = new AppflyerPurchaseListener() {

			@Override
			public void gotoAfPurchase(GaeaOrderInfo gaeaOrderInfo) {
				DalleRioLogUtil.i(TAG, "AppflyerPurchaseListener+++++");

				DalleRioLogUtil.i(TAG,
						"DalleRioAdstrack.google_play_key====" + GaeaPayConstant.google_play_key);
				DalleRioLogUtil
						.i(TAG,
								"DalleRioGoogleInAppPurchaseV3.signature===="
										+ gaeaOrderInfo.getSignature());
				DalleRioLogUtil.i(
								TAG,
								"DalleRioGoogleInAppPurchaseV3.purchaseData===="
										+ gaeaOrderInfo.getGoogleOriginalJson());
				DalleRioLogUtil.i(
								TAG,
								"DalleRioGoogleInAppPurchaseV3.pay_amount===="
										+ gaeaOrderInfo.getPay_amount());
				DalleRioLogUtil.i(TAG,
						"DalleRioGoogleInAppPurchaseV3.pay_currency===="
								+ gaeaOrderInfo.getPay_currency());

				Map<String, String> additionalParams = null;

				AppsFlyerLib.getInstance().validateAndTrackInAppPurchase(
						DalleRioGooglePlayV3Activity.this,
						GaeaPayConstant.google_play_key,
						gaeaOrderInfo.getSignature(),
						gaeaOrderInfo.getGoogleOriginalJson(),
						gaeaOrderInfo.getPay_amount(),
						gaeaOrderInfo.getPay_currency(), additionalParams);

			}

		};
		
		
		// Tapping the empty layout closes the activity without calling the game listener, unlike a
		// back press.
		layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DalleRioGooglePlayV3Activity.this.finish();
			}
			
		});

		bCreated = false;

	}

	/**
	 * Only the first back press (repeat count 0) is reported as "onCancel".
	 * DalleRio.gaeaPayListener must be set, as it is called here without a null check.
	 */
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event) {
		boolean bRet;
		// 拦截手机退出按钮回到主界面
		if (iKeyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			DalleRio.gaeaPayListener.onComplete(false, "onCancel");
			DalleRioGooglePlayV3Activity.this.finish();
			bRet = true;
		} else {
			bRet = super.onKeyDown(iKeyCode, event);
		}

		return bRet;
	}

	@Override
	protected void onDestroy() {
		// Closes any progress dialog left open by the purchase flow, whichever way the activity
		// ends.
		DalleRioUtil.dismissProgressDialog();
		super.onDestroy();
		Log.d(TAG, "called ondestroy");

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DalleRioLogUtil.i(TAG, "执行onActivityResult方法");
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + ","
				+ data);

		try {
			// Pass on the activity result to the helper for handling
			if (DalleRioGoogleInAppPurchaseV3.mHelper == null) {
				return;
			}

			if (!DalleRioGoogleInAppPurchaseV3.mHelper.handleActivityResult(requestCode,
					resultCode, data)) {
				DalleRioLogUtil.i(TAG, "onActivityResult1");
				super.onActivityResult(requestCode, resultCode, data);
			} else {

				// AppsFlyer Validation 注册接口
				AppsFlyerLib.getInstance().registerValidatorListener(this,
						new AppsFlyerInAppPurchaseValidatorListener() {
							@Override
							public void onValidateInApp() {
								DalleRioLogUtil.i(TAG,
										"Purchase validated successfully");

							}

							@Override
							public void onValidateInAppFailure(String error) {
								DalleRioLogUtil.i(TAG,
										"onValidateInAppFailure called: "
												+ error);
							}
						});

				// When the helper has handled the result, an AppsFlyer validator listener that
				// only logs the outcome is registered. The purchase listener is then rebound to
				// this instance with the same fields as in onCreate.
				appflyerPurchaseListener = new AppflyerPurchaseListener() {

					@Override
					public void gotoAfPurchase(GaeaOrderInfo gaeaOrderInfo) {
						DalleRioLogUtil.i(TAG, "AppflyerPurchaseListener+++++");

						DalleRioLogUtil.i(TAG,
								"DalleRioAdstrack.google_play_key====" + GaeaPayConstant.google_play_key);
						DalleRioLogUtil
								.i(TAG,
										"DalleRioGoogleInAppPurchaseV3.signature===="
												+ gaeaOrderInfo.getSignature());
						DalleRioLogUtil.i(
										TAG,
										"DalleRioGoogleInAppPurchaseV3.purchaseData===="
												+ gaeaOrderInfo.getGoogleOriginalJson());
						DalleRioLogUtil.i(
										TAG,
										"DalleRioGoogleInAppPurchaseV3.pay_amount===="
												+ gaeaOrderInfo.getPay_amount());
						DalleRioLogUtil.i(
								TAG,
								"DalleRioGoogleInAppPurchaseV3.pay_currency===="
										+ gaeaOrderInfo.getPay_currency());

						Map<String, String> additionalParams = null;

						AppsFlyerLib
								.getInstance()
								.validateAndTrackInAppPurchase(
										DalleRioGooglePlayV3Activity.this,
										GaeaPayConstant.google_play_key,
										gaeaOrderInfo.getSignature(),
										gaeaOrderInfo
												.getGoogleOriginalJson(),
										gaeaOrderInfo.getPay_amount(),
										gaeaOrderInfo.getPay_currency(),
										additionalParams);

					}

				};

				Log.d(TAG, "onActivityResult handled by IABUtil.");
				DalleRioLogUtil.i(TAG, "onActivityResult2");
			}
			super.onActivityResult(requestCode, resultCode, data);
		} catch (Exception e) {

			// Any exception while handling the result finishes the activity before the exception
			// is passed to the handler.
			if (this != null)
				DalleRioGooglePlayV3Activity.this.finish();

			DalleRioLogUtil.i(TAG, "onActivityResult3");

			DalleRioExceptionUtil.handle(e);
		}

	}

}
