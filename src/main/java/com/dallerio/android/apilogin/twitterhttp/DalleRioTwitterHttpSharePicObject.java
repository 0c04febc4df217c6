/*
 * Shares a picture with text on Twitter once the inherited sign-in yields an access token. The
 * bitmap is PNG-encoded, base64'd and sent in a signed upload request. The media id from the reply
 * is passed to the inherited postStatus, which posts the status and reports through finish. A
 * failure at signing, at upload or in reading the reply ends the flow with TWITTER_ERROR and no
 * status is posted.
 */
package com.dallerio.android.apilogin.twitterhttp;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Base64;

import com.dallerio.android.DalleRio;
import com.dallerio.android.constant.DalleRioHttpConstant;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioNetUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.util.TreeMap;

/**
 * Twitter picture share: the sign-in, a media upload of the bitmap, then a status post with it.
 */
public class DalleRioTwitterHttpSharePicObject extends DalleRioTwitterHttpShareStatusObject {

	/**
	 * Kept from construction until onAccessToken compresses it, so it must be non-null by the time
	 * sign-in completes.
	 */
	private Bitmap bitmap;

	public DalleRioTwitterHttpSharePicObject(Activity context, String url, String shareText, Bitmap bitmap,
			DalleRio.ITwitterShareListener twitterShareListener) {
		super(context, url, shareText, twitterShareListener);
		this.bitmap = bitmap;
	}

	/**
	 * Signed POST to media/upload with the picture as base64 media_data; the reply's
	 * media_id_string goes with the status.
	 */
	@Override
	protected void onAccessToken(final String authToken, final String authSecret, String response) {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect on the output.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		TreeMap<String, String> params = new TreeMap<String, String>();
		// NO_WRAP yields base64 with no line breaks, so the whole image travels as one form value.
		params.put("media_data", Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
		params.put("oauth_token", authToken);
		Bundle request;
		try {
			request = DalleRioTwitterHttpRequest.signParams("POST", DalleRioHttpConstant.twitterMediaUploadUrl,
					params, authSecret);
		} catch (Exception e) {
			DalleRioExceptionUtil.handle(e);
			finish(DalleRioTwitterHttpRequest.TWITTER_ERROR, null, null, e.toString());
			return;
		}
		DalleRioNetUtils.asyncRequest(DalleRioHttpConstant.twitterMediaUploadUrl, request, "POST",
				new DalleRioTwitterHttpRequest.TwitterRequestListener() {
					@Override
					public void onComplete(String response) {
						try {
							// This chains straight into the status post. A reply that is not JSON
							// or lacks media_id_string is sent to onFailure with the raw reply as
							// the message.
							postStatus(authToken, authSecret, new JSONObject(response).getString("media_id_string"));
						} catch (JSONException e) {
							onFailure(response);
						}
					}

					@Override
					void onFailure(String msg) {
						finish(DalleRioTwitterHttpRequest.TWITTER_ERROR, null, null, msg);
					}
				});
	}
}
