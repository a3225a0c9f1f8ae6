package com.telrevio.chekversion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.telrevio.moldel.UserConfig;
import com.telrevio.stubs.cloud.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	private final CloudServer server = CloudServer.start();
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void stop() {
		server.stop();
	}

	/** Starts UpdateService as UpdateActivity does for the url; returns its notification's last text. */
	private String download(String url) throws Exception {
		UserConfig.getInstance(app).setUrl(url);
		Intent intent = new Intent(app, UpdateService.class).putExtra("app_name", "Wolder");
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		for (int i = 0; i < 500; i++) {
			Thread.sleep(10);
			Notification n = shadowOf(manager).getAllNotifications().isEmpty() ? null
					: shadowOf(manager).getAllNotifications().get(0);
			if (n != null && (n.flags & Notification.FLAG_ONGOING_EVENT) == 0) {
				return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
			}
		}
		return null;
	}

	@Test
	public void apkIsDownloadedIntoTheAppsFiles() throws Exception {
		server.setAppVersion(40, "news");
		String url = server.getBaseUrl() + "files/app/wolder-40.apk";
		assertEquals("Download finished", download(url));
		byte[] served;
		try (InputStream in = new URL(url).openStream()) {
			served = in.readAllBytes();
		}
		assertArrayEquals(served, Files.readAllBytes(new File(app.getFilesDir(), "Wolder.apk").toPath()));
	}

	@Test
	public void failedDownloadIsTold() throws Exception {
		assertEquals("Download failed", download(server.getBaseUrl() + "files/app/none.apk"));
		assertFalse(new File(app.getFilesDir(), "Wolder.apk").exists());
	}
}
