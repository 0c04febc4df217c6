/*
 * Fetches a Sina Weibo user's screen name through an HTTPS GET to users/show.json with the given
 * uid and access token. It returns the name, or null when the request or the JSON parse fails.
 */
package com.weldeza.util;

import com.dallerio.android.apilogin.facebookhttp.DalleRioHttpsUtil;
import com.dallerio.android.utils.DalleRioExceptionUtil;
import com.dallerio.android.utils.DalleRioLogUtil;

import org.json.JSONObject;

/**
 * Description : 获取用户信息
 */
public class DalleRioGaeaGetUserInfoFromSina {
	private static final String TAG = "DalleRioSinaUserInfo";
	static String screen_name;
	public static String dallerioGetUserFromSina(String uid,String access_token){
		String url = "https://api.weibo.com/2/users/show.json";  
		
		String params = "format=json&uid="+uid+"&access_token="+access_token; 
		
		url = url+"?"+params;
		String jsonStr = DalleRioHttpsUtil.HttpsGet(url);
		DalleRioLogUtil.i(TAG, jsonStr);
		// Reset before parsing because the static field is shared between calls and would
		// otherwise return the previous user's name on failure.
		screen_name = null;
		try{
			JSONObject jsonObject = new JSONObject(jsonStr);
			screen_name = jsonObject.getString("screen_name");
		}catch (Exception e) {
			DalleRioExceptionUtil.handle(e); 
		}
		
		return screen_name;
	}
	

}
