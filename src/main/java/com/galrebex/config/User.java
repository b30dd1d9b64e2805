/*
 * Keeps the saved login record from the user table of the config database and caches it in a
 * static map. Readers go through getCurrentUser, which loads the first row on first use, and the
 * username and flag getters then read from that cache. sync writes the username, password and
 * flags, then drops and reloads the cache so later reads see the stored values.
 */
package com.galrebex.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrebex.common.Common;

import java.util.HashMap;

public final class User {
    
    // table name of user table in config sqlite
    private static final String USER_TABLE = "user";
    
    // fields of user table
    public static final String USERNAME = "username";
    public static final String PASSWORD = "password";
    public static final String ISREMEMBERED = "isremembered";
    public static final String AUTOLOGIN = "autologin";
    
    // the current user
    private static HashMap<String, Object> currentUser = null;
    
    /**
     * Returns the cached map when present; otherwise reads the first row of the table through
     * getUser(null).
     */
    public static HashMap<String, Object> getCurrentUser() {
        
        return (currentUser != null) ? currentUser : getUser(null);
    }
    
    /**
     * getCurrentUser is called for its side effect of filling the static field, and its return
     * value is ignored.
     */
    public static String getUsername() {
        
        if(currentUser == null)
            getCurrentUser();
        
        return (currentUser == null) ? null : (String)currentUser.get(USERNAME);
    }
    
    public static boolean isRemembered() {
        
        if(currentUser == null)
            getCurrentUser();
        
        // The flag was stored from the cursor as an Integer, so toString then parseInt compares it
        // with 1; any other value, such as 0, gives false.
        return (currentUser == null) ? false : (Integer.parseInt(currentUser.get(ISREMEMBERED).toString()) == 1);
    }
    
    public static boolean isAutoLogin() {
        
        if(currentUser == null)
            getCurrentUser();
        
        // Unlike isRemembered, a missing autologin entry is also treated as false.
        return (currentUser == null || currentUser.get(AUTOLOGIN) == null ) ? false : (Integer.parseInt(currentUser.get(AUTOLOGIN).toString()) == 1);
    }
    
    /**
     * With a null username the first row of the table is taken, otherwise the first row with that
     * username. A found row replaces the cache; when none is found or an exception is thrown, the
     * earlier cached value, possibly null, is returned.
     */
    public static HashMap<String, Object> getUser(String username) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null, SQLiteDatabase.OPEN_READONLY);
            if(username == null) {
                cursor = db.query(USER_TABLE, new String[]{USERNAME, PASSWORD, ISREMEMBERED, AUTOLOGIN}, null, null, null, null, null);
            } else {
                cursor = db.query(USER_TABLE, new String[]{USERNAME, PASSWORD, ISREMEMBERED, AUTOLOGIN}, USERNAME + " = ?", new String[]{username}, null, null, null);
            }
            
            if (cursor.moveToFirst()) {
                currentUser = new HashMap<String, Object>();
                currentUser.put(USERNAME, cursor.getString(0));
                currentUser.put(PASSWORD, cursor.getString(1));
                currentUser.put(ISREMEMBERED, cursor.getInt(2));
                currentUser.put(AUTOLOGIN, cursor.getInt(3));
            }
        } catch (Exception e) {
        
        } finally {
        
            if(cursor != null)
                cursor.close();
            if(db != null)
                db.close();
        }
        
        return currentUser;
    }
    
    /**
     * A null password, isrem or autoLogin is left out of the values, so an update keeps the stored
     * value, while username is always written. Returns false only when an exception is thrown.
     */
    public static boolean sync(String username, String password, Integer isrem, Integer autoLogin) {
        boolean ret = true;
        SQLiteDatabase db = null;
        try {
            db = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues values = new ContentValues();
            values.put(USERNAME, username);
            if(password != null)
                values.put(PASSWORD, password);
            if(isrem != null)
                values.put(ISREMEMBERED, isrem);
            if(autoLogin != null)
                values.put(AUTOLOGIN, autoLogin);
            // The stored user is loaded first, so a row that exists is updated, not inserted again.
            // The update has no where clause, so it applies to every row.
            if(getCurrentUser() == null) {
                db.insert(USER_TABLE, null, values);
            } else {
                db.update(USER_TABLE, values, null, null);
            }
            // Clearing the cache first makes getCurrentUser read the row just written instead of
            // returning the old map.
            currentUser = null;
            getCurrentUser();
        }catch (Exception e) {
            ret = false;
        } finally {
            
            if(db != null)
                db.close();
        }
        return ret;
    }
}
