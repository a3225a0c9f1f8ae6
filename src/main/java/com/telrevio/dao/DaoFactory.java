/*
 * A process-wide cache of data access objects. getInstance hands out one factory, and getDAO maps
 * an integer type constant to a DAO built on the shared SQLiteOpenHelper. Each DAO is created on
 * its first request and reused afterwards. Callers receive a wildcard-typed IBaseDAO and must cast
 * it to the concrete DAO.
 */
package com.telrevio.dao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

import com.telrevio.sqlite.DCSQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 简单的工厂方法
 */
@SuppressLint("UseSparseArrays")
public final class DaoFactory {

	private SQLiteOpenHelper sqliteOpenHelper;
	private Map<Integer, IBaseDAO<?, ?>> daoMap; // 管理的数据模型
	private Context context;
	private static DaoFactory instance;

	public static final int LOCAL_SPORT_DATA = 0;
	public static final int DOWNLOAD_SPORT_DATA = 1;
	public static final int WEIGHT_DATA = 2;
	public static final int WEIGHT_USER_DATA = 3;
	public static final int WEIGHT_DOWNLOAD_DATA = 4;
	public static final int CLOCK_DATA = 5;
	public static final int SLEEP_DURATION_DATA = 6;
	public static final int SLEEP_DOWNLOAD_DATA = 7;
	public static final int DIALOY_SPORT_DATA = 8;
	public static final int HX_FRIENDS_LIST_DATA = 9;
	public static final int HX_APPLY_FRIENDS = 10;
	public static final int SOFT_PUSH=15;

	private DaoFactory(Context context) {
		this.context = context;
		this.daoMap = new HashMap<Integer, IBaseDAO<?, ?>>();
		sqliteOpenHelper = DCSQLiteOpenHelper.getInstance(context);
	}

	/**
	 * Synchronized so only one factory is created; the context from the first call is kept and the
	 * contexts of later calls are ignored.
	 */
	public static synchronized DaoFactory getInstance(Context context) {
		if (instance == null)
			instance = new DaoFactory(context);
		return instance;
	}

	/**
	 * Looks up the type constant first; on a cache hit it returns the existing DAO without
	 * touching the helper.
	 */
	public IBaseDAO<?, ?> getDAO(int type) {
		IBaseDAO<?, ?> object = daoMap.get(type);
		if (object == null) {
			// On each cache miss the helper is fetched again before the DAO is built.
			sqliteOpenHelper = DCSQLiteOpenHelper.getInstance(context);
			switch (type) {
			case LOCAL_SPORT_DATA:
				object = new LocalSportDAO(sqliteOpenHelper);
				break;
			case DOWNLOAD_SPORT_DATA:
				object = new DownloadSportDAO(sqliteOpenHelper);
				break;
			case WEIGHT_DATA:
				object = new WeightDAO(sqliteOpenHelper);
				break;
			case WEIGHT_USER_DATA:
				object = new WeightUserDAO(sqliteOpenHelper);
				break;
			case WEIGHT_DOWNLOAD_DATA:
				object = new DownloadScaleDAO(sqliteOpenHelper);
				break;
			case CLOCK_DATA:
				object = new ClockDAO(sqliteOpenHelper);
				break;
			case SLEEP_DURATION_DATA:
				object = new SleepDuaDAO(sqliteOpenHelper);
				break;
			case SLEEP_DOWNLOAD_DATA:
				object = new DownloadSleepDataDAO(sqliteOpenHelper);
				break;
			case DIALOY_SPORT_DATA:
				object = new DialySportDAO(sqliteOpenHelper);
				break;
			case HX_FRIENDS_LIST_DATA:
				object = new HxFriendsDAO(sqliteOpenHelper);
				break;
			case HX_APPLY_FRIENDS:
				object = new HxFriendsApplyDAO(sqliteOpenHelper);
				break;
			case SOFT_PUSH:
				object = new SoftPushDAO(sqliteOpenHelper);
				break;
			// Unknown types leave object null, including the unused values 11 to 14 below
			// SOFT_PUSH. Null is returned and not cached, so each such call runs the switch again.
			default:
				break;
			}
			if (object != null) {
				daoMap.put(type, object);
			}
		}
		return object;
	}
}
