/*
 * Starts the token request by passing DalleRio.gaeaTwitterHandler and a listener to
 * DalleRioTwitterHttpRequest.requestForToken. On success the secret is stored in both static
 * fields before the message is posted, so whatever handles the message can already read it. On
 * error the progress dialog is dismissed and the login listener gets a failed "twitter" result.
 */
package com.weldeza.authorization.twitter;

import android.content.Context;

import com.dallerio.android.DalleRio;
import com.dallerio.android.DalleRioUtil;
import com.dallerio.android.apilogin.twitterhttp.DalleRioTwitterHttpRequest;

/**
 * Request-token step of the login centre's Twitter sign-in; the request itself is
 * DalleRioTwitterHttpRequest's.
 */
public class DalleRioGaeaTwitterHttpRequest {

	/**
	 * Secret of the last request token; DalleRioGaeaTwitterHttpAuthorizationObject signs with it,
	 * and the share pages with the same value in DalleRioTwitterHttpRequest's.
	 */
	public static String oauthSecretForRequestToken;

	/**
	 * Sends what=requestCode, obj=authorize URL to DalleRio.gaeaTwitterHandler, or reports the
	 * failure to loginListener.
	 */
	public static void twitterRequestForToken(Context context, final int requestCode,
			final DalleRio.IGaeaLoginCenterListener loginListener) {
		DalleRioTwitterHttpRequest.requestForToken(DalleRio.gaeaTwitterHandler,
				new DalleRioTwitterHttpRequest.IRequestTokenListener() {
					@Override
					public void onComplete(String authorizeUrl, String tokenSecret) {
						oauthSecretForRequestToken = tokenSecret;
						DalleRioTwitterHttpRequest.oauthSecretForRequestToken = tokenSecret;
						// sendToTarget queues the message on the handler's looper, so the URL is
						// handled on that thread, not on the one calling onComplete.
						DalleRio.gaeaTwitterHandler.obtainMessage(requestCode, authorizeUrl).sendToTarget();
					}

					@Override
					public void onError(String msg) {
						// Dismissed first so no dialog is left up while the listener reacts to the
						// failure.
						DalleRioUtil.dismissProgressDialog();
						loginListener.onComplete("twitter", false, msg, "");
					}
				});
	}
}
