/*
 * The Application subclass, set up once per process. onCreate stores itself for getInstance,
 * prepares the cache folder, installs the crash handler, loads a font and a sound, and configures
 * the shared ImageLoader. Its public static fields act as process-wide flags that other classes
 * read and write; RecorderService, for example, reads newAPI. The instance methods check network
 * and Bluetooth availability each time they are called.
 */
package com.telrevio.common;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.telrevio.wolder.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;

public class ZeronerApplication extends Application {

	private static ZeronerApplication appContext;
	public static Typeface unifont;
	private ScreenManager screenManager;
	public static MediaPlayer mPlayer;
	public static boolean flag=true;
	public static int ALERT_FLAG=0;
	public static int SENDARY_FLAG=0;
	public static boolean phoneAlert=true;
	public static boolean smsAlert=true;
	public static boolean newAPI=false;
	
	public static boolean firstFlat=true;
	public static int ALERT_FLAG_FIRST=0;
	
	public static int smsFlag=0;
	public static String currentUserNick = "";
	

	@Override
	public void onCreate() {
		super.onCreate();
		// Set first so getInstance works for code that runs during the rest of onCreate; before
		// this line getInstance returns null.
		appContext = this;

		// Called for its side effect of preparing the cache directory; the returned File is
		// discarded.
		StorageUtils.getOwnCacheDirectory(this, "WiamLife/Cache");
		
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());

		 screenManager = ScreenManager.getScreenManager();
		// createFromAsset throws if the asset is missing, which would fail application startup.
		unifont = Typeface.createFromAsset(getApplicationContext().getAssets(),
				"chinese.TTF");
		mPlayer=MediaPlayer.create(this, R.raw.song);

		// 创建默认的ImageLoader配置参数
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).build();
		// ImageLoader must be initialized before any display call, so this is done once at process
		// start.
		ImageLoader.getInstance().init(config);

	}

	public static ZeronerApplication getInstance() {
		return appContext;
	}
	


	public void setScreenManager(ScreenManager screenManager){
		this.screenManager = screenManager;
	}
	public ScreenManager getScreenManager() {
		return screenManager;
	}


	/**
	 * 判断网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// Also true while a connection is still being set up, not only when it is fully connected.
		return (ni != null) && (ni.isConnectedOrConnecting());
	}

	/**
	 * 设备是否支持BLE功能
	 */
	public boolean isSupportedBluetooth(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		// Needs both the BLE system feature and a non-null adapter; if either is missing the
		// result is false.
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		} else {
			if (mBluetoothAdapter == null) {
				return false;
			}
			return true;
		}
	}

	/**
	 * 蓝牙是否已开启
	 */
	public boolean isEnabledBluetooth(Context context) {
		BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter mBluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
		if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		} else {
			if (mBluetoothAdapter == null) {
				return false;
			}
			return mBluetoothAdapter.isEnabled();
		}
	}

}
