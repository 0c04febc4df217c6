/*
 * Each call formats with a fresh SimpleDateFormat, because that class is not thread-safe.
 * Locale.US keeps the digits ASCII, and the device's default time zone decides the day.
 */
package com.dallerio.android.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates stored as yyyy-MM-dd strings.
 */
public class DalleRioDateUtil {

	private static final String FORMAT = "yyyy-MM-dd";

	public static String dateToString(Context context, Date date) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(date);
	}

	public static boolean isToday(String date) {
		return new SimpleDateFormat(FORMAT, Locale.US).format(new Date()).equals(date);
	}
}
