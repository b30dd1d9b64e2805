/*
 * Stores and reads user messages in the message table of the config database at Common.CONFIG_DB.
 * Each method opens its own connection and closes it in a finally block, so no database handle is
 * shared between calls. New rows are always written unread, getLastestMessage returns only unread
 * rows, and setRead flips the flag by title, so a message read out can be marked read again by
 * passing back its TITLE value.
 */
package com.galrebex.config;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galrebex.common.Common;

import java.util.HashMap;
import java.util.List;

public class Message {
        //message table的字段列表
        public static final String TITLE = "title";
        public static final String CONTENT = "content";
        public static final String URL = "url";
        public static final String PUBLISH_TIME = "publish_time";
        public static final String IS_READ = "is_read";
       
        /**
         * Values stored in the is_read column: 0 for unread and 1 for read.
         */
        public static final int FALSE = 0;
        public static final int TRUE = 1;
       
        //message table的table name
        private static final String MESSAGE_TABLE = "message"; 
       
        /**
         * Returns the newest unread message as a map keyed by TITLE, CONTENT, URL and
         * PUBLISH_TIME, or null when no row is unread or any exception occurs.
         */
        public static HashMap<String, String> getLastestMessage() {
                //返回最新的未读消息。
                HashMap<String, String> message = null;
                SQLiteDatabase dbLiteDatabase = null;
                Cursor cursor = null;
               
                try{
                    dbLiteDatabase = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null, SQLiteDatabase.OPEN_READONLY);
                    // The where clause is built by formatting is_read=0 into the string, and
                    // publish_time desc puts the newest row first, so only the first row is read.
                    cursor = dbLiteDatabase.query(
                                                          MESSAGE_TABLE, 
                                                          new String[] {TITLE, CONTENT, URL, PUBLISH_TIME},
                                                          String.format("%s=%d", IS_READ, Message.FALSE),
                                                          null, 
                                                          null, 
                                                          null, 
                                                          "publish_time desc");                      
                    if(cursor.moveToFirst()) {
                        message = new HashMap<String, String>();
                        // Column indexes 0 to 3 follow the order of the projection array in the
                        // query.
                        message.put(TITLE, cursor.getString(0));
                        message.put(CONTENT, cursor.getString(1));
                        message.put(URL, cursor.getString(2));
                        message.put(PUBLISH_TIME, cursor.getString(3));                                                                 
                    }
                    
                } catch (Exception e) {
                    
                }finally{
                    // The cursor is closed before the database it came from.
                    if(cursor != null) {
                        cursor.close();
                    }
                    if(dbLiteDatabase != null) {
                        dbLiteDatabase.close();
                    }        
                }
                return message;
        }
       
        /**
         * Inserts one row with is_read forced to FALSE; it returns false only when opening or
         * inserting throws an exception.
         */
        public static boolean insert(String mTitle, String mContent, String mUrl, String mPublish_Time) {
                //插入一条未读信息
                boolean ret = true;
                SQLiteDatabase dbLiteDatabase = null;
                ContentValues contentValues = new ContentValues();
                contentValues.put(TITLE, mTitle);
                contentValues.put(CONTENT, mContent);
                contentValues.put(URL, mUrl);
                contentValues.put(PUBLISH_TIME, mPublish_Time);
                contentValues.put(IS_READ, Message.FALSE);
               
                try{
                    dbLiteDatabase = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null, SQLiteDatabase.OPEN_READWRITE);
                    dbLiteDatabase.insert(MESSAGE_TABLE, null, contentValues);
                    
                } catch (Exception e) {
                    ret = false;
                } finally{
                    
                    if(dbLiteDatabase != null) {
                        dbLiteDatabase.close();
                    }        
                }       
                return ret;
        }
        /**
         * Delegates to the four-argument insert; title, content and url are read under their
         * column-name keys, but the publish time is read from the key "time".
         */
        public static boolean insert(HashMap<String, String> message) {
        	// 插入一条信息
        	return Message.insert(message.get(TITLE), message.get(CONTENT), message.get(URL), message.get("time"));
        }
        /**
         * Each insert opens and closes its own connection and its boolean result is discarded, so
         * one failed message does not stop the rest.
         */
        public static void insert(List<HashMap<String, String>> messages) {
        	// 插入多条信息，没有使用事务，逐条插入。
        	for(HashMap<String, String> message : messages) {
        		Message.insert(message);
        	}
        }
       
        /**
         * Every row whose title equals mTitle is marked read, so messages sharing a title are all
         * marked, and no matching row still returns true. A null title becomes the text "null"
         * through String.valueOf.
         */
        public static boolean setRead(String mTitle) {
                //根据message的标题将其标记为已读
                boolean ret = true;
                SQLiteDatabase dbLiteDatabase = null;
                ContentValues contentValues = new ContentValues();
                contentValues.put(IS_READ, Message.TRUE);
               
                try{
                    dbLiteDatabase = SQLiteDatabase.openDatabase(Common.CONFIG_DB, null, SQLiteDatabase.OPEN_READWRITE);
                    dbLiteDatabase.update(MESSAGE_TABLE, contentValues, "title=?", new String[]{String.valueOf(mTitle)});
                    
                } catch (Exception e) {
                    ret = false;
                } finally{
                    
                    if(dbLiteDatabase != null) {
                        dbLiteDatabase.close();
                    }        
                }
                return ret;
        }
}
