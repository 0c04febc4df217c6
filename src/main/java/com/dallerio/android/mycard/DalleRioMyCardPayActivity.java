/*
 * Runs a MyCard payment inside its own activity. onCreate reads the pay info from the intent and
 * asks the server for an order; success stores the order number and auth code and posts message 0
 * to the handler, which opens the MyCard payment screen. onActivityResult reads that screen's JSON
 * result and, when it reports success, sends it to the server for confirmation. Each outcome is
 * reported to the global pay listener when one is set.
 */
package com.dallerio.android.mycard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioPayManager;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.model.GaeaPayInfo;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioStringUtil;
import com.dallerio.android.utils.DalleRioToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;
import tw.com.mycard.paymentsdk.baseLib.Config;

public class DalleRioMyCardPayActivity extends Activity {
	private static final String TAG = "DalleRioMyCardPay";
	/**
	 * Both fields are filled by the order callback and sent back unchanged with the payment
	 * confirmation.
	 */
	String gaeaOrderNo;// 由GAEA分配的游戏订单流水号
	String authCode;// 交易安全认证码
	GaeaPayInfo gaeaPayInfo;
	/**
	 * Passed as the first argument when the MyCard payment screen is started; nothing changes it.
	 */
	private boolean sandBoxMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The caller must put a GaeaPayInfo under the key "gaeaPayInfo"; it is passed straight to
		// the order request.
		gaeaPayInfo = (GaeaPayInfo) getIntent().getSerializableExtra(
				"gaeaPayInfo");

		DalleRioPayManager
				.gaeaCreateMyCardOrderRequest(
						DalleRioMyCardPayActivity.this,
						gaeaPayInfo,
						new DalleRioPayManager.GaeaCreateMyCardOrderListioner() {

							@Override
							public void onSuccess(String message,
									String gaeaOrderNoRs, String authCodeRs) {
								DalleRioLogUtil.d(TAG, "message : "
										+ message + ", gaeaOrderNo : "
										+ gaeaOrderNoRs + ", authCode : "
										+ authCodeRs);
								gaeaOrderNo = gaeaOrderNoRs;
								authCode = authCodeRs;
								// The handler is created along with the activity, so the launch
								// runs on that thread's looper and not inside the order callback.
								handler.sendEmptyMessage(0);
							}

							@Override
							public void onFail(String message) {
								// The order failed: shows the server message, reports false with
								// it and closes the activity without opening MyCard.
								DalleRioUtil.showPayFailDialog(message);
								if (DalleRio.gaeaPayListener != null){
									DalleRio.gaeaPayListener.onComplete(false,
											message);
								}
								DalleRioMyCardPayActivity.this.finish();
							}
						});
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 启动MyCard支付Activity
			if (msg.what == 0) {
				MyCardSDK myCardSDK = new MyCardSDK(
						DalleRioMyCardPayActivity.this);
				myCardSDK.StartPayActivityForResult(sandBoxMode, authCode);
			}
		};
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 9999 is handled; any other code goes straight to finish().
		if (requestCode == 9999) {
			if (Activity.RESULT_OK == resultCode) {
				try {
					// 支付结果 字串格式JSON String
					// payResult 请以return code为1并且 payResult=3作为交易成功判断依据
					JSONObject js = new JSONObject(data
							.getStringExtra(Config.PaySDK_Result));
					DalleRioLogUtil.d(TAG, "onActivityResult js:"
							+ js.toString());
					// optInt returns 0 for a missing key, so a result lacking either field counts
					// as failure; e.g. returnCode 1 with payResult 0 takes the failure branch.
					if (1 == (js.optInt("returnCode"))
							&& 3 == (js.optInt("payResult"))) {
						// Sends the order number, the auth code and the full JSON result string to
						// the server; the listener gets true only once the server confirms.
						DalleRioPayManager
								.gaeaMyCardPayment(
										DalleRioMyCardPayActivity.this,
										gaeaOrderNo,
										authCode,
										data.getStringExtra(Config.PaySDK_Result),
										new DalleRioPayManager.GaeaMyCardPaymentListioner() {

											@Override
											public void onSuccess(String message) {
												DalleRioToastUtil
														.ShowLongInfo(DalleRioStringUtil.resIdtoString("pay_success"));
												if(DalleRio.gaeaPayListener != null){
													DalleRio.gaeaPayListener.onComplete(true,gaeaOrderNo);
												}
											}

											@Override
											public void onFail(String message) {
												DalleRioUtil
														.showPayFailDialog(message);
												if (DalleRio.gaeaPayListener != null){
													// The failure text gets the screenshot hint
													// appended.
													DalleRio.gaeaPayListener.onComplete(false,message+DalleRioStringUtil.resIdtoString("pay_screenshot_text"));
												}
											}
										});

					} else {
						// getString throws if returnMsg is missing, and the catch below handles
						// it.
						DalleRioUtil
								.showPayFailDialog(js.getString("returnMsg")
										+ DalleRioStringUtil
												.resIdtoString("pay_screenshot_text"));
						if (DalleRio.gaeaPayListener != null){
							DalleRio.gaeaPayListener.onComplete(false, js.getString("returnMsg"));
						}

					}

				} catch (JSONException e) {
					// On a JSON error only the dialog is shown; the listener is not called on this
					// path.
					DalleRioUtil.showPayFailDialog(e.getMessage()
							+ DalleRioStringUtil
									.resIdtoString("pay_screenshot_text"));
					e.printStackTrace();
				}
			} else {
				// 使用者取消支付
				DalleRioToastUtil.ShowLongInfo(DalleRioStringUtil
						.resIdtoString("pay_cancel"));
				// Any non-OK result code is treated as a cancel: a toast plus a false report with
				// the cancel text.
				if (DalleRio.gaeaPayListener != null){
					DalleRio.gaeaPayListener.onComplete(false, DalleRioStringUtil.resIdtoString("pay_cancel"));
				}
				
			}
		}
		// Runs for every request code and every outcome, including just after the server
		// confirmation starts, so its callbacks arrive after finish() has been called.
		finish();
	}
}
