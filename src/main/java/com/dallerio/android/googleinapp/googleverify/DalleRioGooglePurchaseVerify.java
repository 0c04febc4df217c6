/*
 * Sends a purchase's item, package name and token as a POST to the Google_Verify endpoint for the
 * current game, and only logs the server's reply.
 */
package com.dallerio.android.googleinapp.googleverify;

import android.os.Bundle;

import com.dallerio.android.DalleRio;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.dallerio.android.utils.DalleRioNetUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class DalleRioGooglePurchaseVerify {
	private static String TAG = "DalleRioGooglePurchaseVerify";

	public static void DalleRioGooglePurchaseVerify(String skudetail,String package_name,String receiptStr)
	{
		
		Bundle params = new Bundle();

		  params.putString("item", skudetail);
		  params.putString("package_name", package_name);
		  params.putString("token", receiptStr);
		  // The URL is Google_Verify, a slash, GAME_ID and a trailing question mark. The call
		  // returns at once, and the listener runs when the request finishes.
		  DalleRioNetUtils.asyncRequest(DalleRio.Google_Verify + "/"
		    + DalleRio.GAME_ID+"?", params, "POST",
		    new DalleRio.IRequestListener() {
		     // Request errors arrive in these three callbacks and are ignored, so the caller gets
		     // no sign of them.
		     @Override
		     public void onIOException(IOException e) {

		     }

		     @Override
		     public void onFileNotFoundException(
		       FileNotFoundException e) {

		     }

		     @Override
		     public void onMalformedURLException(
		       MalformedURLException e) {

		     }

		     @Override
		     public void onComplete(String response) {
		      DalleRioLogUtil.i(TAG, response);

		     }
		    });
	}
	
}
