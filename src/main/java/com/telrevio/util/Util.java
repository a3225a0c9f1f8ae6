/*
 * Static helpers used across the app: a picture to Base64 text and back, the network check that
 * post() makes before every cloud call, ASCII decoding, an e-mail check, dp to pixel conversion,
 * the app's version from the package manager, and whether another app is in front.
 */
package com.telrevio.util;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telrevio.common.ZeronerApplication;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.regex.Pattern;

public class Util {

	/** A picture as Base64 PNG text, as the profile keeps and uploads it. */
	public static String bitmaptoString(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PNG ignores the quality value and loses nothing, so stringtoBitmap gets back the same
		// pixels.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encode(out.toByteArray());
	}

	/** The picture of Base64 text made by bitmaptoString, or null. */
	public static Bitmap stringtoBitmap(String string) {
		try {
			// DEFAULT decoding also reads the NO_WRAP text that bitmaptoString makes. Bad Base64
			// or a null string throws inside the try, so the result is null; bytes that are not a
			// picture make decodeByteArray return null.
			byte[] bytes = android.util.Base64.decode(string, android.util.Base64.DEFAULT);
			return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		} catch (Exception e) {
			return null;
		}
	}

	/** The application's own network check (a connection being set up counts). */
	public static boolean isNetworkConnected(Context context) {
		// Casts the application context, so the application class must be ZeronerApplication.
		return ((ZeronerApplication) context.getApplicationContext()).isNetworkConnected();
	}

	/** ASCII bytes as text; zero bytes are padding and are left out. */
	public static String ascii2String(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			if (b != 0) {
				// & 0x7f drops the top bit, so a byte above 127 becomes the character 128 below
				// it: 0xC1 gives 'A'.
				sb.append((char) (b & 0x7f));
			}
		}
		return sb.toString();
	}

	public static boolean isEmail(String email) {
		return Pattern.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)*\\.[A-Za-z]{2,}$", email);
	}

	public static int dip2px(Context context, float dp) {
		// Adding 0.5 before the cast rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus
		// 0.5 gives 5 instead of 4.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int getClientVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		// 0 here, and "" in getClientVersionName, stand for an unknown version when the package
		// lookup fails.
		return info == null ? 0 : info.versionCode;
	}

	public static String getClientVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** True when the task on top belongs to another app. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the front task is asked for; a null or empty list counts as the app still being in
		// front.
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName top = tasks.get(0).topActivity;
			return top != null && !top.getPackageName().equals(context.getPackageName());
		}
		return false;
	}
}
