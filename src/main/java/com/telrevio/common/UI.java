/*
 * Static launch helpers: each public method opens one fixed screen from the given activity through
 * the private startActivity overloads, which build an explicit Intent and start it. Every public
 * helper goes through the two-argument overload, so no extra is ever attached and no intent flags
 * are set. The calling activity stays on the back stack, and finishing it is left to the caller.
 */
package com.telrevio.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;

import com.telrevio.MainActivity;
import com.telrevio.activity.BBSActivity;
import com.telrevio.activity.ClockActivity;
import com.telrevio.activity.DeviceManagerActivity;
import com.telrevio.activity.Device_setting_activity;
import com.telrevio.activity.Forgetpassword_activity;
import com.telrevio.activity.GuideActivity;
import com.telrevio.activity.HardwareUpdateActivity;
import com.telrevio.activity.HelpActivity;
import com.telrevio.activity.InitialGenderActivity;
import com.telrevio.activity.Login_activity;
import com.telrevio.activity.MessagePushActivity;
import com.telrevio.activity.MirrorActivity;
import com.telrevio.activity.PeronerCenter_activity;
import com.telrevio.activity.Register_activity;
import com.telrevio.activity.ResetPassword_Activity;
import com.telrevio.activity.SedentaryActivity;
import com.telrevio.activity.ShareActivity;
import com.telrevio.activity.Sleep_alarm_setting_activity;
import com.telrevio.activity.StepModelActivity;
import com.telrevio.activity.TargetSettingActivity;
import com.telrevio.activity.UpdateActivity;
import com.telrevio.activity.WeekRepeat_activity;

public class UI {

	/**
	 * Key under which the three-argument startActivity stores its Parcelable; a receiving screen
	 * has to read it back with this same key.
	 */
	public static String EXTRA_OBJ = "extra_obj";
	
	public static void startSignup(Activity activity) {
		startActivity(activity, Register_activity.class);
	}
	
	
	public static void startSignin(Activity activity) {
		startActivity(activity, Login_activity.class);
	}

	/**
	 * Opens GuideActivity, while startGuide further down opens InitialGenderActivity, so pick
	 * these helpers by their target class rather than their name.
	 */
	public static void startSplsh(Activity activity) {
		startActivity(activity, GuideActivity.class);
	}
	
	public static void startForgetPassword(Activity activity) {
		startActivity(activity, Forgetpassword_activity.class);
	}
	
	public static void startMain(Activity activity) {
		startActivity(activity, MainActivity.class);
	}
	
	public static void startPersonCenter(Activity activity) {
		startActivity(activity, PeronerCenter_activity.class);
	}
	
	public static void startDeviceSetting(Activity activity) {
		startActivity(activity, Device_setting_activity.class);
	}
	
	public static void startSleepSetting(Activity activity) {
		startActivity(activity, Sleep_alarm_setting_activity.class);
	}
	
	public static void startRepeatSetting(Activity activity) {
		startActivity(activity, WeekRepeat_activity.class);
	}
	
	public static void startAlerm(Activity activity) {
		startActivity(activity, ClockActivity.class);
	}
	
	public static void startHelp(Activity activity) {
		startActivity(activity, HelpActivity.class);
	}
	
	public static void startSettingTarget(Activity activity) {
		startActivity(activity, TargetSettingActivity.class);
	}
	
	public static void startSedentary(Activity activity) {
		startActivity(activity, SedentaryActivity.class);
	}
	
	public static void startRepeatpassword(Activity activity) {
		startActivity(activity, ResetPassword_Activity.class);
	}
	
	/**
	 * Device search goes to DeviceManagerActivity; none of these helpers opens a separate search
	 * screen.
	 */
	public static void startDeviceSearch(Activity activity) {
		startActivity(activity, DeviceManagerActivity.class);
	}
	public static void startBBS(Activity activity) {
		startActivity(activity, BBSActivity.class);
	}
	
	public static void startShare(Activity activity) {
		startActivity(activity, ShareActivity.class);
	}
	
	public static void startGuide(Activity activity) {
		startActivity(activity, InitialGenderActivity.class);
	}
	public static void startStepModel(Activity activity) {
		startActivity(activity, StepModelActivity.class);
	}
	
	public static void startUpdateActivity(Activity activity) {
		startActivity(activity, UpdateActivity.class);
	}
	public static void startMessagePushActivity(Activity activity) {
		startActivity(activity, MessagePushActivity.class);
	}
	
	public static void startMirrorActivity(Activity activity) {
		startActivity(activity, MirrorActivity.class);
	}
	public static void startHardwareActivity(Activity activity) {
		startActivity(activity, HardwareUpdateActivity.class);
	}
	
	
	/**
	 * Generic overload that builds an explicit Intent for clazz from the calling activity and
	 * starts it; the type parameter only constrains clazz and is not used otherwise.
	 */
	private static <T> void startActivity(Activity activity, Class<T> clazz, Parcelable obj) {
		Intent intent = new Intent(activity, clazz);
		// A null obj skips putExtra, so the target sees no EXTRA_OBJ extra at all rather than a
		// null one.
		if (obj != null) intent.putExtra(EXTRA_OBJ, obj);
		activity.startActivity(intent);
	}
	
	/**
	 * Delegates with a null Parcelable so there is only one launch path to change.
	 */
	private static <T> void startActivity(Activity activity, Class<T> clazz) {
		startActivity(activity, clazz, null);
	}
}
