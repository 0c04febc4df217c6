/*
 * Hands the request straight to DalleRioSharedPreferencesUtil.getGaeaGuid, so the id is whatever
 * that store keeps for this context.
 */
package com.dallerio.android.utils;

import android.content.Context;

import com.galdeno.DalleRioSharedPreferencesUtil;

/**
 * Client unique id for analytics.
 */
public class DalleRioGataUtil {

	/**
	 * The SDK's persisted GUID, created on first use.
	 */
	public static String getCuid(Context context) {
		return DalleRioSharedPreferencesUtil.getGaeaGuid(context);
	}
}
