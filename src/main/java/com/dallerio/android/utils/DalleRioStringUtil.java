/*
 * The checks accept null: isEmpty counts null as empty, and the pattern checks return false for
 * it. resIdtoString turns a missing resource into an empty string plus a log line.
 */
package com.dallerio.android.utils;

import android.content.Context;

import com.dallerio.android.GaeaConfig;

import java.util.regex.Pattern;

/**
 * String checks and by-name string resources.
 */
public class DalleRioStringUtil {

	private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

	// the rule the hint text login_regist_userpsw_hint states: 6 to 20 letters or digits
	private static final Pattern PSW = Pattern.compile("^[A-Za-z0-9]{6,20}$");

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isEmail(String str) {
		return str != null && EMAIL.matcher(str).matches();
	}

	public static boolean isPsw(String str) {
		// Example: abc123 passes, while abc12 (five characters) and abc_123 (underscore) fail.
		return str != null && PSW.matcher(str).matches();
	}

	/**
	 * The string resource with this name, or "" when there is none.
	 */
	public static String resIdtoString(Context context, String name) {
		int id = DalleRioRhelperUtil.getStringResIDByName(context, name);
		// Id 0 means the name was not found; returning an empty string here avoids the exception
		// getString would throw for it.
		if (id == 0) {
			DalleRioLogUtil.e("DalleRioStringUtil", "no string resource " + name);
			return "";
		}
		return context.getString(id);
	}

	/**
	 * Same, through the context kept by GaeaConfig at init.
	 */
	public static String resIdtoString(String name) {
		return resIdtoString(GaeaConfig.getContext(), name);
	}
}
