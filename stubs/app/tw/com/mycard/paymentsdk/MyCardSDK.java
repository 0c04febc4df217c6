/*
 * Stand-in for MyCard's Android pay SDK (a billing service): it starts its pay screen for a
 * result, and the screen answers unpaid unless a test has called setNextPaymentPaid() first.
 * The result comes back to the caller's onActivityResult as Config.PaySDK_Result, a JSON string
 * with returnCode, payResult and returnMsg (paid is returnCode 1 with payResult 3).
 */
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardSDK {
	private static boolean nextPaymentPaid;
	private final Activity activity;

	public MyCardSDK(Activity activity) {
		this.activity = activity;
	}

	/** Test hook: the next payment goes through. */
	public static synchronized void setNextPaymentPaid() {
		nextPaymentPaid = true;
	}

	static synchronized boolean takePaid() {
		boolean paid = nextPaymentPaid;
		nextPaymentPaid = false;
		return paid;
	}

	public void StartPayActivityForResult(boolean sandBoxMode, String authCode) {
		Intent intent = new Intent(activity, PayScreen.class);
		intent.putExtra("authCode", authCode);
		intent.putExtra("sandBoxMode", sandBoxMode);
		activity.startActivityForResult(intent, Config.Payment_RequestCode);
	}

	/**
	 * MyCard's pay screen: answers at once with the payment's result and closes.
	 */
	public static class PayScreen extends Activity {
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			boolean paid = takePaid();
			JSONObject result = new JSONObject();
			try {
				result.put("returnCode", paid ? 1 : 0);
				result.put("payResult", paid ? 3 : 0);
				result.put("returnMsg", paid ? "Payment completed." : "Payment not completed.");
				result.put("authCode", getIntent().getStringExtra("authCode"));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			Intent data = new Intent();
			data.putExtra(Config.PaySDK_Result, result.toString());
			setResult(RESULT_OK, data);
			finish();
		}
	}
}
