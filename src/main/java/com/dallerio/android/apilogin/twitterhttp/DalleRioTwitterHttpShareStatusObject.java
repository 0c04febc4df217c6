/*
 * Posts a text status to Twitter after the sign-in inherited from
 * DalleRioTwitterHttpAuthorizationObject. onAccessToken calls postStatus without media, and
 * postStatus signs the parameters and sends them asynchronously. The outcome goes through finish
 * as TWITTER_SUCCESS or TWITTER_ERROR. report is overridden to pass only the code and message to
 * the share listener. Subclasses call postStatus after their own upload step, passing the media
 * id.
 */
package com.dallerio.android.apilogin.twitterhttp;

import android.app.Activity;
import android.os.Bundle;

import com.dallerio.android.DalleRio;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioNetUtils;

import java.util.TreeMap;

/**
 * Twitter text share: the sign-in of DalleRioTwitterHttpAuthorizationObject, then a status post.
 */
public class DalleRioTwitterHttpShareStatusObject extends DalleRioTwitterHttpAuthorizationObject {

	private String shareText;

	/**
	 * Called once from report for the final outcome; a null listener would throw there.
	 */
	private DalleRio.ITwitterShareListener iTwitterShareListener;

	public DalleRioTwitterHttpShareStatusObject(Activity context, String url, String shareText,
			DalleRio.ITwitterShareListener twitterShareListener) {
		super(context, url);
		this.shareText = shareText;
		this.iTwitterShareListener = twitterShareListener;
	}

	@Override
	protected void onAccessToken(String authToken, String authSecret, String response) {
		// There is no upload step here, so media ids are null and the status is text only.
		postStatus(authToken, authSecret, null);
	}

	/**
	 * Signed POST to statuses/update with the text and, when there are any, the uploaded media ids.
	 */
	protected void postStatus(String authToken, String authSecret, String mediaIds) {
		// TreeMap keeps the parameters in name order, which is the order OAuth 1.0a signing lists
		// them in.
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("status", shareText);
		// media_ids is left out entirely for text-only posts rather than being sent empty.
		if (mediaIds != null) {
			params.put("media_ids", mediaIds);
		}
		params.put("oauth_token", authToken);
		Bundle request;
		try {
			request = DalleRioTwitterHttpRequest.signParams("POST", DalleRioHttpConstant.twitterStatusUpdateUrl,
					params, authSecret);
		} catch (Exception e) {
			DalleRioExceptionUtil.handle(e);
			finish(DalleRioTwitterHttpRequest.TWITTER_ERROR, null, null, e.toString());
			return;
		}
		DalleRioNetUtils.asyncRequest(DalleRioHttpConstant.twitterStatusUpdateUrl, request, "POST",
				new DalleRioTwitterHttpRequest.TwitterRequestListener() {
					@Override
					public void onComplete(String response) {
						// Any completed reply counts as success; the response body is not read.
						finish(DalleRioTwitterHttpRequest.TWITTER_SUCCESS, null, null, "onSuccess");
					}

					@Override
					void onFailure(String msg) {
						finish(DalleRioTwitterHttpRequest.TWITTER_ERROR, null, null, msg);
					}
				});
	}

	@Override
	protected void report(int code, String authToken, String authSecret, String msg) {
		// The tokens passed in are dropped; the listener sees only the result code and message.
		iTwitterShareListener.onComplete(code, msg);
	}
}
