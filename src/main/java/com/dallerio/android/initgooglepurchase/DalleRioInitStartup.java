package com.dallerio.android.initgooglepurchase;

import android.content.Context;
import android.util.Log;

import com.dallerio.android.DalleRio;
import com.dallerio.android.adstrack.DalleRioUnionConfig;
import com.dallerio.android.constant.GaeaPayConstant;
import com.dallerio.android.googleinapp.util.IabHelper;
import com.dallerio.android.googleinapp.util.IabResult;
import com.dallerio.android.utils.DalleRioLogUtil;

import java.util.HashMap;

/**
 * Starts Google Play in-app billing once a public key is known; if no key is found, no helper is
 * created and billing stays unset.
 */
public class DalleRioInitStartup {
	private static String TAG = "DalleRioInitStartup";
	public static void gaeaGameinitStartUp(final Context context) {
		// The app's Google Play public key, taken from the network config or from the local database
		String base64EncodedPublicKey = GaeaPayConstant.google_play_key;
		Log.d(TAG, "Creating IAB helper.");
		if(GaeaPayConstant.google_play_key==null){
			// The stored value is read only when the key is still null and isHaveColumn returns
			// false; otherwise the key stays null.
			if(!DalleRio.db.isHaveColumn(DalleRioUnionConfig.segment, DalleRioUnionConfig.googleplay_channel)){
				DalleRioLogUtil.i(TAG,"sqlite中有googleplay对应的数据");
				HashMap<String,String> hashMap= DalleRio.db.select_defaultunionConfig_allvalue(DalleRioUnionConfig.segment,DalleRioUnionConfig.googleplay_channel);
				// The key is expected under "number1"; it is also written back to GaeaPayConstant
				// so later calls take the network branch.
				base64EncodedPublicKey=hashMap.get("number1").toString();
				GaeaPayConstant.google_play_key=hashMap.get("number1").toString();
				DalleRioLogUtil.i(TAG,"从数据库取googleplay数据："+hashMap.get("number1").toString());
			}	
		}else{
			DalleRioLogUtil.i(TAG,"从网络取googleplay对应的数据");
			DalleRioLogUtil.i(TAG,"从网络取googleplay对应的数据："+GaeaPayConstant.google_play_key);
			base64EncodedPublicKey=GaeaPayConstant.google_play_key;
		}
		
		// Checked again because the database lookup may have left the key null.
		if(GaeaPayConstant.google_play_key!=null){
			// Create the helper, passing it our context and the public key to verify signatures with
			GaeaPayConstant.mHelper = new IabHelper(context, base64EncodedPublicKey);
			// enable debug logging
			GaeaPayConstant.mHelper.enableDebugLogging(DalleRio.isShowLog);

			// Start setup. This is asynchronous and the specified listener
			// will be called once setup completes.
			DalleRioLogUtil.i(TAG,"GAEA init Starting setup.");
			GaeaPayConstant.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
				@Override
				public void onIabSetupFinished(IabResult result) {
					DalleRioLogUtil.i(TAG,"Problem setting up in-app billing:" + result);
					DalleRioLogUtil.i(TAG,"Problem setting up in-app billing:" + result.isSuccess());
					// GAEAGoogleV3StartUp only becomes true on success, and the inventory query
					// only runs after setup succeeds.
					if (result.isSuccess()) {
						GaeaPayConstant.GAEAGoogleV3StartUp=true;
						DalleRioInitQueryInventoryAsync.initQueryInventoryAsync(context);
					}
					DalleRioLogUtil.i(TAG,"Problem setting up in-app billing:" +GaeaPayConstant.GAEAGoogleV3StartUp);
				}
			});
		}
	}

}
