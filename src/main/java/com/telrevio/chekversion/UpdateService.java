/*
 * Each start runs one download on its own thread and stops the service when it ends. The address
 * is read from UserConfig when the start arrives, and the same notification id is reused, so
 * progress, success and failure replace one another in a single notification.
 */
package com.telrevio.chekversion;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.telrevio.moldel.UserConfig;
import com.telrevio.wolder.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the new app version named by UserConfig's update url into FileManager's folder as
 * "<app_name>.apk", showing the progress in a notification titled with the app_name extra. A
 * failed download is told in the same notification.
 */
public class UpdateService extends Service {

	private static final String CHANNEL_ID = "update";
	private static final int NOTIFICATION_ID = 0x5501;

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// A null intent or a missing extra falls back to the app_name string resource.
		final String appName = intent == null ? null : intent.getStringExtra("app_name");
		final String url = UserConfig.getInstance(this).getUrl();
		new Thread() {
			@Override
			public void run() {
				download(appName == null ? getString(R.string.app_name) : appName, url);
				// stopSelf(startId) stops the service only if no later start has arrived, so an
				// overlapping download keeps it alive.
				stopSelf(startId);
			}
		}.start();
		return START_NOT_STICKY;
	}

	private void download(String appName, String url) {
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// From Android O on, a notification needs a channel; low importance keeps the progress
		// updates silent.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
					NotificationManager.IMPORTANCE_LOW));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setContentTitle(appName).setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentText(getString(R.string.activity_update_loading)).setProgress(100, 0, false)
				.setOngoing(true);
		manager.notify(NOTIFICATION_ID, builder.build());
		File apk = new File(FileManager.getDelPath(), appName + ".apk");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length. The bar then stays at 0
			// until the download ends.
			long total = conn.getContentLength();
			long done = 0;
			int shown = 0;
			try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(apk)) {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					done += n;
					// For example, with total 2,000,000 and done 1,000,000, percent is 50. The
					// notification is posted only when the percent changes, so a download posts at
					// most about 100 updates.
					int percent = total > 0 ? (int) (done * 100 / total) : 0;
					if (percent != shown) {
						shown = percent;
						builder.setProgress(100, percent, false).setContentText(percent + "%");
						manager.notify(NOTIFICATION_ID, builder.build());
					}
				}
			} finally {
				conn.disconnect();
			}
			builder.setSmallIcon(android.R.drawable.stat_sys_download_done)
					.setContentText(getString(R.string.activity_update_over));
		} catch (Exception e) {
			// Any failure, including a bad or missing address or a non-200 answer, removes the
			// partly written file.
			apk.delete();
			builder.setSmallIcon(android.R.drawable.stat_notify_error)
					.setContentText(getString(R.string.update_download_fail));
		}
		// Removing the bar and clearing ongoing lets the user swipe away the final message.
		manager.notify(NOTIFICATION_ID, builder.setProgress(0, 0, false).setOngoing(false).build());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
