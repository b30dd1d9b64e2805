package com.galrebex.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrebex.common.Common;
import com.galrebex.huipai.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * image config
 * 
 */
public final class Image {

	/** image path key */
	public static final String PATH = "path";
	/** image url key */
	public static final String URL = "url";
	/** image name key */
	public static final String NAME = "name";
	/** image search time key */
	public static final String SEARCH_TIME = "searchtime";
	/** image create time key */
	public static final String CREATE_TIME = "createtime";
	/** image owner key */
	public static final String OWNER = "owner";
	/**
	 * default image for searching
	 */
	public static final int DEFAULT_IMAGE_ID = R.drawable.default_img;
	/** image table name */
	public static String IMG_TABLE = "image";

	/**
	 * get all images of the current user
	 * 
	 * @return list of images, empty when there are no images in the table
	 * */
	static public List<HashMap<String, String>> getAllImages() {
		// Images are scoped to the name returned by User.getUsername().
		String owner = User.getUsername();
		List<HashMap<String, String>> list = null;
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READONLY);
			String columns[] = { PATH, NAME, CREATE_TIME, URL };
			String selection = "owner=?";
			String selectionArgs[] = { String.valueOf(owner) };
			// Sorting the text column works because zipImage writes "yyyy-MM-dd HH:mm:ss", whose
			// text order matches time order.
			String orderby = String.format("%1$s desc", CREATE_TIME);
			c = db.query(IMG_TABLE, columns, selection, selectionArgs, null, null,
					orderby);
			// The list is empty when the owner has no rows, and null only if opening or querying
			// failed first.
			list = new ArrayList<HashMap<String, String>>();
			if (c.moveToFirst()) {
				do {
					HashMap<String, String> map = new HashMap<String, String>();
					map.put(PATH, c.getString(0));
					map.put(NAME, c.getString(1));
					map.put(CREATE_TIME, c.getString(2));
					map.put(URL, c.getString(3));
					list.add(map);
				} while (c.moveToNext());
			}
		} catch (Exception e) {

		} finally {
			if (c != null)
				c.close();
			if (db != null)
				db.close();
		}
		return list;
	}

	static public boolean insert(ContentValues values) {
		boolean flag = false;
		SQLiteDatabase db = null;
		// The owner is added into the caller's ContentValues, so the passed object is changed.
		values.put(OWNER, User.getUsername());
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			flag = db.insert(IMG_TABLE, null, values) != -1;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;

	}

	/**
	 * insert a new image infomation into table
	 * 
	 * @param path
	 *            the absolute path of the image was captured
	 * @param name
	 *            the name of the image
	 * @param createTime
	 *            the time when the image was created
	 * @param uploadUrl
	 *            the url the image was uploaded to, [can be null]
	 * @return boolean, TRUE means insert successfully, otherwise it fails
	 */
	static public boolean insert(String path, String name, String createTime,
			String uploadUrl) {
		boolean flag = false;
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(PATH, path);
		values.put(NAME, name);
		values.put(CREATE_TIME, createTime);
		// A null uploadUrl is stored as SQL NULL.
		values.put(URL, uploadUrl);
		values.put(OWNER, User.getUsername());
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			flag = db.insert(IMG_TABLE, null, values) != -1;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	static public boolean update(String path, ContentValues values) {
		boolean flag = false;
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			String whereClause = "path=?";
			String whereArgs[] = { String.valueOf(path) };
			// Rows are matched by path alone, so rows of any owner with this path change.
			db.update(IMG_TABLE, values, whereClause, whereArgs);
			flag = true;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	/**
	 * 
	 * @param path
	 *            Where the image was stored, its the unique flag
	 * @param name
	 * @param uploadUrl
	 * @return [true/false]
	 */
	static public boolean update(String path, String name, String uploadUrl) {
		boolean flag = false;
		SQLiteDatabase db = null;
		ContentValues values = new ContentValues();
		values.put(PATH, path);
		values.put(NAME, name);
		// Owner and create time keep their stored values.
		values.put(URL, uploadUrl);
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			String whereClause = "path=?";
			String whereArgs[] = { String.valueOf(path) };
			db.update(IMG_TABLE, values, whereClause, whereArgs);
			flag = true;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

	/**
	 * delete image from the table with image path
	 * 
	 * @param path
	 *            Where the image was stored, its the unique flag
	 * @return [true/false]
	 */
	static public boolean delete(String path) {
		SQLiteDatabase db = null;
		boolean flag = false;
		try {
			db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null,
					SQLiteDatabase.OPEN_READWRITE);
			// The row is deleted first, then the file. The result is true even when the file was
			// already gone or could not be deleted.
			db.delete(IMG_TABLE, "path=?", new String[] { String.valueOf(path) });
			File file = new File(path);
			if (file != null && file.exists()) {
				file.delete();
			}
			flag = true;
		} catch (Exception e) {
		} finally {
			if (db != null)
				db.close();
		}
		return flag;
	}

}
