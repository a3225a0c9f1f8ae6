/*
 * Exercises the storage layer against Robolectric's SQLite. It covers UserConfig persistence
 * across a simulated restart, DaoFactory's per-type caching, SoftPushDAO's lookups and date-based
 * deletion, and the table remake a first launch performs. reload models a new process and
 * firstLaunch a first start, and the last test reads back the rows firstLaunch writes.
 */
package com.telrevio.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.ElectronicScaleUserInfoEntity;
import com.telrevio.moldel.PushSoft;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class DataCoreTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** A fresh process: the next getInstance loads the stored config anew. */
	private UserConfig reload() throws Exception {
		// Nulling the static instance is what makes getInstance read the stored values again
		// instead of returning the object already in memory.
		Field field = UserConfig.class.getDeclaredField("instance");
		field.setAccessible(true);
		field.set(null, null);
		return UserConfig.getInstance(context);
	}

	@Test
	public void userConfigKeepsWhatSaveWrote() throws Exception {
		UserConfig config = UserConfig.getInstance(context);
		assertEquals("male", config.getGender());
		config.setUserName("a@b.c");
		config.setNewUID(42);
		config.setWeek(0x15);
		config.setGesture(false);
		config.save(context);
		// Changed after save and never saved, so the reload must not show it.
		config.setUserName("not saved");

		config = reload();
		assertEquals("a@b.c", config.getUserName());
		assertEquals(42, config.getNewUID());
		assertEquals(0x15, config.getWeek());
		assertEquals(false, config.isGesture());
		// The last four values are never set here, so these assertions pin down the stored
		// defaults.
		assertEquals("male", config.getGender());
		assertEquals(0xff, config.getRepeatWeek());
		assertEquals(37, config.getAppVision());
		assertEquals("60", config.getHeightIn());

		// After clear, the reloaded config has no user name, and week and gesture are back at 0xff
		// and true.
		config.clear(context);
		config = reload();
		assertNull(config.getUserName());
		assertEquals(0xff, config.getWeek());
		assertTrue(config.isGesture());
	}

	@Test
	public void factoryHandsOutOneDaoPerType() {
		DaoFactory factory = DaoFactory.getInstance(context);
		assertTrue(factory.getDAO(DaoFactory.CLOCK_DATA) instanceof ClockDAO);
		assertTrue(factory.getDAO(DaoFactory.SOFT_PUSH) instanceof SoftPushDAO);
		// Walks types 0 to 15. Types 11 to 14 must yield null; every other type must yield a
		// non-null DAO that is the same object on a second lookup through getInstance.
		for (int type = 0; type <= 15; type++) {
			if (type >= 11 && type <= 14) {
				assertNull(factory.getDAO(type));
			} else {
				assertNotNull(factory.getDAO(type));
				assertSame(factory.getDAO(type), DaoFactory.getInstance(context).getDAO(type));
			}
		}
	}

	private static PushSoft push(String uid, String message, int month, int day) {
		PushSoft p = new PushSoft();
		p.setUid(uid);
		p.setMessage(message);
		p.setYear(2026);
		p.setMonth(month);
		p.setDay(day);
		return p;
	}

	@Test
	public void softPushFindsAndDeletesByDate() {
		SoftPushDAO dao = (SoftPushDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.SOFT_PUSH);
		dao.insert(push("7", "hello", 5, 9));
		dao.insertSoft(push("7", "early", 5, 1));
		dao.insert(push("7", "today", 5, 10));
		dao.insert(push("7", "april", 4, 3));
		dao.insert(push("8", "other", 5, 2));
		// queryMessagePush answers with the uid as a number when uid and message both match, and 0
		// otherwise, including for a known message under another uid.
		assertEquals(7, dao.queryMessagePush("7", "hello"));
		assertEquals(0, dao.queryMessagePush("7", "unknown"));
		assertEquals(0, dao.queryMessagePush("8", "hello"));

		// Of uid 7's four rows, those at month 5 days 9 and 1 are removed, so 2. Month 5 day 10,
		// month 4 and uid 8 all stay, so deletion covers that uid, that month and days before the
		// given one.
		assertEquals(2, dao.deleteDatabyDate("7", 2026, 5, 10));
		assertEquals(0, dao.queryMessagePush("7", "hello"));
		assertEquals(0, dao.queryMessagePush("7", "early"));
		assertEquals(7, dao.queryMessagePush("7", "today"));
		assertEquals(7, dao.queryMessagePush("7", "april"));
		assertEquals(8, dao.queryMessagePush("8", "other"));
	}

	/** What LoadingActivity does on a first launch. */
	private void firstLaunch() {
		DCSQLiteOpenHelper helper = new DCSQLiteOpenHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();
		// Dropping and recreating the base tables wipes whatever an earlier launch wrote before
		// the default rows go in.
		helper.dropBaseDataTable(db);
		helper.createBaseDataTable(db);
		WeightUserDAO weightUserDAO = (WeightUserDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.WEIGHT_USER_DATA);
		for (int i = 0; i < 10; i++) {
			weightUserDAO.insert(new ElectronicScaleUserInfoEntity(i, 1));
		}
		ClockDAO clockDAO = (ClockDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.CLOCK_DATA);
		for (int i = 1; i < 7; i++) {
			clockDAO.insert(new ClockEntity(i, 1));
		}
	}

	@Test
	public void baseDataRowsReadBackAfterRemake() {
		firstLaunch();
		ClockDAO clockDAO = (ClockDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.CLOCK_DATA);
		// Clock 2 is switched off so that the second firstLaunch can be shown to reset it to the
		// default flag 1.
		clockDAO.updateClockopenFlag(2, new ClockEntity(0));
		assertEquals(0, clockDAO.query(2L).getClockOpenFlag());
		firstLaunch();

		for (long id = 1; id <= 6; id++) {
			assertEquals(id, clockDAO.query(id).getClockId());
			assertEquals(1, clockDAO.query(id).getClockOpenFlag());
		}
		assertNull(clockDAO.query(7L));
		// Null arguments query the whole table: six clocks and ten scale users, not doubled by the
		// second launch.
		assertEquals(6, clockDAO.query(null, null, null, null, null, null, null).size());
		WeightUserDAO weightUserDAO = (WeightUserDAO) DaoFactory.getInstance(context).getDAO(DaoFactory.WEIGHT_USER_DATA);
		assertEquals(10, weightUserDAO.query(null, null, null, null, null, "USERID", null).size());
		// queryByField finds user 9, and its type is the 1 it was inserted with.
		assertEquals(9, weightUserDAO.queryByField("USERID", 9, null).get(0).getUserId());
		assertEquals(1, weightUserDAO.queryByField("USERID", 9, null).get(0).getType());
	}
}
