package com.telrevio.common;

import com.telrevio.dao.DaoFactory;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;

import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The application Robolectric starts for each test in place of ZeronerApplication. It drops the
 * process-wide singletons a former test left behind (they hold that test's context and database),
 * and gives every media source a length so that MediaPlayer.create(R.raw.song) works.
 */
public class TestZeronerApplication extends ZeronerApplication {

	@Override
	public void onCreate() {
		try {
			for (Class<?> type : new Class<?>[] { DaoFactory.class, DCSQLiteOpenHelper.class, UserConfig.class }) {
				java.lang.reflect.Field field = type.getDeclaredField("instance");
				field.setAccessible(true);
				if (field.get(null) instanceof DCSQLiteOpenHelper) {
					((DCSQLiteOpenHelper) field.get(null)).close();
				}
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		super.onCreate();
	}
}
