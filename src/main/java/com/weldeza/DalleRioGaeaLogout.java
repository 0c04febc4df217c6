/*
 * Deletes both stored account tables, then reads the account table back and reports success to the
 * listener only when no stored name or password is left.
 */
package com.weldeza;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.dallerio.android.DalleRio;
import com.dallerio.android.utils.DalleRioExceptionUtil;

public class DalleRioGaeaLogout {
	private final static String TAG = "DalleRioGaeaLogout";

	private static Cursor db_account;

	private static String logout_type;
	private static String logout_name;
	private static String logout_pwd;

	public static void logout(Context context, DalleRio.ILogoutListener Logout_Listener) {
		DalleRio.db.delete_gaeaaccount();
		DalleRio.db.delete_gaeaaccountTwice();
		// an earlier logout's values must not decide this one
		logout_type = logout_name = logout_pwd = null;

		try {

			db_account = DalleRio.db.select_gaeaaccount_Cursor();

			// The inner while moves the cursor to its end on the first pass, so the three fields
			// end up with the last row's values.
			for (int i = 0; i < db_account.getCount() && db_account != null; i++) {
				while (db_account.moveToNext()) {

					int nameColumnIndex_type = db_account.getColumnIndex("type");
					int nameColumnIndex_name = db_account.getColumnIndex("account");
					int nameColumnIndex_pwd = db_account.getColumnIndex("pwd");

					logout_type = db_account.getString(nameColumnIndex_type);
					logout_name = db_account.getString(nameColumnIndex_name);
					logout_pwd = db_account.getString(nameColumnIndex_pwd);

					Log.d(TAG, logout_type);
					Log.d(TAG, logout_name);

				}
			}

			// Success needs both name and password to be null, as when no row is left. If an
			// exception is thrown, the listener is never called.
			if (logout_name == null && logout_pwd == null) {
				Logout_Listener.onComplete(true, "注销成功");
			} else {
				Logout_Listener.onComplete(false, "注销失败");
			}

		} catch (Exception e) {
			DalleRioExceptionUtil.handle(e);
		} finally {
			if (db_account != null) {
				db_account.close();
			}
		}

	}
}
