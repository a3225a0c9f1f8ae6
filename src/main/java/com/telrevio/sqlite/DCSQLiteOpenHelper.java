/*
 * Opens the app's single SQLite database and builds its tables from the entity classes.
 * createTable asks BaseDAO for each class's table name, fields and column types and issues one
 * CREATE TABLE. onCreate makes both the data and the base-data tables, while onUpgrade drops them
 * all and calls onCreate, so a version change deletes every stored row. The base-data methods are
 * public so those tables can be remade on their own.
 */
package com.telrevio.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.dao.BaseDAO;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.Day_0x23;
import com.telrevio.moldel.DownloadEntity;
import com.telrevio.moldel.DownloadScaleEntity;
import com.telrevio.moldel.DownloadSleepEntity;
import com.telrevio.moldel.ElectronicScaleUserInfoEntity;
import com.telrevio.moldel.HXFriendsApplyEntity;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.PushSoft;
import com.telrevio.moldel.SleepDuaEntity;
import com.telrevio.moldel.WeightEntity;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The app's database: one table per entity, laid out as BaseDAO reads it. The base-data tables
 * (scale users and alarms) are remade and filled by LoadingActivity on first launch.
 */
public class DCSQLiteOpenHelper extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "wolder.db";
	private static final int DATABASE_VERSION = 1;

	/**
	 * A class added here gets its table only in a new database file or after DATABASE_VERSION
	 * rises, because onCreate runs only in those cases.
	 */
	private static final Class<?>[] DATA_TABLES = { LocalSport.class, DownloadEntity.class,
			WeightEntity.class, DownloadScaleEntity.class, SleepDuaEntity.class,
			DownloadSleepEntity.class, Day_0x23.class, HXFriendsEntity.class,
			HXFriendsApplyEntity.class, PushSoft.class };
	private static final Class<?>[] BASE_DATA_TABLES = { ElectronicScaleUserInfoEntity.class,
			ClockEntity.class };

	private static DCSQLiteOpenHelper instance;

	public DCSQLiteOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * synchronized keeps two threads from making two helpers, and the application context keeps
	 * the singleton from holding an Activity.
	 */
	public static synchronized DCSQLiteOpenHelper getInstance(Context context) {
		if (instance == null) {
			instance = new DCSQLiteOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> entity : DATA_TABLES) {
			createTable(db, entity);
		}
		createBaseDataTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> entity : DATA_TABLES) {
			// Uses the same BaseDAO.tableName as createTable, so each drop hits the table that was
			// made.
			db.execSQL("DROP TABLE IF EXISTS " + BaseDAO.tableName(entity));
		}
		dropBaseDataTable(db);
		onCreate(db);
	}

	public void createBaseDataTable(SQLiteDatabase db) {
		for (Class<?> entity : BASE_DATA_TABLES) {
			createTable(db, entity);
		}
	}

	public void dropBaseDataTable(SQLiteDatabase db) {
		for (Class<?> entity : BASE_DATA_TABLES) {
			db.execSQL("DROP TABLE IF EXISTS " + BaseDAO.tableName(entity));
		}
	}

	private static void createTable(SQLiteDatabase db, Class<?> entity) {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
				.append(BaseDAO.tableName(entity)).append(" (");
		// Empty for the first column and a comma after it, so the list never starts with a comma.
		String sep = "";
		for (Field field : BaseDAO.columns(entity)) {
			// Locale.US keeps upper-casing the same on every device, so LocalSport's steps field
			// always becomes the column STEPS.
			sql.append(sep).append(field.getName().toUpperCase(Locale.US)).append(' ')
					.append(BaseDAO.columnType(field));
			sep = ", ";
		}
		db.execSQL(sql.append(')').toString());
	}
}
