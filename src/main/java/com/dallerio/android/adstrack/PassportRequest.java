/*
 * Sends gameId and language, signed by DalleRioNetUtils.signParam, as an asynchronous POST to the
 * init URL. A reply with code 0 and a JSON object is passed to
 * GaeaConfig.setConfigurationParameters, which then completes the listener. Any other reply, or an
 * I/O failure, completes the listener with false and a message. The progress dialog is dismissed
 * on every path.
 */
package com.dallerio.android.adstrack;

import android.text.TextUtils;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.GaeaConfig;
import com.dallerio.android.constant.GameURL;
import com.dallerio.android.model.BannerItem;
import com.dallerio.android.model.GaeaResponse;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;

import org.json.JSONObject;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Fetches the init config from the SDK server and hands it to GaeaConfig.
 */
public class PassportRequest {

	private static final String TAG = "PassportRequest";

	/**
	 * Not written by this class.
	 */
	public static List<BannerItem> bannerItemList;

	/**
	 * Last step of DalleRio.init. The listener gets the result: through
	 * GaeaConfig.setConfigurationParameters on success, directly on a failed or empty answer.
	 */
	public static void init(final DalleRio.IInitCallbackListener listener) {
		// A TreeMap keeps the parameters sorted by key before they are signed.
		Map<String, String> parameters = new TreeMap<>();
		parameters.put("gameId", GaeaConfig.getGameID());
		parameters.put("language", GaeaConfig.getLanguage());
		DalleRioNetUtils.asyncRequest(GameURL.getInitURL(), DalleRioNetUtils.signParam(parameters), "POST", new DalleRioNetUtils.IRequestListener() {
			@Override
			public void onComplete(GaeaResponse response) {
				// Dismissed before the outcome is known, so every path, success included, closes
				// the loading dialog.
				DalleRioUtil.dismissProgressDialog();
				Object data = response.getData();
				// Both checks are needed: code 0 with data that is missing or not a JSON object is
				// treated as a failure.
				if (response.getCode() == 0 && data instanceof JSONObject) {
					GaeaConfig.setConfigurationParameters((JSONObject) data, listener);
					return;
				}
				String message = response.getMessage();
				if (TextUtils.isEmpty(message)) {
					// Keeps the listener from receiving an empty or null message when the server
					// sends none.
					message = "Init fail";
				}
				DalleRioLogUtil.e(TAG, "init config failed: " + response.getCode() + " " + message);
				listener.onComplete(false, message);
			}

			@Override
			public void onIOException(IOException e) {
				DalleRioUtil.dismissProgressDialog();
				DalleRioLogUtil.e(TAG, "init config request failed: " + e.getMessage());
				// The exception's message may itself be null, and is passed on as it is.
				listener.onComplete(false, e.getMessage());
			}
		});
	}
}
