/*
 * Posts a Google Play purchase record to the payment callback URL and logs the code and message
 * from the JSON reply. The request mixes login state held in DalleRio static fields (user id,
 * token as sign, game id) with fixed version and channel values and the Purchase's own fields. The
 * work is done in the static method, so the lazily created instance is not needed to call it.
 */
package com.dallerio.android.googleinapp.purchasefailed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.dallerio.android.DalleRio;
import com.dallerio.android.googleinapp.util.IabResult;
import com.dallerio.android.googleinapp.util.Purchase;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioNetUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONObject;

public class DalleRioPurchaseFailed {

	public static DalleRioPurchaseFailed  purchaseFailedinsatance;
	
	private final static String TAG="DalleRioPurchaseFailed";
	
public DalleRioPurchaseFailed(Context context) {
		super();
		
	}
/**
 * Creates the shared instance on the first call and is synchronized, so concurrent first calls get
 * one object; the constructor does not keep the context.
 */
public static synchronized DalleRioPurchaseFailed getInsatnce(Context context){
	
	if(purchaseFailedinsatance==null){
		
		purchaseFailedinsatance=new DalleRioPurchaseFailed(context);
		
	}
	return purchaseFailedinsatance;
	
}
	/**
	 * purchase must be non-null: its getters run before the try block, so an exception there
	 * reaches the caller instead of the handler. result is not read.
	 */
	public static void GaeaGamepurchasefailed(String pay_ext,String server_id,Purchase purchase,IabResult result){
		Bundle params = new Bundle();
		  params.putString("uid", DalleRio.LOGIN_AUTH_USERID);
		  params.putString("product_id", DalleRio.GAME_ID);
		  params.putString("v", "1.4.0");
		  params.putString("sign",DalleRio.LOGIN_AUTH_TOKEN);
		  params.putString("pay_ext",pay_ext);
		  params.putString("cid","13");
		  params.putString("server_id",server_id);
		  params.putString("item", purchase.getSku());
		  params.putString("package_name", purchase.getPackageName());
		  params.putString("orderId", purchase.getOrderId());
		  params.putString("token", purchase.getToken());
	try {
		DalleRioNetUtils.asyncRequest(DalleRio.GAEAPAYMENT_CALLBACK_URL, params, "POST",new DalleRio.IRequestListener() {
		     @Override
		     public void onIOException(IOException e) {
		      e.printStackTrace();
		     }

		     @Override
		     public void onFileNotFoundException(final FileNotFoundException  e) {
 		      e.printStackTrace();

		     }

		     @Override
		     public void onMalformedURLException(final MalformedURLException e) {
 		   e.printStackTrace();

		     }

		     @Override
		     public void onComplete(String response) {

		      Log.d(TAG, "PurchaseFailed Response msg ==========================>>"+response);
		      // A reply that is not JSON, or that lacks code or message, makes getString throw,
		      // and that exception goes to the shared exception handler.
		      try{
		    	  
		    	  JSONObject json_obj=new JSONObject(response);
		    	   String code_str=json_obj.getString("code");
		    	   String msg=json_obj.getString("message");
		    	   Log.d(TAG, "code:"+code_str);
			    	Log.d(TAG, "msg:"+msg);
		    	  
		      }catch(final Exception e){
		    	  DalleRioExceptionUtil.handle(e);
  
		      }
		     }
		    });
		
	} catch (final Exception e) {
  		DalleRioExceptionUtil.handle(e);

	}

	
		
	}
}
