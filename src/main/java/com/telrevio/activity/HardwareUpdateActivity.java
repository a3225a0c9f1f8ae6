/*
 * Runs a wristband firmware update screen: on start it asks a server whether newer bootloader and
 * application images exist and downloads each into the WiamLife folder on external storage. A tap
 * on the progress ring sends the band an update command through the background write queue, and
 * 5000 ms later the handler restarts a BLE scan. The scan callback takes the first device
 * advertising the update service, chooses bootloader.hex or V6.hex from its name and the server's
 * device version, and hands the address and file to DfuService. Progress and error broadcasts come
 * back through a local receiver, registered only between onResume and onPause, into
 * updateProgressBar, which restarts scanning on disconnect and finishes the flow at 99 percent.
 * The callbacks share isScanning, bootloaderFlag, serviceVersion and deviceName, so scans should
 * be stopped through stopScan to keep isScanning in step.
 */
package com.telrevio.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothAdapter.LeScanCallback;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.FileUtils;
import com.telrevio.common.TimeService;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.firmwareDFU.DfuService;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.FwupdateResponse;
import com.telrevio.moldel.Fwupdaterequest;
import com.telrevio.moldel.UserConfig;
import com.telrevio.scanner.ScannerServiceParser;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.OnTaskEndedListener;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Constants;
import com.telrevio.util.LogUtil;
import com.telrevio.util.Utils;
import com.telrevio.view.TasksCompletedView;
import com.telrevio.widgets.dialog.BottomDialog;
import com.telrevio.wolder.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HardwareUpdateActivity extends BaseActivity {
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.error_message_push)
	private TextView error_message;

	@ViewInject(R.id.tasks_view)
	private TasksCompletedView mProgressBar;
	@ViewInject(R.id.iwown_model)
	private TextView iwown_model;
	@ViewInject(R.id.iwown_version_code)
	private TextView iwown_version_code;
	@ViewInject(R.id.iwown_barcode)
	private TextView iwown_barcode;
	@ViewInject(R.id.iwown_power)
	private TextView power;
	@ViewInject(R.id.iwown_watch_name)
	private TextView iwownName;
	@ViewInject(R.id.iwown_date)
	private TextView iwown_date;

	/**
	 * Length of one scan: 60 * 1000 = 60000 ms, after which scanTimeout calls stopScan.
	 */
	private static final long SCAN_DURATION = 60 * 1000;

	private Context mContext;
	/**
	 * Parsed from the device info JSON cached in UserConfig, or a new empty FMdeviceInfo when
	 * nothing is cached but the band is connected; it stays null when neither holds, and initView
	 * and the version checks read it only while the band reports connected.
	 */
	private FMdeviceInfo fMdeviceInfo;
	/**
	 * Created on the main thread in onCreate; it dispatches message codes 1 to 5 to Myhandler and
	 * also carries scanTimeout and the delayed runnables.
	 */
	private Myhandler mHandler;
	private BluetoothAdapter mBluetoothAdapter;
	/**
	 * Saved device address, moved here from UserConfig when message 1 starts an update and written
	 * back once a transfer reaches 99 percent; the scan callback's local deviceName is a different
	 * variable.
	 */
	private String deviceName;
	/**
	 * Holds only the application image download, so backToMenu and onKeyDown can cancel it; the
	 * bootloader download's handle is not kept.
	 */
	private HttpHandler httpHandler;
	/**
	 * Device version from the bootloader check's response, compared in the scan callback with the
	 * last digit of an update-mode name; it is 0 until that response arrives, so no digit is below
	 * it before then.
	 */
	private int serviceVersion;
	/**
	 * True after bootloader.hex was handed to DfuService; at 99 percent updateProgressBar reads it
	 * to choose between the settings dialog and a fresh scan.
	 */
	private boolean bootloaderFlag = false;

	/**
	 * Changed only by startScan and stopScan; the scan callback drops every result while it is
	 * false.
	 */
	private boolean isScanning = false;
	/**
	 * Last character of an update-mode device's name, replaced only when isNumber accepts it.
	 */
	private String version = "3";

	/**
	 * Result of the application image check: on code 0 it reads the response JSON back from
	 * UserConfig, on 2001 it shows the login error toast, and any other code leaves the ring at
	 * the checking text.
	 */
	private OnTaskEndedListener FmVersonListener = new OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int resultCode) {
			if (resultCode == 0) {
				FwupdateResponse response = jsonToObj(UserConfig.getInstance(mContext).getFmVersionInfo());
				int update = response.getNeedupdate();
				// Needupdate 1 starts the download; any other value shows the up-to-date text and
				// leaves the ring unclickable.
				if (update == 1) {
					/** if had new version,then upgrade **/

					String url = response.getFw();
					HttpUtils http = new HttpUtils();

					// Any earlier V6.hex is removed and an empty file created at the same path;
					// flag is true when FileUtils reported the old file deleted or none existed,
					// and only then does the download start.
					File firmwareFile = new File(Environment.getExternalStorageDirectory(), "/WiamLife/V6.hex");

					try {
						boolean flag = false;
						if (firmwareFile.exists()) {
							flag = FileUtils.deleteFile("/WiamLife/V6.hex");
							firmwareFile.createNewFile();
						} else {
							firmwareFile.createNewFile();
							flag = true;

						}
						if (flag) {
							// The returned handle is kept in httpHandler so leaving the screen
							// cancels this download.
							httpHandler = http.download(url, firmwareFile.getPath(), null, false, true,
									new RequestCallBack<File>() {

										@Override
										public void onLoading(long total, long current, boolean isUploading) {

										}

										@Override
										public void onFailure(HttpException exception, String msg) {
											LogUtil.i("" + msg);
											// A failed download leaves the ring unclickable, so a
											// tap cannot start an update from this failure state.
											mProgressBar.setProgressText("Fail");
											mProgressBar.setClickable(false);
										}

										@Override
										public void onSuccess(ResponseInfo<File> responseInfo) {
											// A finished download enables the ring and swaps the
											// text to the update prompt.
											mProgressBar.setProgressText(getString(R.string.activity_update_text));
											mProgressBar.setClickable(true);
										}

									});
						}
					} catch (IOException e) {
						// An IOException from createNewFile, for example when storage is not
						// writable, shows Fail and skips the download.
						e.printStackTrace();
						mProgressBar.setProgressText("Fail");
					}
				} else {
					mProgressBar.setProgressText(getString(R.string.dfu_version_more));

				}
			} else if (resultCode == 2001) {
				Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
			}

		}

	};
	/**
	 * Result of the bootloader check: same result codes as FmVersonListener, but it also records
	 * the server's device version for the scan callback and downloads into bootloader.hex without
	 * changing the ring on success.
	 */
	private OnTaskEndedListener bootLaoderFmVersonListener = new OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int resultCode) {
			if (resultCode == 0) {
				FwupdateResponse response = jsonToObj(UserConfig.getInstance(mContext).getFmVersionInfo());
				int update = response.getNeedupdate();
				// Set before the needupdate test, so serviceVersion is recorded even when no newer
				// bootloader is offered.
				serviceVersion = response.getDeviceversion(); // 赋值版本
				if (update == 1) {
					/** if had new version,then upgrade **/

					String url = response.getFw();
					HttpUtils http = new HttpUtils();
					File firmwareFile = new File(Environment.getExternalStorageDirectory(), "/WiamLife/bootloader.hex");
					// flag stays false if createNewFile throws, which skips the download.
					boolean flag = false;
					try {
						if (firmwareFile.exists()) {
							flag = FileUtils.deleteFile("/WiamLife/bootloader.hex");
							firmwareFile.createNewFile();
						} else {
							firmwareFile.createNewFile();
							flag = true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (flag) {
						// Its handle is not stored, so backToMenu and onKeyDown cannot cancel this
						// download.
						http.download(url, firmwareFile.getPath(), null, false, true, new RequestCallBack<File>() {

							@Override
							public void onLoading(long total, long current, boolean isUploading) {
							}

							@Override
							public void onFailure(HttpException exception, String msg) {
								LogUtil.i("" + msg);
								mProgressBar.setProgressText("Fail");
								mProgressBar.setClickable(false);
							}

							@Override
							public void onSuccess(ResponseInfo<File> responseInfo) {
							}
						});
					}
				}
			} else if (resultCode == 2001) {
				Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
			}

		}

	};

	/**
	 * Tap on the progress ring: with no stored battery level it only shows the low power toast;
	 * otherwise message 1 puts the band into update mode at once and message 2 restarts scanning
	 * 5000 ms later.
	 */
	private View.OnClickListener updateClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// getPower is read as text; null or empty blocks the update, while any non-empty
			// value, whatever its number, lets it proceed.
			if (TextUtils.isEmpty(UserConfig.getInstance(mContext).getPower())) {
				Toast.makeText(mContext, R.string.dfu_prower_low, Toast.LENGTH_SHORT).show();
				return;
			}
			mHandler.sendEmptyMessage(1);
			mHandler.sendEmptyMessageDelayed(2, 5000);
			if (bootloaderFlag) {
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
					}
				}, 5000);
			}

		}
	};

	/**
	 * Receives DfuService broadcasts through LocalBroadcastManager: progress intents carry a
	 * percentage or state code in EXTRA_DATA, error intents carry the error code there and are
	 * passed with error true, so updateProgressBar's default branch draws nothing for them. Log
	 * broadcasts match the filter but neither test here.
	 */
	private BroadcastReceiver mDfuUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();

			if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS".equals(action)) {
				final int progress = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				// Part numbers default to 1 of 1 when the extras are absent.
				final int currentPart = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PART_CURRENT", 1);
				final int totalParts = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_PARTS_TOTAL", 1);
				updateProgressBar(progress, currentPart, totalParts, false);
			} else if ("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR".equals(action)) {
				final int error = intent.getIntExtra("no.nordicsemi.android.dfu.extra.EXTRA_DATA", 0);
				updateProgressBar(error, 0, 0, true);
			}
		}
	};

	/**
	 * Acts on scan results only while isScanning is true and only for devices whose advertisement
	 * decodes as carrying Constants.UPDATE_SERVICE_MAIN. A seven-character name gets
	 * bootloader.hex with file type 2; a name whose last digit is below serviceVersion also gets
	 * bootloader.hex; a higher or equal digit, a non-digit ending or a missing name gets V6.hex
	 * with file type 4. Each acting branch stops the scan before starting DfuService.
	 */
	private LeScanCallback mLEScanCallback = new LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {

			try {
				// a device found in update mode stops the scan at once, so its later advertisements
				// start no second update
				if (!isScanning) {
					return;
				}
				// Shadows the deviceName field, which keeps the saved address.
				String deviceName = device.getName();
				if (deviceName != null && ScannerServiceParser.decodeDeviceAdvData(scanRecord,
						Constants.UPDATE_SERVICE_MAIN)) {
					// Exactly seven characters selects the bootloader whatever the digit; for
					// example "Band_V2" sets version to "2" and still gets bootloader.hex.
					if (deviceName.length() == 7) {

						// The last character only, so isNumber sees a single character and accepts
						// it only when it is a digit.
						String strVersion = deviceName.substring(deviceName.length() - 1, deviceName.length());
						if (isNumber(strVersion)) {
							version = strVersion;
						}
						/** Upgrade bootloader **/
						LogUtil.i("");
						mProgressBar.setClickable(true);
						stopScan();
						// Yellow marks a bootloader transfer; the application branches use the
						// blue rgb(24, 180, 237).
						mProgressBar.setmRingColor(Color.YELLOW);

						final Intent service = new Intent(HardwareUpdateActivity.this, DfuService.class);
						File firmwareFile = new File(Environment.getExternalStorageDirectory(), "/WiamLife/bootloader.hex");
						Uri uri = Uri.fromFile(firmwareFile);
						// DfuService reads its target from these extras: device address and name,
						// MIME type, the same file as path and as Uri, and a file type code, 2
						// with bootloader.hex and 4 with V6.hex throughout this callback.
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
						LogUtil.i("info", device.getAddress() + "");
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFile.getPath());
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 2);
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", uri);
						HardwareUpdateActivity.this.startService(service);
						// Makes updateProgressBar show the Bluetooth settings dialog at 99 percent
						// instead of rescanning.
						bootloaderFlag = true;
					} else {
						/** Upgrade the main service **/

						String strVersion = deviceName.substring(deviceName.length() - 1, deviceName.length());
						if (isNumber(strVersion)) {
							version = strVersion;
							// Example: "BandDfu5" with serviceVersion 7 gives 5 < 7, so
							// bootloader.hex is sent; with serviceVersion still 0 the same name
							// falls to the V6.hex branch.
							if (Integer.parseInt(version) < serviceVersion) {

								LogUtil.i("");
								mProgressBar.setClickable(true);
								stopScan();
								mProgressBar.setmRingColor(Color.YELLOW);
								/** Upgrade bootloader **/
								final Intent service = new Intent(HardwareUpdateActivity.this, DfuService.class);
								File firmwareFile = new File(Environment.getExternalStorageDirectory(),
										"/WiamLife/bootloader.hex");
								Uri uri = Uri.fromFile(firmwareFile);
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS",
										device.getAddress());
								LogUtil.i("info", device.getAddress() + "");
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
										"application/octet-stream");
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFile.getPath());
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 2);
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", uri);
								HardwareUpdateActivity.this.startService(service);
								bootloaderFlag = true;
							} else {
								// Digit at or above serviceVersion: the application image goes out
								// and bootloaderFlag is cleared, so the 99 percent step rescans
								// instead of opening the dialog.
								LogUtil.i("");
								mProgressBar.setClickable(true);
								stopScan();
								mProgressBar.setmRingColor(Color.rgb(24, 180, 237));
								/** Upgrade the normal service **/
								final Intent service = new Intent(HardwareUpdateActivity.this, DfuService.class);
								File firmwareFile = new File(Environment.getExternalStorageDirectory(),
										"/WiamLife/V6.hex");
								Uri uri = Uri.fromFile(firmwareFile);
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS",
										device.getAddress());
								LogUtil.i("info", device.getAddress() + "");
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE",
										"application/octet-stream");
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFile.getPath());
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
								service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", uri);
								HardwareUpdateActivity.this.startService(service);
								bootloaderFlag = false;
							}
						} else {
							/** Upgrade the normal service **/
							LogUtil.i("");
							// A name ending in a non-digit, such as "BandDfuX", also gets V6.hex,
							// and version keeps its earlier value.
							mProgressBar.setClickable(true);
							stopScan();
							mProgressBar.setmRingColor(Color.rgb(24, 180, 237));
							final Intent service = new Intent(HardwareUpdateActivity.this, DfuService.class);
							File firmwareFile = new File(Environment.getExternalStorageDirectory(),
									"/WiamLife/V6.hex");
							Uri uri = Uri.fromFile(firmwareFile);
							service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
							LogUtil.i("info", device.getAddress() + "");
							service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());
							service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
							service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFile.getPath());
							service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
							service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", uri);
							HardwareUpdateActivity.this.startService(service);
							bootloaderFlag = false;
						}
					}
				} else {
					// Named devices whose advertisement lacks the service also reach this else and
					// are ignored here, because the same decode fails again.
					if (ScannerServiceParser.decodeDeviceAdvData(scanRecord, Constants.UPDATE_SERVICE_MAIN)) {
						/** Unnamed device advertising the update service: upgrade the normal service **/
						LogUtil.i("");
						mProgressBar.setClickable(true);
						stopScan();
						mProgressBar.setmRingColor(Color.rgb(24, 180, 237));
						final Intent service = new Intent(HardwareUpdateActivity.this, DfuService.class);
						File firmwareFile = new File(Environment.getExternalStorageDirectory(),
								"/WiamLife/V6.hex");
						Uri uri = Uri.fromFile(firmwareFile);
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS", device.getAddress());
						LogUtil.i("info", device.getAddress() + "");
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_NAME", device.getName());
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_MIME_TYPE", "application/octet-stream");
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH", firmwareFile.getPath());
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_TYPE", 4);
						service.putExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_URI", uri);

						HardwareUpdateActivity.this.startService(service);
						bootloaderFlag = false;

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				// Message 5 calls stopLeScan on the main thread; isScanning is left as it was, so
				// later results still pass the first check.
				mHandler.sendEmptyMessage(5);
				LogUtil.e(e.toString() + "");
			}

		}
	};

	/**
	 * Order matters: views are injected before initView touches them, mContext and fMdeviceInfo
	 * are set before the version checks read them, and mHandler exists before initView posts the
	 * first scan.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hardware);
		ViewUtils.inject(this);
		setTitleText(R.string.firmwareupdate_version_update);

		mContext = this;
		// Cached device info is preferred; without it a connected band is asked for its version
		// through the background write queue while an empty FMdeviceInfo is used for this screen.
		if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
			fMdeviceInfo = jsonToFMdeviceInfo((UserConfig.getInstance(mContext).getDevicesInfo()));
		} else {
			if (WristBandDevice.getInstance(mContext).isConnected()) {
				byte[] versionRequest = WristBandDevice.getInstance(mContext).getFmVersionInfo();
				WriteOneDataTask task = new WriteOneDataTask(mContext, versionRequest);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
				fMdeviceInfo = new FMdeviceInfo();
			}
		}
		mHandler = new Myhandler();
		final BluetoothManager bluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Cleared for as long as this screen runs; backToMenu and the back key set it to true
		// again.
		ZeronerApplication.flag = false;
		// Creates the WiamLife folder that both downloads and both DFU file paths use.
		FileUtils.creatSDDir("WiamLife"); // create directory

		initView();
	}

	/**
	 * The first scan starts 2000 ms after the screen opens, and the ring stays unclickable until a
	 * download finishes or an update-mode device is found; the bootloader check is sent before the
	 * application check, and both set the same checking text.
	 */
	private void initView() {
		mHandler.sendEmptyMessageDelayed(2, 2000); // start scanning for the device
		mProgressBar.setOnClickListener(updateClickListener);
		mProgressBar.setClickable(false);

		/** check loaderVersion **/
		checkFmVersionBootloader();
		/** check fmVerson **/
		checkFmVersion();

		iwownName.setText(R.string.iwown_watch_name);
		power.setText(getString(R.string.iwown_power, UserConfig.getInstance(mContext).getPower()) + "%");
		if (WristBandDevice.getInstance(mContext).isConnected()) {
			// A model containing "5+" is shown under a fixed display name; other models are shown
			// as reported.
			if (fMdeviceInfo.getModel().indexOf("5+") != -1) {
				iwown_model.setText(getString(R.string.iwown_model, "I5 Plus"));
			} else {
				iwown_model.setText(getString(R.string.iwown_model, fMdeviceInfo.getModel()));
			}
			iwown_barcode.setText(getString(R.string.iwown_product_barcode, fMdeviceInfo.getBleAddr()));
			iwown_version_code.setText(getString(R.string.iwown_fm_version, fMdeviceInfo.getSwversion()));
		}
	}

	/**
	 * Leaving by the back button deletes bootloader.hex but keeps V6.hex, sets the flag again,
	 * restarts TimeService stopped in message 1, cancels the application download and stops
	 * scanning before finishing.
	 */
	@OnClick(R.id.button_back_menu)
	public void backToMenu(View v) {
		FileUtils.deleteFile("/WiamLife/bootloader.hex");
		ZeronerApplication.flag = true;
		Intent timeServiceIntent = new Intent(HardwareUpdateActivity.this, TimeService.class);
		startService(timeServiceIntent);
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		stopScan();
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 50 is the Bluetooth settings screen opened from the message 4 dialog; any
		// return from it, whatever its result code, shows the DFU error text.
		if (requestCode == 50) {
			error_message.setText(R.string.dfu_app_error);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Same cleanup as backToMenu for the back key, then the key goes on to the default
		// handling; other keys pass straight through.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ZeronerApplication.flag = true;
			FileUtils.deleteFile("/WiamLife/bootloader.hex");
			Intent timeServiceIntent = new Intent(HardwareUpdateActivity.this, TimeService.class);
			startService(timeServiceIntent);
			stopScan();
			if (httpHandler != null) {
				httpHandler.cancel();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** check fmVerson update **/
	private void checkFmVersion() {
		mProgressBar.setProgressText(getString(R.string.dfu_version_check));
		QueryNetworkDataAsyncTask updateUserTask = new QueryNetworkDataAsyncTask(HardwareUpdateActivity.this,
				R.string.message_login_loading, R.string.message_login_success, false, FmVersonListener);
		Fwupdaterequest fwupdateres = new Fwupdaterequest();
		fwupdateres.setUid(UserConfig.getInstance(mContext).getNewUID());
		fwupdateres.setPassword(UserConfig.getInstance(mContext).getPassword());
		if (WristBandDevice.getInstance(mContext).isConnected()) {
			fwupdateres.setDevicemodel(fMdeviceInfo.getModel() + "_beta2");
			fwupdateres.setNeedFW(1);
			if (fMdeviceInfo.getOadmode() == 2) {
				fwupdateres.setPlatform("Nordic");
			} else if (fMdeviceInfo.getOadmode() == 1 || fMdeviceInfo.getOadmode() == 0) {
				fwupdateres.setPlatform("");
			}
			fwupdateres.setDeviceversion(fMdeviceInfo.getIntSwversion());

			String requestJson = fwupdateres.toJson();
			String encodedRequest = Base64.encode(requestJson.getBytes());
			HashMap<String, Object> requestParams = Utils.getRequestMap("fwupdaterequest", encodedRequest);
			QueryNetworkDataParam queryNetworkDataParam = new QueryNetworkDataParam("fwupdaterequest",
					requestParams);
			updateUserTask.execute(queryNetworkDataParam);
		}
	}

	/** check loaderVerson update **/
	private void checkFmVersionBootloader() {
		// Unlike checkFmVersion, the model is empty and the version sent is 0, and the result goes
		// to the bootloader listener.
		mProgressBar.setProgressText(getString(R.string.dfu_version_check));
		QueryNetworkDataAsyncTask updateUserTask = new QueryNetworkDataAsyncTask(HardwareUpdateActivity.this,
				R.string.message_login_loading, R.string.message_login_success, false, bootLaoderFmVersonListener);
		Fwupdaterequest fwupdateres = new Fwupdaterequest();
		fwupdateres.setUid(UserConfig.getInstance(mContext).getNewUID());
		fwupdateres.setPassword(UserConfig.getInstance(mContext).getPassword());
		fwupdateres.setDevicemodel("");
		fwupdateres.setNeedFW(1);
		if (WristBandDevice.getInstance(mContext).isConnected()) {
			if (fMdeviceInfo.getOadmode() == 2) {
				fwupdateres.setPlatform("Nordic");
			} else if (fMdeviceInfo.getOadmode() == 1 || fMdeviceInfo.getOadmode() == 0) {
				fwupdateres.setPlatform("");
			}
			fwupdateres.setDeviceversion(0);

			String requestJson = fwupdateres.toJson();
			String encodedRequest = Base64.encode(requestJson.getBytes());
			HashMap<String, Object> requestParams = Utils.getRequestMap("fwupdaterequest", encodedRequest);
			QueryNetworkDataParam queryNetworkDataParam = new QueryNetworkDataParam("fwupdaterequest",
					requestParams);
			updateUserTask.execute(queryNetworkDataParam);
		}
	}

	/**
	 * Gson maps the stored JSON onto FwupdateResponse; a null or empty string yields null.
	 */
	private FwupdateResponse jsonToObj(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, FwupdateResponse.class);

	}

	private FMdeviceInfo jsonToFMdeviceInfo(String json) {
		Gson gson = new Gson();
		return gson.fromJson(json, FMdeviceInfo.class);

	}

	@Override
	protected void onResume() {
		// Registered only while the screen is visible, so DFU broadcasts sent while it is paused
		// are not received here.
		super.onResume();
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.registerReceiver(mDfuUpdateReceiver, makeDfuUpdateIntentFilter());
	}

	/**
	 * The log action is included, though onReceive acts only on progress and error.
	 */
	private static IntentFilter makeDfuUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR");
		intentFilter.addAction("no.nordicsemi.android.dfu.broadcast.BROADCAST_LOG");
		return intentFilter;
	}

	@Override
	protected void onPause() {
		super.onPause();
		final LocalBroadcastManager manager = LocalBroadcastManager.getInstance(this);
		manager.unregisterReceiver(mDfuUpdateReceiver);
	}

	/**
	 * Codes -7, -4, -2 and PROGRESS_COMPLETED are ignored; PROGRESS_DISCONNECTING restarts the
	 * scan and PROGRESS_CONNECTING stops it, so the callback can catch the band when it advertises
	 * again. Any other non-error value is drawn as a percentage, and 99 ends the flow.
	 */
	private void updateProgressBar(final int progress, final int part, final int totalParts, final boolean error) {
		switch (progress) {
		case -7:
		case DfuService.PROGRESS_COMPLETED:
		case -4:
		case -2:
			break;

		case DfuService.PROGRESS_DISCONNECTING:
			startScan();
			break;

		case DfuService.PROGRESS_CONNECTING:
			stopScan();
			break;

		default:
			if (!error) {

				mProgressBar.setProgress(progress);
				// Example: progress 99 with bootloaderFlag false draws 100, marks the ring done,
				// restarts scanning after 3000 ms and stops it 30000 ms after this call; with the
				// flag true it shows the waiting text and message 4 opens the settings dialog.
				if (progress == 99) {
					mProgressBar.setProgress(100);
					mProgressBar.setCircleColor(false);
					mProgressBar.setProgressText(getString(R.string.activity_update_over));
					if (bootloaderFlag) {
						mProgressBar.setClickable(true);
						mProgressBar.setProgressText(getString(R.string.activity_update_waitting));
						mHandler.sendEmptyMessage(4);
						// Writes back the address moved out of UserConfig by message 1; the same
						// save is repeated after this if-else.
						UserConfig.getInstance(mContext).setDerviceAddress(deviceName);
						UserConfig.getInstance(mContext).save(mContext);
					} else {
						mHandler.sendEmptyMessageDelayed(2, 3000);
						// This stop is a separate Runnable from scanTimeout, so removeCallbacks in
						// startScan does not cancel it and it runs even if a newer scan has
						// started.
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								stopScan();
								mProgressBar.setClickable(false);
							}
						}, 1000 * 30);
					}
					UserConfig.getInstance(mContext).setDerviceAddress(deviceName);
					UserConfig.getInstance(mContext).save(mContext);
				}
			}
			break;
		}
	}

	private void onTransferCompleted() {
		clearUI();
		showToast(R.string.dfu_success);
	}

	public void onUploadCanceled() {
		clearUI();
		showToast(R.string.dfu_aborted);
	}

	private void clearUI() {

	}

	private void showToast(final int messageResId) {
		Toast.makeText(this, messageResId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Message codes: 1 puts the band into update mode, 2 restarts the scan, 3 restarts it and
	 * enables the ring, 4 shows the Bluetooth settings dialog and 5 stops the adapter's scan;
	 * other codes do nothing.
	 */
	@SuppressLint("HandlerLeak")
	private class Myhandler extends Handler {

		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				/** Open the update **/
				byte[] data = WristBandDevice.getInstance(mContext).updateDevice();
				WriteOneDataTask task = new WriteOneDataTask(mContext, data);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
				deviceName = UserConfig.getInstance(mContext).getDerviceAddress();
				UserConfig.getInstance(mContext).setDerviceAddress(null);
				UserConfig.getInstance(mContext).save(mContext);
				mProgressBar.setProgressText(getString(R.string.activity_update_loading));
				mProgressBar.setClickable(false);
				ZeronerApplication.flag = false;
				Intent timeServiceIntent = new Intent(HardwareUpdateActivity.this, TimeService.class);
				stopService(timeServiceIntent);
			} else if (msg.what == 2) {
				// Stopping first avoids a second startLeScan for the same callback while one is
				// running.
				if (isScanning()) {
					stopScan();
				}
				startScan();
			} else if (msg.what == 3) {

				if (isScanning()) {
					stopScan();
				}
				startScan();
				mProgressBar.setClickable(true);
			} else if (msg.what == 4) {
				BottomDialog dialog = new BottomDialog(mContext);
				dialog.setTitle("\u9357\u56e9\u9a87\u93bb\u612e\u305a");
				dialog.setMessage("");
				dialog.setButton1("");
				// Button 2 opens the system Bluetooth settings with request code 50, handled in
				// onActivityResult.
				dialog.setButton2("", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);

						startActivityForResult(intent, 50);

					}
				});
				dialog.show();
			} else if (msg.what == 5) {
				// stopLeScan is called three times with the same callback, and isScanning is not
				// changed here.
				for (int i = 0; i < 3; i++) {
					mBluetoothAdapter.stopLeScan(mLEScanCallback);
				}
			}

		}
	}

	/**
	 * Reports this screen's own flag, not the adapter's or WristBandDevice's scanning state.
	 */
	public boolean isScanning() {
		return isScanning;
	}

	/**
	 * Kept as one field so startScan's removeCallbacks can find the exact Runnable posted earlier.
	 */
	private final Runnable scanTimeout = new Runnable() {
		@Override
		public void run() {
			stopScan();
		}
	};

	/**
	 * Stops any scan WristBandDevice runs, then starts this screen's scan and arms the 60000 ms
	 * timeout; isScanning is set last, so results arriving before that assignment are dropped by
	 * the callback.
	 */
	private void startScan() {

		if (WristBandDevice.getInstance(mContext).isScanning()) {
			WristBandDevice.getInstance(mContext).stopLeScan();
		}
		mBluetoothAdapter.startLeScan(mLEScanCallback);
		// a restarted scan drops the earlier scan's pending stop
		mHandler.removeCallbacks(scanTimeout);
		mHandler.postDelayed(scanTimeout, SCAN_DURATION);

		isScanning = true;
	}

	/**
	 * 停止扫描的操作 Stop scanning for BLE devices.
	 */
	private void stopScan() {
		// Leaves scanTimeout pending, so it calls stopScan again later, which only repeats this
		// stop.
		mBluetoothAdapter.stopLeScan(mLEScanCallback);
		isScanning = false;
	}

	/** Determine whether the string is numeric **/
	private boolean isNumber(String str) {
		// One or more digits, optionally followed by any single character and more digits: "7" and
		// "12.5" match, while "" and "x" do not.
		Pattern pattern = Pattern.compile("^[0-9]+(.[0-9]*)?$");
		Matcher match = pattern.matcher(str);
		return match.matches();
	}

	public String bytesToString(byte[] b) {
		StringBuilder stringBuilder = new StringBuilder(b.length);
		for (byte byteChar : b)
			stringBuilder.append(String.format("", byteChar));
		return stringBuilder.toString();
	}

}
