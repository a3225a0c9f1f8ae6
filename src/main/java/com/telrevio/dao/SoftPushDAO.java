/*
 * Stores and queries pushed-message records per user in the inherited tableName. Each method gets
 * a database from getDatabase, true for writes and false for the query, and keeps it in the db
 * field.
 */
package com.telrevio.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.moldel.PushSoft;

import java.sql.SQLException;

public class SoftPushDAO extends BaseDAO<PushSoft, String>{
	private SQLiteDatabase db;
	
	public SoftPushDAO(SQLiteOpenHelper sqliteOpenHelper) {
		super(sqliteOpenHelper);
	}

	
	public void  insertSoft(PushSoft pushSoft){
		try {
			db = getDatabase(true);
			try {
				try {
					ContentValues values = createContentValues(pushSoft, 0);
					db.insert(tableName, null, values);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns the UID column of the first row matching both uid and message as an int. A stored
	 * UID of "42" gives 42. The result is 0 when no row matches or the query fails.
	 */
	public int queryMessagePush(String uid,String message) {
		int foundUid=0;
		try {
			db = getDatabase(false);
			String[] columns = new String[] { "UID", "MESSAGE" };
			String selection = " UID=? AND MESSAGE=? ";
			String[] selectionargs = new String[] {uid, message };
			Cursor c = db.query(tableName, columns, selection,selectionargs, null, null, null );
			if (c != null && c.moveToFirst()) {
				foundUid = c.getInt(0);
			} 
			c.close();
		} catch (Exception e) {
			e.printStackTrace();
			foundUid = 0;
		}
		return foundUid;
	}

	
	public int deleteDatabyDate(String uid,int year,int month,int day){
		int deletedRows = 0;
		try {
			db = getDatabase(true);
			// Only rows in the same year and month with an earlier day are deleted: month 5, day
			// 10 removes days 1 to 9 of month 5, while rows from month 4 stay.
			String whereClause = "UID=? AND YEAR=? AND MONTH=? AND DAY< ?";
			String[] whereArgs = new String[] { uid,year+"",month+"",day+""};
			deletedRows = db.delete(tableName, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return deletedRows;
	}
}
