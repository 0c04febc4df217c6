/*
 * Each public method fixes the resource type and passes through to getIdentifier. A misspelled
 * name therefore shows up as id 0 at run time rather than as a compile error, and passing that 0
 * to getString or similar throws Resources.NotFoundException.
 */
package com.dallerio.android.utils;

import android.content.Context;

/**
 * Looks up resource ids by name in the app's own package; 0 when the name is unknown.
 */
public class DalleRioRhelperUtil {

	private static int getResIDByName(Context context, String name, String type) {
		// Searches only the app's own package, with the type naming the resource kind, such as
		// string or drawable.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int getIdResIDByName(Context context, String name) {
		return getResIDByName(context, name, "id");
	}

	public static int getStringResIDByName(Context context, String name) {
		return getResIDByName(context, name, "string");
	}

	public static int getDrawableResIDByName(Context context, String name) {
		return getResIDByName(context, name, "drawable");
	}

	public static int getLayoutResIDByName(Context context, String name) {
		return getResIDByName(context, name, "layout");
	}

	public static int getColorResIDByName(Context context, String name) {
		return getResIDByName(context, name, "color");
	}

	public static int getStyleIdByName(Context context, String name) {
		return getResIDByName(context, name, "style");
	}
}
