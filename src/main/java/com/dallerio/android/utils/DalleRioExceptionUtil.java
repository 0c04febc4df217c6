/*
 * Writes the exception's toString to the SDK log and its stack trace to standard error, then
 * returns.
 */
package com.dallerio.android.utils;

/**
 * Logs a caught exception; never throws.
 */
public class DalleRioExceptionUtil {

	private static final String TAG = "DalleRioExceptionUtil";

	public static void handle(Exception e) {
		DalleRioLogUtil.e(TAG, e.toString());
		e.printStackTrace();
	}
}
