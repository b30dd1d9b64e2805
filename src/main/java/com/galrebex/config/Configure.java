package com.galrebex.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrebex.common.Common;

import java.util.HashMap;

/**
 * Every method opens and closes its own connection to Common.CONFIG_DB per call. Failure is
 * reported only as null or false, and the exception is dropped.
 */
public final class Configure {

	/**
	 * 客户端版本号
	 */
	public final static String VERSION = "2.4";
	/**
	 * sessionId保存的key值
	 */
	public static final String SESSID = "sessid";
	/**
	 * 灰拍配置表名
	 */
	private static final String CONFIG_TABLE = "config";
	/**
	 * 图片保存目录的键
	 */
	public static final String IMG_DIR = "img_dir";
	/**
	 * 灰拍操作位置
	 */
	public static final String LOCAL = "local";
	/**
	 * 节约模式
	 */
	public static final String SAVE = "save";
	/**
	 * 开
	 */
	public static final String TRUE = "1";
	/**
	 * 关
	 */
	public static final String FALSE = "0";
	/**
	 * 忽略弹出提示键
	 */
	public static final String IGNORE_POP_DIALOG = "ignore_pop_dialog";
	public static final String SYSTEM_ADDR = "systemAddr";
	/**
	 * 客户端标识码
	 */
	public static final String CLIENT_ID = "client_id";
	public static final String PRO_CH = "020100";

	/**
	 * check whether the local version is not older than newversion
	 * 
	 * @param newversion
	 * @return false when newversion is greater than now version,
	 *         otherwise true
	 */
	static public boolean isVersion(String newversion) {
		boolean minversion = true;
		String netVersion[] = newversion.split("\\.");
		String nowVersion[] = VERSION.split("\\.");
		// Dot-separated parts are compared as numbers; a non-numeric part throws
		// NumberFormatException. With VERSION "2.4": "2.10" gives false (10 > 4), "2.3" gives
		// true, "2.4.1" gives false because it is longer with equal leading parts, and "2" gives
		// true.
		if (!newversion.equals(VERSION)) {
			int iminversion = (netVersion.length >= nowVersion.length) ? nowVersion.length
					: netVersion.length;
			for (int i = 0; i < iminversion; i++) {
				int iNetVersion = Integer.valueOf(netVersion[i]);
				int iNowVersion = Integer.valueOf(nowVersion[i]);
				if (iNetVersion > iNowVersion) {
					return false;
				} else if (iNetVersion < iNowVersion) {
					return true;
				}
			}
			if (netVersion.length > nowVersion.length && minversion)
				minversion = false;
		}
		return minversion;
	}

	/**
	 * get data by key
	 * 
	 * @param key
	 * @return String
	 */
	static public String get(String key) {
		String ls = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READONLY);
			String columns[] = { "value" };
			String selection = "key=?";
			String selectionArgs[] = { String.valueOf(key) };
			// Keys are not unique. When a key was inserted more than once, the row with the
			// highest id wins.
			String orderBy = "id desc";
			c = db.query(Configure.CONFIG_TABLE, columns, selection, selectionArgs,
					null, null, orderBy);
			if (c.moveToFirst()) {
				ls = c.getString(0);
			}
		} catch (Exception e) {

		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return ls;
	}

	/**
	 * get picture dir
	 * 
	 * @return String picture dir
	 */
	static public String getImgDir() {
		return get(Configure.IMG_DIR);
	}

	/**
	 * get config url
	 * 
	 * @return String config url
	 */
	static public String getConfigUrl() {
		return get("configUrl");
	}
	
	/**
	 * get second config url
	 */
	static public String getSecondConfigUrl() {
		return get("configUrl2");
	}

	/**
	 * 是否为节约模式
	 */
	static public boolean isSaveMode() {
		boolean isSaveMode = false;
		String save = get(Configure.SAVE);
		// Only the exact value Configure.TRUE turns save mode on; a missing key means off.
		if (save != null)
			isSaveMode = save.equals(Configure.TRUE);
		return isSaveMode;
	}

	/**
	 * 获取服务端sessionId
	 */
	static public String getSessionId() {
		return get(SESSID);
	}

	/**
	 * get local configure
	 * 
	 * @return String local
	 */
	static public String getLocal() {
		return get(Configure.LOCAL);
	}

	static public boolean insert(ContentValues values) {
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			// A new row is added even when the key already exists; true means only that no
			// exception was thrown.
			db.insert(Configure.CONFIG_TABLE, null, values);
			flag = true;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	/**
	 * insert a key/value record into the config table
	 * 
	 * @param key
	 * @param value
	 */
	static public boolean insert(String key, String value) {
		SQLiteDatabase db = null;
		boolean flag = false;
		ContentValues values = new ContentValues();
		values.put("key", key);
		values.put("value", value);
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			db.insert(Configure.CONFIG_TABLE, null, values);
			flag = true;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	/**
	 * update config of key in Configure DB
	 * 
	 * @param key
	 * @param values
	 */
	static public boolean update(String key, ContentValues values) {
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			String whereClause = "key=?";
			String whereArgs[] = { key };
			// Every row that has this key is rewritten.
			db.update(Configure.CONFIG_TABLE, values, whereClause, whereArgs);
			flag = true;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	/**
	 * update config of key in Configure DB
	 * 
	 * @param key
	 * @param value
	 */
	static public boolean update(String key, String value) {
		SQLiteDatabase db = null;
		boolean flag = false;
		ContentValues initialValues = new ContentValues();
		initialValues.put("value", value);
		String whereClause = "key=?";
		String whereArgs[] = { String.valueOf(key) };
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			db.update(Configure.CONFIG_TABLE, initialValues, whereClause, whereArgs);
			flag = true;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	/**
	 * if the key does not exsit in the table, it will insert the key/value
	 * record, otherwise it will update config of key in Configure DB
	 * 
	 * @param key
	 * @param value
	 */
	static public boolean insertOrUpdate(String key, String value) {
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READONLY);
			// The choice between update and insert follows whether get() found a value; get() and
			// both helpers open their own connections.
			String ls = get(key);
			if (ls != null) {
				flag = update(key, value);
			} else {
				flag = insert(key, value);
			}
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	/**
	 * get all configure from Configure DB
	 * 
	 * @return HashMap<String, String> configure
	 */
	static public HashMap<String, String> getAllConfigs() {
		HashMap<String, String> configs = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READONLY);
			String columns[] = { "key", "value" };
			c = db.query(Configure.CONFIG_TABLE, columns, null, null, null,
					null, null);
			// Returns null rather than an empty map when the table has no rows. No ordering is
			// given, so which value a duplicate key keeps is not fixed here.
			if (c.moveToFirst()) {
				configs = new HashMap<String, String>();
				do {
					configs.put(c.getString(0), c.getString(1));
				} while (c.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return configs;
	}
}
