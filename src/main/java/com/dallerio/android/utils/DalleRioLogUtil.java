/*
 * Wraps android.util.Log behind three static switches, one each for info, debug and error output,
 * so callers can silence levels at runtime. Every i, d and e overload checks its switch, converts
 * non-string values with String.valueOf and forwards to the string version, which calls Log inside
 * a try block. setVerbose, openAll and closeAll flip the switches, and getDebugFlag reads a
 * manifest flag that a caller can feed into them.
 */
package com.dallerio.android.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.dallerio.android.DalleRio;

/**
 * 打印日志控制类
 * 
 */
public class DalleRioLogUtil {

	/**
	 * Info and debug start off. The error switch takes DalleRio.isShowLog as it stands when this
	 * class is first loaded, so changing that value later has no effect until a setter runs.
	 */
	static boolean I = false;
	static boolean D = false;
	static boolean E = DalleRio.isShowLog;

	static boolean isoutLog = DalleRio.isShowLog;

	public static void i(String tag, String msg) {
		if (I) {
			try {
				Log.i(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The overloads test the switch before formatting, so a disabled level skips the
	 * String.valueOf conversion.
	 */
	public static void i(String tag, boolean msg) {
		if (I) {
			i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, int msg) {
		if (I) {
			i(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, long msg) {
		if (I) {
			i(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, String msg) {
		if (D) {
			try {
				Log.d(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void d(String tag, boolean msg) {
		if (D) {
			d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, int msg) {
		if (D) {
			d(tag, String.valueOf(msg));
		}
	}

	public static void d(String tag, long msg) {
		if (D) {
			d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		if (E) {
			try {
				Log.e(tag, msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void e(String tag, boolean msg) {
		if (E) {
			e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, int msg) {
		if (E) {
			e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, long msg) {
		if (E) {
			e(tag, String.valueOf(msg));
		}
	}

	/**
	 * 设置日志展示标记
	 * 
	 * @param d
	 *            debug
	 * @param i
	 *            info
	 * @param e
	 *            error
	 */
	public static void setVerbose(boolean d, boolean i, boolean e) {
		I = i;
		D = d;
		E = e;
	}

	/**
	 * This single-flag form ties info and debug together but always leaves error logging on, even
	 * when verbose is false.
	 */
	public static void setVerbose(boolean verbose) {
		I = verbose;
		D = verbose;
		E = true;
	}

	public static void openAll() {
		I = true;
		D = true;
		E = true;

	}

	public static void closeAll() {
		I = false;
		D = false;
		E = false;

	}

	/**
	 * Reads the boolean meta-data entry "gaea_debuggble" from this package's application info;
	 * returns false when the entry or the metadata bundle is absent, or when the package cannot be
	 * found.
	 */
	public static boolean getDebugFlag(Context ctx) {
		PackageManager pm = ctx.getPackageManager();
		ApplicationInfo ai;
		boolean debugFlag = false;
		try {
			ai = pm.getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				debugFlag = ai.metaData.getBoolean("gaea_debuggble");
			}
			return debugFlag;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return debugFlag;
	}
	
	/**
	 * Times a loop of one million additions and logs the elapsed milliseconds through i, so
	 * nothing appears unless the info switch is on.
	 */
	public static void testLogUseTime() {
        long start = System.currentTimeMillis();

        int i = 0;
        for (int j = 0; j < 1000000; j++) {
            i = i + j;
        }

        long end = System.currentTimeMillis();
        i("info", "\u02b1\ufffd\u48fa" + (end - start));
    }

}
