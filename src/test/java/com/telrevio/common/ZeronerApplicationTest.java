/*
 * Checks that starting the application sets its static instance to the running application, and
 * readies the font, the media player, the image loader and the screen manager.
 */
package com.telrevio.common;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZeronerApplicationTest {

	@Test
	public void startsWithFontSoundAndImageLoader() {
		assertSame(RuntimeEnvironment.getApplication(), ZeronerApplication.getInstance());
		assertNotNull(ZeronerApplication.unifont);
		assertNotNull(ZeronerApplication.mPlayer);
		assertTrue(ImageLoader.getInstance().isInited());
		assertNotNull(ZeronerApplication.getInstance().getScreenManager());
	}
}
