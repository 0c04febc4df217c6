/*
 * Keeps one SQLiteOpenHelper per process, built on the application context and reached through
 * getInsatnce. Every table's schema lives in CREATE_TABLES, which serves both onCreate and
 * tableIsExist, so a missing table can be created later. The account and lost-order methods turn
 * arguments or Bundle keys into ContentValues and run single-table inserts, updates, deletes or
 * queries. The isHave... checks return true when no matching row exists, so callers pair them with
 * insert or update. Methods that return a Cursor hand it over open, and the caller must close it.
 */
package com.galdeno;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;

import com.dallerio.android.utils.DalleRioLogUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * DalleRio.db: saved accounts, the last logged-in account, the union config rows (third-party
 * keys from the init config) and the Google orders not yet consumed.
 */
public class DalleRioDBHelper extends SQLiteOpenHelper {

	private static final String TAG = "DalleRioDBHelper";

	private static final String DB_NAME = "DalleRio.db";
	/**
	 * Raising this makes SQLite call onUpgrade, which only creates missing tables; existing tables
	 * keep their old columns.
	 */
	private static final int DB_VERSION = 1;

	// Legacy auto-login table
	private static final String TABLE_NAME_ACCOUNT = "TABLE_NAME_ACCOUNT";
	// Every account that logged in on this device
	private static final String TABLE_NAME_GAEA_ACCOUNT = "TABLE_NAME_GAEA_ACCOUNT";
	// The last logged-in account (one row)
	private static final String TABLE_NAME_GAEA_ACCOUNTTWICE = "TABLE_NAME_GAEA_ACCOUNTTWICE";
	private static final String TABLE_NAME_UNIONCONFIG = "TABLE_NAME_UNIONCONFIG";
	private static final String TABLE_NAME_LOSTORDERS = "TABLE_NAME_LOSTORDERS";

	/**
	 * Shared by the saved-account and last-account tables, so accountValues fits both.
	 */
	private static final String ACCOUNT_COLUMNS = "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, nick TEXT, account TEXT, pwd TEXT, user_id TEXT, account_type TEXT, account_last_interface TEXT)";

	// Bundle keys of insert_lostOrder_data(Bundle), stored in columns of the same names
	private static final String[] LOSTORDER_BUNDLE_KEYS = {"uid", "product_id", "v", "sign", "pay_ext", "cid", "server_id", "orderId", "item", "package_name", "pay_load"};

	/**
	 * LinkedHashMap keeps the insertion order, so onCreate creates the tables in the order listed.
	 */
	private static final Map<String, String> CREATE_TABLES = new LinkedHashMap<String, String>();

	static {
		CREATE_TABLES.put(TABLE_NAME_ACCOUNT, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, type TEXT, account TEXT, pwd TEXT)");
		CREATE_TABLES.put(TABLE_NAME_GAEA_ACCOUNT, ACCOUNT_COLUMNS);
		CREATE_TABLES.put(TABLE_NAME_GAEA_ACCOUNTTWICE, ACCOUNT_COLUMNS);
		CREATE_TABLES.put(TABLE_NAME_UNIONCONFIG, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, segment TEXT, channel TEXT, number1 TEXT, number2 TEXT, number3 TEXT)");
		CREATE_TABLES.put(TABLE_NAME_LOSTORDERS, "(_id INTEGER PRIMARY KEY AUTOINCREMENT, gaeaOrderId TEXT, productId TEXT, googleItemId TEXT, "
				+ "uid TEXT, product_id TEXT, v TEXT, sign TEXT, pay_ext TEXT, cid TEXT, server_id TEXT, orderId TEXT, item TEXT, "
				+ "package_name TEXT, pay_load TEXT, pay_currency TEXT, signdata TEXT)");
	}

	private static DalleRioDBHelper instance = null;

	private DalleRioDBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * synchronized so that two threads cannot build two helpers. The application context keeps the
	 * singleton from holding on to an activity.
	 */
	public static synchronized DalleRioDBHelper getInsatnce(Context context) {
		if (instance == null) {
			instance = new DalleRioDBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Map.Entry<String, String> table : CREATE_TABLES.entrySet()) {
			// IF NOT EXISTS lets onUpgrade rerun this over tables that already exist.
			db.execSQL("CREATE TABLE IF NOT EXISTS " + table.getKey() + " " + table.getValue());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A column added to CREATE_TABLES does not reach a table that already exists, because this
		// only creates what is missing.
		onCreate(db);
	}

	/**
	 * Whether the table exists; a known table that is missing is created.
	 */
	public boolean tableIsExist(String tableName) {
		// The result is the state before any creation. A known table that was missing returns
		// false although it exists afterwards; an unknown name creates nothing.
		boolean exist = tableIsExistNotCreateTable(tableName);
		if (!exist && CREATE_TABLES.containsKey(tableName)) {
			getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " " + CREATE_TABLES.get(tableName));
			DalleRioLogUtil.i(TAG, "created table " + tableName);
		}
		return exist;
	}

	public boolean tableIsExistNotCreateTable(String tableName) {
		// sqlite_master has one row per schema object; the table name is bound as an argument
		// rather than joined into the SQL.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?", new String[]{tableName});
		try {
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}

	private int count(String table, String where, String[] args) {
		// Shared by the isHave... checks; an empty cursor counts as 0.
		Cursor cursor = getReadableDatabase().query(table, new String[]{"count(*)"}, where, args, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	/* union config */

	/**
	 * True when there is NO row for this segment and channel (the caller then inserts one).
	 */
	public boolean isHaveColumn(String segment, String channel) {
		return count(TABLE_NAME_UNIONCONFIG, "segment = ? AND channel = ?", new String[]{segment, channel}) == 0;
	}

	/**
	 * The three values of the row for segment and channel, under "number1".."number3".
	 */
	@SuppressWarnings("rawtypes")
	public HashMap select_defaultunionConfig_allvalue(String segment, String channel) {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = getReadableDatabase().query(TABLE_NAME_UNIONCONFIG, new String[]{"number1", "number2", "number3"},
				"segment = ? AND channel = ?", new String[]{segment, channel}, null, null, null);
		try {
			// Only the first matching row is read. With no row the map is empty, so get("number1")
			// returns null.
			if (cursor.moveToFirst()) {
				map.put("number1", cursor.getString(0));
				map.put("number2", cursor.getString(1));
				map.put("number3", cursor.getString(2));
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	private ContentValues unionConfigValues(String number1, String number2, String number3) {
		ContentValues values = new ContentValues();
		values.put("number1", number1);
		values.put("number2", number2);
		values.put("number3", number3);
		return values;
	}

	public void insert_account_unionConfig(String segment, String channel, String number1, String number2, String number3) {
		ContentValues values = unionConfigValues(number1, number2, number3);
		values.put("segment", segment);
		values.put("channel", channel);
		// Nothing here checks for an existing pair. A second insert for the same segment and
		// channel adds a second row, and select_defaultunionConfig_allvalue then reads only the
		// first.
		getWritableDatabase().insert(TABLE_NAME_UNIONCONFIG, null, values);
	}

	public void updateData(String segment, String channel, String number1, String number2, String number3) {
		// Rewrites every row with this pair. When there is none, the update changes 0 rows and
		// inserts nothing.
		getWritableDatabase().update(TABLE_NAME_UNIONCONFIG, unionConfigValues(number1, number2, number3),
				"segment = ? AND channel = ?", new String[]{segment, channel});
	}

	/* accounts */

	private ContentValues accountValues(String type, String nick, String account, String pwd, String user_id, String account_type, String account_last_interface) {
		ContentValues values = new ContentValues();
		values.put("type", type);
		values.put("nick", nick);
		values.put("account", account);
		values.put("pwd", pwd);
		values.put("user_id", user_id);
		values.put("account_type", account_type);
		values.put("account_last_interface", account_last_interface);
		return values;
	}

	/**
	 * True when there is NO saved account with this user id (the caller then inserts one).
	 */
	public boolean isHaveGaeaColumn(String userId) {
		// Matches on user_id alone, the same key that updateGaeaData and
		// delete_gaeaaccount(String) use.
		return count(TABLE_NAME_GAEA_ACCOUNT, "user_id = ?", new String[]{userId}) == 0;
	}

	public void insert_gaeaaccount_pwd(String type, String nick, String account, String pwd, String user_id, String account_type, String account_last_interface) {
		getWritableDatabase().insert(TABLE_NAME_GAEA_ACCOUNT, null, accountValues(type, nick, account, pwd, user_id, account_type, account_last_interface));
	}

	public void updateGaeaData(String type, String nick, String account, String pwd, String user_id, String account_type, String account_last_interface) {
		// user_id is both the match key and one of the written values, so a row keeps the id it
		// was found by.
		getWritableDatabase().update(TABLE_NAME_GAEA_ACCOUNT, accountValues(type, nick, account, pwd, user_id, account_type, account_last_interface),
				"user_id = ?", new String[]{user_id});
	}

	public Cursor select_gaeaaccount() {
		return getReadableDatabase().query(TABLE_NAME_GAEA_ACCOUNT, null, null, null, null, null, null);
	}

	/**
	 * Returns the same full-table cursor as select_gaeaaccount.
	 */
	public Cursor select_gaeaaccount_Cursor() {
		return select_gaeaaccount();
	}

	public void delete_gaeaaccount() {
		// No where clause, so every saved account is removed; the overload below removes only one
		// user_id.
		getWritableDatabase().delete(TABLE_NAME_GAEA_ACCOUNT, null, null);
	}

	public void delete_gaeaaccount(String userId) {
		getWritableDatabase().delete(TABLE_NAME_GAEA_ACCOUNT, "user_id = ?", new String[]{userId});
	}

	/* last logged-in account */

	public Cursor select_gaeaaccountTwice() {
		return getReadableDatabase().query(TABLE_NAME_GAEA_ACCOUNTTWICE, null, null, null, null, null, null);
	}

	public Cursor select_gaeaaccountTwice_Cursor() {
		return select_gaeaaccountTwice();
	}

	public void insert_gaeaaccount_pwdTwice(String type, String nick, String account, String pwd, String user_id, String account_type, String account_last_interface) {
		// Earlier rows are not removed, so calling this twice leaves two rows in the table.
		getWritableDatabase().insert(TABLE_NAME_GAEA_ACCOUNTTWICE, null, accountValues(type, nick, account, pwd, user_id, account_type, account_last_interface));
	}

	/**
	 * The table holds the one last account, so its row is replaced.
	 */
	public void updateGaeaDataTwice(String type, String nick, String account, String pwd, String user_id, String account_type, String account_last_interface) {
		// With no where clause every row gets these values. On an empty table nothing is written,
		// so the first save needs insert_gaeaaccount_pwdTwice.
		getWritableDatabase().update(TABLE_NAME_GAEA_ACCOUNTTWICE, accountValues(type, nick, account, pwd, user_id, account_type, account_last_interface), null, null);
	}

	/**
	 * The last account as a map (the account column under "name"); empty when there is none.
	 */
	public HashMap<String, String> select_gaeaaccountTwiceNick() {
		HashMap<String, String> map = new HashMap<String, String>();
		Cursor cursor = select_gaeaaccountTwice();
		try {
			// With several rows, the last in cursor order wins. user_id is not copied into the
			// map.
			if (cursor.moveToLast()) {
				map.put("type", cursor.getString(cursor.getColumnIndex("type")));
				map.put("nick", cursor.getString(cursor.getColumnIndex("nick")));
				map.put("name", cursor.getString(cursor.getColumnIndex("account")));
				map.put("pwd", cursor.getString(cursor.getColumnIndex("pwd")));
				map.put("account_type", cursor.getString(cursor.getColumnIndex("account_type")));
				map.put("account_last_interface", cursor.getString(cursor.getColumnIndex("account_last_interface")));
			}
		} finally {
			cursor.close();
		}
		return map;
	}

	public void delete_gaeaaccountTwice() {
		getWritableDatabase().delete(TABLE_NAME_GAEA_ACCOUNTTWICE, null, null);
	}

	public void delete_gaeaaccountTwice(String userId) {
		getWritableDatabase().delete(TABLE_NAME_GAEA_ACCOUNTTWICE, "user_id = ?", new String[]{userId});
	}

	/* legacy auto-login account */

	public void delete_account() {
		// This class never inserts into the legacy table; it only reads and clears it.
		getWritableDatabase().delete(TABLE_NAME_ACCOUNT, null, null);
	}

	public Cursor select_account_Cursor() {
		return getReadableDatabase().query(TABLE_NAME_ACCOUNT, null, null, null, null, null, null);
	}

	/* lost orders */

	public void insert_lostOrder_data(String gaeaOrderId, String productId, String googleItemId) {
		// Only these three columns are set; the Bundle columns stay NULL in this row.
		ContentValues values = new ContentValues();
		values.put("gaeaOrderId", gaeaOrderId);
		values.put("productId", productId);
		values.put("googleItemId", googleItemId);
		getWritableDatabase().insert(TABLE_NAME_LOSTORDERS, null, values);
	}

	public void insert_lostOrder_data(Bundle parameters) {
		ContentValues values = new ContentValues();
		// Each key fills the column of the same name. A key missing from the Bundle yields null
		// and a NULL column.
		for (String key : LOSTORDER_BUNDLE_KEYS) {
			values.put(key, parameters.getString(key));
		}
		getWritableDatabase().insert(TABLE_NAME_LOSTORDERS, null, values);
	}

	public Cursor select_lostOrders_data() {
		return getReadableDatabase().query(TABLE_NAME_LOSTORDERS, null, null, null, null, null, null);
	}

	public Cursor select_lostOrdersbyPayload_data(String userId) {
		// Matches the uid column against userId, so it finds rows saved by the Bundle overload.
		return getReadableDatabase().query(TABLE_NAME_LOSTORDERS, null, "uid = ?", new String[]{userId}, null, null, null);
	}

	public void delete_lostOrderbypayload_data(String gaeaOrderId) {
		// Deletes every row with this gaeaOrderId. Rows saved by the Bundle overload have a NULL
		// gaeaOrderId, which "= ?" never matches, so this call leaves them in place.
		getWritableDatabase().delete(TABLE_NAME_LOSTORDERS, "gaeaOrderId = ?", new String[]{gaeaOrderId});
	}
}
