/*
 * Turns phone call state broadcasts into messages for a connected wristband. Each broadcast reads
 * the current state from TelephonyManager rather than from the intent. On idle or off-hook, when
 * the newAPI flag is set, a phone-status packet from the band object is queued on the background
 * thread manager. On ringing, getContact resolves the caller's display name. That name, cut to 11
 * characters, is sent over one of three write methods, chosen by the API flag, the stored device
 * model and the font settings.
 */
package com.telrevio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.gson.Gson;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.StringUtils;

/**
 * 来电话接收器
 * 
 */
public class CallReceiver extends BroadcastReceiver {
	private final String TAG = getClass().getSimpleName() ;
	public static final boolean D = true;

	/**
	 * Static, so it is shared by every receiver instance and replaced on each ringing broadcast.
	 */
	private static String incomingNumber = null;
	
	/**
	 * Filled only on the ringing path under newAPI, parsed again from the stored JSON each time.
	 */
	private FMdeviceInfo fMdeviceInfo ;


	/**
	 * The alert logic depends only on the current call state, so a broadcast with any other state
	 * does nothing.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e(TAG, "+++ ON RECEIVE +++");

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:

				if (ZeronerApplication.newAPI) {
					byte[] datas = WristBandDevice.getInstance(context).setPhoneStatue();
					WriteOneDataTask task = new WriteOneDataTask(context, datas);
					BackgroundThreadManager.getInstance().addTask(task);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:

				// Worked example: an absent or empty number makes getContact return "", so the
				// check below sends no alert.
				incomingNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				Contact contact = getContact(context, incomingNumber);
				// Calls with an empty display name raise no alert on the band. getContact gives ""
				// for an empty or missing number unless a lookup hit replaces it.
				if (WristBandDevice.getInstance(context).isConnected() && ZeronerApplication.phoneAlert&& (!"".equals(contact.getDisplayName()))) {
					if (ZeronerApplication.newAPI) {
						fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(context).getDevicesInfo());
						// Models whose name contains "5+" choose between the plain alert and the
						// font library, and all other newAPI models always use the plain new
						// alert.
						if (fMdeviceInfo.getModel().indexOf("5+") != -1) {
							// The font library is used when font_lib is 1 or 2, or the system font
							// is "en" or "es" in any case. Worked example: font_lib 0 with system
							// font "de" takes the plain path, and font_lib 0 with "EN" takes the
							// library path.
							if(UserConfig.getInstance(context).getFont_lib()!=1
									&&UserConfig.getInstance(context).getFont_lib()!=2
									&&!UserConfig.getInstance(context).getSysFont().equalsIgnoreCase("en")
									&&!UserConfig.getInstance(context).getSysFont().equalsIgnoreCase("es")){
								//非字库
								if (contact.getDisplayName().length() > 11) {
									WristBandDevice.getInstance(context).writeWristBandPhoneAlertNew(context,contact.getDisplayName().substring(0, 11));
								} else {
									if (contact.getDisplayName().length() > 6 && (contact.getDisplayName().length() <= 11)) {
										WristBandDevice.getInstance(context).writeWristBandPhoneAlertNew(context,contact.getDisplayName().substring(0, contact.getDisplayName().length()));

									} else {
										WristBandDevice.getInstance(context).writeWristBandPhoneAlertNew(context, contact.getDisplayName());

									}
								}
							}else {//字库
								if (contact.getDisplayName().length() > 11) {
									WristBandDevice.getInstance(context).writeWristBandFontLibrary(context, 1, contact.getDisplayName().substring(0, 11));
								} else {
									if (contact.getDisplayName().length() > 6 && (contact.getDisplayName().length() <= 11)) {
										WristBandDevice.getInstance(context).writeWristBandFontLibrary(context, 1, contact.getDisplayName().substring(0, contact.getDisplayName().length()));

									} else {
										WristBandDevice.getInstance(context).writeWristBandFontLibrary(context, 1, contact.getDisplayName());

									}
								}
							}
							}else {
								// Same 11-character cap as above, sent over the new alert method.
								if (contact.getDisplayName().length() > 11) {
									WristBandDevice.getInstance(context).writeWristBandPhoneAlertNew(context,contact.getDisplayName().substring(0, 11));
								} else {
									if (contact.getDisplayName().length() > 6 && (contact.getDisplayName().length() <= 11)) {
										WristBandDevice.getInstance(context).writeWristBandPhoneAlertNew(context,contact.getDisplayName().substring(0, contact.getDisplayName().length()));

									} else {
										WristBandDevice.getInstance(context).writeWristBandPhoneAlertNew(context, contact.getDisplayName());

									}
								}

							}
						} else {
							// Without newAPI the older alert method is used, again with the
							// 11-character cap.
							if (contact.getDisplayName().length() > 11) {
								WristBandDevice.getInstance(context).writeWristBandPhoneAlert(context, contact.getDisplayName().substring(0, 11));
							} else {
								if (contact.getDisplayName().length() > 6 && (contact.getDisplayName().length() <= 11)) {
									WristBandDevice.getInstance(context).writeWristBandPhoneAlert(context, contact.getDisplayName().substring(0, contact.getDisplayName().length()));

								} else {
									WristBandDevice.getInstance(context).writeWristBandPhoneAlert(context, contact.getDisplayName());

								}
							}
					}
				}
				break;
			// Off-hook sends the same status packet as idle.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (ZeronerApplication.newAPI) {
					byte[] datas = WristBandDevice.getInstance(context).setPhoneStatue();
					WriteOneDataTask task = new WriteOneDataTask(context, datas);
					BackgroundThreadManager.getInstance().addTask(task);
				}
				break;
		}
	}


	/**
	 * json字符串转对象信息
	 */
	private FMdeviceInfo jsonToFMdeviceInfo(String str) {
		Gson gson = new Gson();
		return gson.fromJson(str, FMdeviceInfo.class);
	}



	/**
	 * Contact中包含联系人名称，电话号码等数据。
	 */
	public static class Contact {
		private String number;
		private String displayName;

		/**
		 * The display name starts out as the number, so a lookup with no match shows the raw
		 * number.
		 */
		public Contact(String number) {
			this.number = number;
			displayName = number;
		}

		public String getNumber() {
			return number;
		}

		public void setNumber(String number) {
			this.number = number;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
	}
	/**
	 * 根据手机号得到Contact对象，其中包含了联系人名称。
	 */
	public static Contact getContact(Context context, String number) {
		// Looks the number up in the contacts PhoneLookup provider and keeps the first name found.
		// Otherwise it keeps the number, or "" for an empty number.
		Cursor cursor = null;
		Contact contact = new Contact(number);
		if (StringUtils.isEmpty(number)) {
			contact.setDisplayName("");
		}
		try {
			// 内容提供者URI
			Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			String[] projection = new String[] { PhoneLookup.DISPLAY_NAME, PhoneLookup.TYPE, PhoneLookup.LABEL };
			// Appending " LIMIT 1" to the sort order makes the query return at most one row.
			cursor = context.getContentResolver().query(uri, projection, null, null, PhoneLookup.DISPLAY_NAME
					+ " LIMIT 1");
			// On a fresh cursor moveToNext moves to the first row, and with no rows the default
			// name stays. A null cursor throws here and is handled by the catch below.
			if (cursor.moveToNext()) {
				contact.setDisplayName(cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)));
			}
		} catch (Exception ex) {
			// Any lookup failure falls back to the raw number, or to "" when there is none.
			contact.setDisplayName(StringUtils.isEmpty(number) ? "" : number);
		} finally {
			// Closed in finally so the cursor is released on the success, miss and exception
			// paths.
			if (cursor != null) {
				cursor.close();
			}
		}
		return contact;
	}
}
