/*
 * Shows today's activity totals (steps, calories, distance, active minutes) from a paired
 * wristband or the phone's own pedometer service, with a 24-hour line chart and a goal-progress
 * ring. Data arrives three ways: band callbacks and queued read/write tasks, broadcasts handled by
 * StepBrocastReceiver, and step updates from the bound IStepService sent through mCallback. All of
 * these end up as messages on Myhandler, so views and UserConfig are updated on the handler's
 * thread. UserConfig is the shared store: values are saved there and then read back by initData
 * and checkType to draw. Every five minutes new local records are uploaded and newer server data
 * is downloaded.
 */
package com.telrevio.fragment;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.db.chart.Tools;
import com.db.chart.model.LineSet;
import com.db.chart.view.LineChartView;
import com.db.chart.view.XController;
import com.db.chart.view.YController;
import com.db.chart.view.animation.easing.BaseEasingMethod;
import com.db.chart.view.animation.easing.quint.QuintEaseOut;
import com.google.gson.Gson;
import com.telrevio.bluebooth.InewAgreementListener;
import com.telrevio.bluebooth.OnWristBandListener;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.chekversion.UpdateService;
import com.telrevio.common.TimeService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.LocalSportDAO;
import com.telrevio.moldel.DailySport;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.LocalSport;
import com.telrevio.moldel.UploadData;
import com.telrevio.moldel.UploadEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.WristBand;
import com.telrevio.network.Caller;
import com.telrevio.service.IStepService;
import com.telrevio.service.IStepServiceCallback;
import com.telrevio.service.StepService;
import com.telrevio.task.BackgroundThreadManager;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.ReadOneDataTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Constants;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.view.CommonSportView;
import com.telrevio.view.RotateAnimation;
import com.telrevio.widgets.CircleProgressBar;
import com.telrevio.widgets.dialog.VersionDialog;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;

public class SportFragment extends BaseFragment implements
		OnWristBandListener, InewAgreementListener,
		RotateAnimation.InterpolatedTimeListener {
	@ViewInject(R.id.pic_layout)
	private LinearLayout contentLayout;
	@ViewInject(R.id.data_circle_progress)
	private CircleProgressBar circleData;
	@ViewInject(R.id.sportData_Text)
	private static TextView sportDataText;
	@ViewInject(R.id.cir_view)
	private RelativeLayout cirLayout;
	@ViewInject(R.id.sport_icon_image)
	private ImageView typeIcon;
	@ViewInject(R.id.logo_data)
	private ImageView logoImage;
	@ViewInject(R.id.data_pie_title)
	private TextView dataViewTitle;
	@ViewInject(R.id.sport_steps)
	private CommonSportView stepView;
	@ViewInject(R.id.sport_calories)
	private CommonSportView caloryView;
	@ViewInject(R.id.sport_distance)
	private CommonSportView distanceView;
	@ViewInject(R.id.sport_time)
	private CommonSportView timeView;
	
	@ViewInject(R.id.sport_title_text)
	private TextView sprotTitle_text;
	@ViewInject(R.id.sync_data)
	private Button syncButton;
	
	@ViewInject(R.id.gsensor_text)
	private TextView gSensor_text;
	
	@ViewInject(R.id.toShareActivity)
	private LinearLayout toShareActivity;
	
	/**
	 * Rows sent by the latest upload. uploadData fills this list and updateUploadFlag marks the
	 * same rows as uploaded once the server accepts them.
	 */
	private List<LocalSport> dataList;
	
	byte[] data = new byte[32];
	
	private boolean mNewInstance;
	private ArrayList<Map<String, Object>> qqList;
	private HashMap<String, Object> qqmap;
	
	/**
	 * Order matters: mHandler and context must exist before onCreateView, because initView posts
	 * chart messages through mHandler. The pedometer service is started and bound here only when
	 * the phone sensor is the data source.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Myhandler();
		context = getActivity();
		powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Demo");
		// With no Bluetooth hardware the host activity is closed, and none of the setup below
		// runs.
		if (!ZeronerApplication.getInstance().isSupportedBluetooth(context)) {
			getActivity().finish();
		} else {
			if(!ZeronerApplication.getInstance().isEnabledBluetooth(context)){
				  Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		            // Asks the user to turn Bluetooth on, using request code 0xff. The fragment
		            // keeps loading whatever the answer is.
		            startActivityForResult(intent, 0xff); 
			}
			// The intent is built only once and carries the extra "int"=1. Every later start, bind
			// and unbind uses this same intent.
			if(stepServiceIntent == null){
				Bundle bundle = new Bundle();
				bundle.putInt("int", 1);
				stepServiceIntent = new Intent(context,StepService.class);
				stepServiceIntent.putExtras(bundle);
			}
			if(UserConfig.getInstance(context).isGsensor()){
				try {
					start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			deviceName = UserConfig.getInstance(context).getDerviceName();
			deviceAddress = UserConfig.getInstance(context).getDerviceAddress();
			// Both values null means no band has ever been saved, so the connect marker is
			// cleared. Otherwise it is set to "YY", the same markers syncData writes.
			if(deviceAddress == null && deviceName == null){
				UserConfig.getInstance(context).setConnectOk("");
				
				
				UserConfig.getInstance(context).save(context);
				
			}else{
				UserConfig.getInstance(context).setConnectOk("YY");
				UserConfig.getInstance(context).save(context);
			}
			// The guide overlay shows only once: flag value 2 triggers it, then the flag moves to
			// 3 and the connect flag is cleared, so the condition fails from then on.
			if(UserConfig.getInstance(context).isSpalistConnect() && UserConfig.getInstance(context).getSpalistConnectflag() == 2){
				addGuide();
				UserConfig.getInstance(context).setSpalistConnectflag(3);
				UserConfig.getInstance(context).setSpalistConnect(false);
				UserConfig.getInstance(context).save(context);
			}
			
			// These are the static start values for the chart's entry animation, read by
			// getAnimation(true). An alpha and start X of -1 are passed through unchanged to the
			// chart library.
			mNewInstance = false;
			mCurrOverlapFactor = 1;
			mCurrEasing = new QuintEaseOut();
			mCurrStartX = -1;
			mCurrStartY = 0;
			mCurrAlpha = -1;
			
			mOldOverlapFactor = 1;
			mOldEasing = new QuintEaseOut();
			mOldStartX = -1;
			mOldStartY = 0;
			mOldAlpha = -1;
		}
	}

	
	/**
	 * Sends the key-value pairs in qqmap as a POST on a new thread, so the network call stays off
	 * the main thread. Failures are only printed, and the response is only logged.
	 */
	private void accessQQ(){
		new Thread(){
			@Override
			public void run() {
				super.run();
				String serverUrl = "https://openmobile.qq.com/v3/health/report_steps";
				try {
					String params = Caller.doPost_KeyValue(serverUrl, qqmap);
					LogUtil.i("APP", "QQ\u6769\u65bf\u6d16\u9428\u52ea\u4fca\u93ad\ufffd" + params);
				} catch (ClientProtocolException e) {

					e.printStackTrace();
				} catch (IOException e) {

					e.printStackTrace();
				}
				
			}
		}.start();
		
	}

	
	@Override
	public void onStart() {
		super.onStart();
		if(!wakeLock.isHeld()){
			wakeLock.acquire();
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		WristBandDevice.getInstance(context).stopLeScan();
		active = false;
		handler.removeCallbacks(syncRunnable);

		if(wakeLock.isHeld()){
			wakeLock.release();
		}
		if(UserConfig.getInstance(context).isGsensor()){
			try {
				unbindStepService();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	/**
	 * start stepService
	 */
	private void start(){
		// Starting the service before binding keeps it running after the unbind in onPause. If it
		// were only bound, the unbind could stop it.
		startStepService();
		bindStepService();
	}
	
	
	private void startStepService() {
        
        try {
        	context.startService(stepServiceIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    private void bindStepService() {
        try {
        	// isBindService keeps the result of bindService. unbindStepService and onResume use it
        	// to avoid unbinding twice or binding twice.
        	isBindService = context.bindService(stepServiceIntent, 
        			mConnection, Context.BIND_AUTO_CREATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    private void unbindStepService() {
        try {
	        // Only unbinds when a bind succeeded. Calling unbindService for a connection that is
	        // not bound throws IllegalArgumentException.
	        if (isBindService) {
	            if (mService != null) {
	                mService.registerCallback(null); // no step updates while unbound
	            }
	            context.unbindService(mConnection);
	            isBindService = false;
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }	
	private View rootView;
	private Context context;
	ClockDAO clockDAO;
	private boolean enableRefresh;
	private RelativeLayout guide_five_layout;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The receiver object must exist before initView, because initView registers it.
		// ViewUtils.inject must run before any @ViewInject field is used.
		rootView = inflater.inflate(R.layout.fragment_sport, null);
		mReceiver = new StepBrocastReceiver();
		ViewUtils.inject(this, rootView);
		initView();
		loadLineView();
		// initData runs after initView has filled the step views and set up the DAOs. It reads the
		// cached totals from UserConfig and starts the progress ring.
		initData();
		return rootView;
	}
	private boolean active;
	
	@Override
	public void onResume() {
		// Posts the first sync 5 s after resuming. After that, each ACTION_MIN_SPORT_DATA
		// broadcast posts the next one while active is true, which forms a repeating loop.
		super.onResume();
		active = true;
		ZeronerApplication.flag = true;
		handler.postDelayed(syncRunnable, 5000);
		// onPause unbinds the pedometer; it is bound again here
		if (UserConfig.getInstance(context).isGsensor() && !isBindService) {
			bindStepService();
		}
	}

	@Override
	public void onDestroyView() {
		// The null check matters because the receiver may already have unregistered itself on
		// ACTION_UNREGISTER_SPORTFRAGMENT. A second unregisterReceiver call would throw
		// IllegalArgumentException.
		if (mReceiver != null) {
			context.unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroyView();
	}
	
	@OnClick(R.id.toShareActivity)
	public void toShare(View v ){
		
		UI.startShare(getActivity());
	}
	
	private void initView() {
		// Must be assigned before initPicData below. The chart messages it posts are later handled
		// by selectData, which queries localSportDAO.
		localSportDAO = (LocalSportDAO) DaoFactory.getInstance(context.getApplicationContext()).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		if(UserConfig.getInstance(context).isGsensor()){
			gSensor_text.setVisibility(View.VISIBLE);
		}else {
			gSensor_text.setVisibility(View.GONE);
			}
		
		localSportDAO = (LocalSportDAO) DaoFactory.getInstance(context.getApplicationContext()).getDAO(DaoFactory.LOCAL_SPORT_DATA);
		clockDAO = (ClockDAO) DaoFactory.getInstance(context.getApplicationContext()).getDAO(DaoFactory.CLOCK_DATA);
		// Posts a what=8 message and does not draw straight away. The chart is built when
		// Myhandler runs it, which is after onCreateView has returned.
		initPicData(1);
	// These are the actions StepBrocastReceiver handles. An action added here needs a matching
	// branch in onReceive, or it will be received and ignored.
	IntentFilter filter = new IntentFilter();
	filter.addAction("com.kunket.ACTION_SETTING_TARGET_STEP");
	filter.addAction("com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT");
	filter.addAction("com.kunket.ACTION_TARGET_STEPS");
	filter.addAction("com.telrevio.ACTION_WRISTBAND_REPEAT_CONNECT");
	filter.addAction("com.telrevio.ACTION_GUIDE_LAST_LAYOUT");
	filter.addAction("com.telrevio.ACTION_MIN_SPORT_DATA");
	filter.addAction("com.telrevio.ACTION_DIALY_SPORT_DATA");
	filter.addAction("com.telrevio.ACTION_SOFTWARE_UPDATE");
	context.registerReceiver(mReceiver, filter);
		
		showStepView();
		handler = new Handler();
		// When the band is connected, asks it for daily data: the three-command sequence on the
		// new API, or one daily read on the old one. When it is not connected, restarts the scan
		// so onWristBandFind can reconnect to the saved address.
		syncRunnable = new Runnable() {
			@Override
			public void run() {
				if(getWristBand().isConnected()){
					if(ZeronerApplication.newAPI){
						writeTimeDataToWristBand();
					}else {
						ReadOneDataTask task = new ReadOneDataTask(
								SportFragment.this.context,Constants.BAND_CHARACTERISTIC_DAILY);
						BackgroundThreadManager.getInstance().addTask(task);
					}
				}else{
					getWristBand().stopLeScan();
					getWristBand().disconnect();
					getWristBand().startLeScan();
				}
			}
		};
		
	}

	@OnClick(R.id.sync_data)
	public void syncData(View v) {
		Animation shake = AnimationUtils.loadAnimation(context,
				R.anim.rotate);
		syncButton.startAnimation(shake);
		if (deviceAddress == null && deviceName == null) {
			Toast.makeText(context, R.string.ple_bind_bara, Toast.LENGTH_SHORT)
					.show();
			UserConfig.getInstance(context).setConnectOk("");
			UserConfig.getInstance(context).save(context);
			UI.startDeviceSearch(getActivity());
			getActivity().finish();
		}else{
			UserConfig.getInstance(context).setConnectOk("YY");
			UserConfig.getInstance(context).save(context);
			if(ZeronerApplication.newAPI){
				byte[] datas = getWristBand().readDialyData();
				WriteOneDataTask task = new WriteOneDataTask(context,datas);
				NewAgreementBackgroundThreadManager.getInstance().addTask(task);
			}else{
				ReadOneDataTask task = new ReadOneDataTask(context,Constants.BAND_CHARACTERISTIC_DAILY);
				BackgroundThreadManager.getInstance().addTask(task);
			}
		}
		flash = true;
		initData();

	}

	/**
	 * Sets the steps tab as selected without the rotate animation or a chart reload. This is the
	 * starting state set by initView.
	 */
	public void showStepView() {
		stepView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.step_select_small_pressed,
				getResources().getColor(R.color.white));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,
				getResources().getColor(R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,
				getResources().getColor(R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small,
				getResources().getColor(R.color.black));
		typeIcon.setBackgroundResource(R.drawable.steps_big);
		sprotTitle_text.setText(R.string.health_title_steps);
		sportDataText.setText(UserConfig.getInstance(context).getDailyStep());
		logoImage.setBackgroundResource(R.drawable.step_small);
		dataViewTitle.setText(R.string.health_title_steps);

	}

	@OnClick(R.id.sport_steps)
	public void stepsView(View v) {
		stepView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.step_select_small_pressed,
				getResources().getColor(R.color.white));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,
				getResources().getColor(R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,
				getResources().getColor(R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small,
				getResources().getColor(R.color.black));
		logoImage.setBackgroundResource(R.drawable.step_small);
		dataViewTitle.setText(R.string.health_title_steps);

		checkType(1);
		initPicData(1);
		index = 1;
		enableRefresh = true;
		// The rotation turns about the centre of cirLayout. Before layout, getWidth and getHeight
		// return 0, so the pivot would be the top-left corner.
		float cX = cirLayout.getWidth() / 2.0f;
		float cY = cirLayout.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(cX, cY, true);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			cirLayout.startAnimation(rotateAnim);
		}

	}

	@OnClick(R.id.sport_calories)
	public void caloriesView(View v) {
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.calories_small_pressed,
				getResources().getColor(R.color.white));
		stepView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.step_small,
				getResources().getColor(R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,
				getResources().getColor(R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small,
				getResources().getColor(R.color.black));
		logoImage.setBackgroundResource(R.drawable.calories_small);
		dataViewTitle.setText(R.string.health_title_calory);

		checkType(2);
		initPicData(2);
		index = 2;
		enableRefresh = true;
		float cX = cirLayout.getWidth() / 2.0f;
		float cY = cirLayout.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(cX, cY, true);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			cirLayout.startAnimation(rotateAnim);
		}
	}

	@OnClick(R.id.sport_distance)
	public void distanceView(View v) {
		distanceView
				.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
						R.drawable.distance_small_pressed,
						getResources().getColor(R.color.white));
		stepView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.step_small, getResources().getColor(R.color.black));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,
				getResources().getColor(R.color.black));
		timeView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.time_small, getResources().getColor(R.color.black));
		logoImage.setBackgroundResource(R.drawable.distance_small);
		if (UserConfig.getInstance(context).isEnglishUnit()) {
			dataViewTitle.setText(R.string.health_title_distance_englishunit);
		} else {
			dataViewTitle.setText(R.string.health_title_distance);
		}

		checkType(3);
		initPicData(3);
		index = 3;
		enableRefresh = true;
		float cX = cirLayout.getWidth() / 2.0f;
		float cY = cirLayout.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(cX, cY, false);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			cirLayout.startAnimation(rotateAnim);
		}
	}

	@OnClick(R.id.sport_time)
	public void timeView(View v) {
		timeView.setLayoutBackground(R.drawable.sport_circle_bg_pressed,
				R.drawable.time_small_pressed,
				getResources().getColor(R.color.white));
		stepView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.step_small, getResources().getColor(R.color.black));
		distanceView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.distance_small,
				getResources().getColor(R.color.black));
		caloryView.setLayoutBackground(R.drawable.sport_circle_bg,
				R.drawable.calories_small,
				getResources().getColor(R.color.black));
		sprotTitle_text.setText(R.string.health_title_time);
		dataViewTitle.setText(R.string.health_title_time);
		
		checkType(4);
		initPicData(4);
		index = 4;
		enableRefresh = true;
		float cX = cirLayout.getWidth() / 2.0f;
		float cY = cirLayout.getHeight() / 2.0f;
		RotateAnimation rotateAnim = new RotateAnimation(cX, cY, false);
		if (rotateAnim != null) {
			rotateAnim.setInterpolatedTimeListener(this);
			rotateAnim.setFillAfter(true);
			cirLayout.startAnimation(rotateAnim);
		}
	}

	/**
	 * Writes the big icon, title and number for tab 1–4 using the totals cached in UserConfig. Any
	 * other value changes nothing.
	 */
	public void checkType(int type) {
		switch (type) {
		case 1:
			typeIcon.setBackgroundResource(R.drawable.steps_big);
			sprotTitle_text.setText(R.string.health_title_steps_big);
				sportDataText
						.setText(UserConfig.getInstance(context).getDailyStep());
			break;
		case 2:
			typeIcon.setBackgroundResource(R.drawable.calory_big);
			sprotTitle_text.setText(R.string.health_title_calory_big);
			sportDataText.setText(UserConfig.getInstance(context).getDailycalory());
			break;
		case 3:
			typeIcon.setBackgroundResource(R.drawable.distance_big);
			sprotTitle_text.setText(R.string.health_title_distance_big);
			// Cached distance is stored in metres as text. For English units it is parsed and
			// shown in miles with one decimal; an empty or null value shows 0.0.
			if (UserConfig.getInstance(context).isEnglishUnit()) {
				String dis = UserConfig.getInstance(context).getDailydistance();
				if(dis != null){
					// Values saved with String.format("%.1f") use the default locale and may
					// contain a decimal comma, such as "3,5". Float.parseFloat only accepts a dot,
					// so the comma is replaced first.
					if(dis.indexOf(String.valueOf(',')) != -1){
						dis =dis.replace(',', '.');
					}
				}
				sportDataText.setText(String.format(
						"%.1f",
						Utils.meterToMile(TextUtils.isEmpty(dis) ? 0
								: Float.parseFloat(dis))));
			} else {
				sportDataText.setText(UserConfig.getInstance(context).getDailydistance());
			}
			break;
		case 4:
			typeIcon.setBackgroundResource(R.drawable.time_big);
			logoImage.setBackgroundResource(R.drawable.time_small);
			sprotTitle_text.setText(R.string.health_title_time_big);
			sportDataText.setText(UserConfig.getInstance(context).getDailyTime());
			break;

		default:
			break;
		}
	}

	
	/**
	 * Calls the three-argument getInstance with this fragment as both listeners first, then
	 * returns the instance found by context. Every band access in this fragment goes through this
	 * pair of calls.
	 */
	private WristBandDevice getWristBand() {
		WristBandDevice.getInstance(getActivity(), this, this);
		return WristBandDevice.getInstance(context);
	}

	/**
	 * Combines the totals cached in UserConfig with the saved DailySport JSON. If the JSON is for
	 * today it takes priority and is written back to the cache. The result is pushed to the four
	 * small views, the selected header and the progress ring.
	 */
	private void initData() {

		DateUtil today = new DateUtil();
		// A missing value counts as 0. An empty or non-numeric string would make parseInt throw
		// here.
		int step_count = UserConfig.getInstance(context).getDailyStep() == null ? 0 :
			Integer.parseInt(UserConfig.getInstance(context).getDailyStep());
		String distanceText = UserConfig.getInstance(context).getDailydistance();
		if(distanceText != null){
			if(distanceText.indexOf(String.valueOf(',')) != -1){
				distanceText =distanceText.replace(',', '.');
			}
		}
		String calorieText = UserConfig.getInstance(context).getDailycalory();
		
		if(calorieText != null){
			if(calorieText.indexOf(String.valueOf(',')) != -1){
				calorieText =calorieText.replace(',', '.');
			}
		}
		
		float distance_count = UserConfig.getInstance(context).getDailydistance() == null ?
				0 : Float.parseFloat(distanceText);
		float calorie_count = UserConfig.getInstance(context).getDailycalory() == null ? 0 : 
				Float.parseFloat(calorieText);
		String dialyTime = UserConfig.getInstance(context).getDailyTime() == null ? "" :UserConfig.getInstance(context).getDailyTime();  
		DailySport dialySport = getDailySport();
		// The DailySport only counts when its date is today. Otherwise the cached figures are
		// kept, which may still hold a previous day's totals until the reset below.
		if(dialySport != null && DateUtil.valueOf(dialySport.getDaily_date()).isToday() && dialySport.getDaily_date().equals(today.getYyyyMMddDate())){
			step_count = dialySport.getSteps();
			distance_count = dialySport.getDistance();
			calorie_count = dialySport.getCalorie();
			UserConfig.getInstance(context).setDailyStep(String.valueOf(step_count));
			// Stored with one decimal. On a decimal-comma locale this text contains a comma, which
			// is why every reader above replaces it before parsing.
			UserConfig.getInstance(context).setDailycalory(String.format("%.1f", calorie_count));
			UserConfig.getInstance(context).setDailydistance(String.format("%.1f", distance_count));
			UserConfig.getInstance(context).save(context);
		}
		
		stepView.setSportDataText(String.valueOf(step_count) );
		if (UserConfig.getInstance(context).isEnglishUnit()) {
			String dis = UserConfig.getInstance(context).getDailydistance();
			if(dis != null){
				if(dis.indexOf(String.valueOf(',')) != -1){
					dis =dis.replace(',', '.');
				}
			}
			distanceView
					.setSportDataText(String.format("%.1f", Utils
							.meterToMile(TextUtils.isEmpty(dis) ? 0
									: Float.parseFloat(dis))));
		} else {
			distanceView
					.setSportDataText(String.format("%.1f",distance_count ));
		}
		caloryView.setSportDataText(String.format("%.1f", calorie_count));
		timeView.setSportDataText(dialyTime);
		
		// Refreshes only the header of the current tab, so a data update does not switch the user
		// back to steps.
		if (index == 1) {
			checkType(1);
		} else if (index == 2) {
			checkType(2);
		} else if (index == 3) {
			checkType(3);
		} else if (index == 4) {
			checkType(4);
		}
		if (flash) {
			flash = false;
			int count = Integer.parseInt(UserConfig.getInstance(context).getTaget_step() == null ? 
					"0" : UserConfig.getInstance(context).getTaget_step());
			// A target of 0 or missing means 10000. For example, 7500 steps with no target gives
			// 7500*100/10000 = 75 percent.
			float goal = count == 0?10000:count;
			final int progress = (int) (step_count * 100/ goal);
			Runnable progressRunnable = new Runnable() {
				@Override
				public void run() {
					// Fills the ring from 0 upward every 30 ms on a plain thread; 75 percent takes
					// about 2.25 s. Values past 100 are held at 100, and the last value drawn is
					// progress-1.
					for (int i = 0; i < progress; i++) {
						if (i <= 100) {
							circleData.setProgressNotInUiThread(i);
						} else {
							circleData.setProgressNotInUiThread(100);
						}
						try {
							Thread.sleep(30);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			};
			new Thread(progressRunnable).start();
		} else {
			int count = Integer.parseInt(UserConfig.getInstance(context).getTaget_step() == null ? 
					"0" : UserConfig.getInstance(context).getTaget_step());
			float goal = count == 0?10000:count;
			int progress = (int) (step_count *100/goal);
			// Without flash the ring jumps straight to the value. Message 12 clamps it to 100 on
			// the handler.
			Message message = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putInt("number", progress);
			message.setData(bundle);
			message.what = 12;
			mHandler.sendMessage(message);
		}
		
		if(UserConfig.getInstance(context).isGsensor()){
			// On a new day the phone-sensor totals are reset to 0. The day is recorded in phone
			// step time by message 13 when the step count is 1, and by
			// ACTION_SERVICE_PHONE_STEPZERONER.
			if(new DateUtil().getDay() != UserConfig.getInstance(context).getPhoneStepTime()){
				UserConfig.getInstance(context).setDailycalory("0");
				UserConfig.getInstance(context).setDailyStep("0");
				UserConfig.getInstance(context).setDailydistance("0");
				UserConfig.getInstance(context).save(context);
			}
		}
		
		
	}

	/**
	 * Returns the DailySport parsed from the JSON saved by message 13, or an empty DailySport when
	 * nothing is saved. Gson throws on malformed JSON.
	 */
	public DailySport getDailySport() {
		DailySport sport ;
		if(TextUtils.isEmpty(UserConfig.getInstance(context).getDailySport())){
			sport = new DailySport();
		}else{
		Gson gson = new Gson();
			sport = gson.fromJson(
				UserConfig.getInstance(context).getDailySport(),
				DailySport.class);
		}
		return sport;
	}

	@Override
	public void onWristBandFind(final WristBand dev) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Connects only to the saved band address, and only if no link is open. The
					// scan is stopped before connecting.
					if (dev.getAddress().equals(
							UserConfig.getInstance(context).getDerviceAddress())) {
						LogUtil.i("\u93b5\u60e7\u57cc\u7f01\u621d\u757e\u9428\u52ec\u589c\u941c\ufffd");
						if (!getWristBand().isConnected()) {
							getWristBand().stopLeScan();
							getWristBand().setLeDevice(dev);
							getWristBand().connect();
						}
					}
				}
			});
		}
	}


	@Override
	public void onWristBandConnected() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtil.i("\u6769\u70b4\u5e34\u93b5\u5b2c\u5e46\u93b4\u612c\u59db");
					
				}
			});
		}
	}

	@Override
	public void onWristBandWriteLit(boolean bd) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ReadOneDataTask task = new ReadOneDataTask(
							SportFragment.this.context,Constants.BAND_CHARACTERISTIC_DAILY);
					BackgroundThreadManager.getInstance().addTask(task);
				}
			});
		}
	}

	@Override
	public void onWristBandCharacteristic() {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getWristBand().writeWristBandPair();
				}
			});
		}
	}
	
	@Override
	public void onWristBandFindNewAgreement(WristBand dev) {

	}

	@Override
	public void onCharacteristicWriteData() {

	}
	/**
	 * The update text is one string with '$' between lines. The regex needs the backslash because
	 * '$' alone is an end-of-input anchor. Confirm starts UpdateService; Cancel has no listener.
	 */
	public void checkViersion(String mess) {
		String[] lines = mess.split("\\$");
		VersionDialog dialog = new VersionDialog(context);
		dialog.setTitle(getString(R.string.activity_help_version));
		dialog.setMessages(lines);
		dialog.setButton1(getString(R.string.common_cormfir), btn1listener);
		dialog.setButton2(getString(R.string.common_cancel), null);
		dialog.show();
	}

	private View.OnClickListener btn1listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent updateIntent = new Intent(context,
					UpdateService.class);
			updateIntent.putExtra("app_name",
					getString(R.string.app_name));
			context.startService(updateIntent);
		}
	};

	/**
	 * Runs on the thread of the context it was registered with. Several branches use mHandler to
	 * reach view updates, so those happen in Myhandler and not straight from here.
	 */
	private class StepBrocastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.kunket.ACTION_SETTING_TARGET_STEP")
					) {
				
			} else if(intent.getAction().equals("com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT")){
				// Queues the removal of local records older than 15 days (message 4), then
				// unregisters. Clearing mReceiver stops onDestroyView from unregistering again.
				mHandler.sendEmptyMessage(4);
				if (mReceiver != null) {
					context.unregisterReceiver(mReceiver);
					mReceiver = null;
				}
			} else if (intent.getAction().equals("com.kunket.ACTION_TARGET_STEPS")) {
				// Only flag 1 pushes the user settings to the band. Nothing is sent while it is
				// disconnected.
				if (intent.getIntExtra("flag", 0) == 1) {
					if(WristBandDevice.getInstance(context).isConnected()){
						if(ZeronerApplication.newAPI){
							byte[] data = WristBandDevice.getInstance(context).writeWristBandUserNew();
							WriteOneDataTask task = new WriteOneDataTask(
									context,data);
							NewAgreementBackgroundThreadManager.getInstance().addTask(task);
						}else{
							WristBandDevice.getInstance(context).writeWristBandUser();
						}
					}
				}
			} else if(intent.getAction().equals("com.telrevio.ACTION_WRISTBAND_REPEAT_CONNECT")){
				// Registers this fragment as the band listener again before checking the link.
				// Message 2 then recomputes the active minutes from local data.
				WristBandDevice.getInstance(getActivity(), SportFragment.this, SportFragment.this);
				getWristBand().setListener(SportFragment.this, SportFragment.this);
				if(getWristBand().isConnected()){
					if(ZeronerApplication.newAPI){
						writeTimeDataToWristBand();
						mHandler.sendEmptyMessage(2);
					}else {
						WristBandDevice.getInstance(context).readWristBandDailyData();
						mHandler.sendEmptyMessage(2);
					}
				}else{
					WristBandDevice.getInstance(context).stopLeScan();
					WristBandDevice.getInstance(context).disconnect();
					WristBandDevice.getInstance(context).startLeScan();
				}
			}else if(intent.getAction().equals("com.telrevio.ACTION_MIN_SPORT_DATA")){
				// Each minute-data broadcast schedules the next sync 5 s later, but only while
				// resumed, so the loop stops after onPause.
				if(active){
					handler.postDelayed(syncRunnable, 5000);
				}
				mHandler.sendEmptyMessage(2);
				// A pending refresh request is handled by simulating a tap on the steps tab, which
				// reloads the header and chart. The flag is then cleared and saved.
				if(UserConfig.getInstance(context).isReflush()){
					if(getActivity() != null){
						stepView.performClick();
						UserConfig.getInstance(context).setReflush(false);
						UserConfig.getInstance(context).save(context);
					}
				}
			}else if(intent.getAction().equals("com.telrevio.ACTION_DIALY_SPORT_DATA")){
				initData();
			}else if("com.telrevio.ACTION_SOFTWARE_UPDATE".equals(intent.getAction())){
				// A missing detail becomes an empty string, so the dialog shows with no message
				// lines.
				checkViersion(UserConfig.getInstance(context).getUpdateDetail() == null ? "": UserConfig.getInstance(context).getUpdateDetail());
		}
		}
	}
	
	
	private StepBrocastReceiver mReceiver;
	@SuppressLint("HandlerLeak")
	private class Myhandler extends Handler{
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if(msg.what == 2){
				// total active minutes today, five minutes per recorded slot
				int totalMin = 0;
				if(UserConfig.getInstance(context).isGsensor()){
					 // Counts today's records with FLAG "0" from the phone sensor ("G") or the
					 // band ("B") for this user. Each one is a five-minute slot, so 18 records
					 // give 90 minutes.
					 totalMin = localSportDAO.querySumByFlagFlag("FLAG", TimeUtil.getDateYear(), TimeUtil.getDateMonth(), TimeUtil.getDateDay(), 
								"0",  "G",UserConfig.getInstance(context).getUserName()) * 5;

				}else{
					 totalMin = localSportDAO.querySumByFlagFlag("FLAG", TimeUtil.getDateYear(), TimeUtil.getDateMonth(), TimeUtil.getDateDay(), 
								"0",  "B",UserConfig.getInstance(context).getUserName()) * 5;
				}
				timeView.setSportDataText(totalMin+"");
				UserConfig.getInstance(context).setDailyTime(totalMin+"");
				UserConfig.getInstance(context).save(context);
			}
			
			if(msg.what == 4){
				// 15*24*60*60*1000 = 1,296,000,000 ms, which is 15 days and still fits in an int.
				// Records older than that cutoff are deleted.
				localSportDAO.deleteDatabyDate(String.valueOf(System.currentTimeMillis() - 15*24*60*60*1000));
			}

			// Codes 8 to 11 differ only in the bundle key that holds the column name: "steps",
			// "calorie", "distance" or "flag". All of them call selectData.
			if (msg.what == 8) {
				String field =msg.getData().getString("steps");
				String title=msg.getData().getString("danwei");
				int type=msg.getData().getInt("type");
				selectData(field, title,type);
			}

			if (msg.what == 9) {
				String field =msg.getData().getString("calorie");
				String title=msg.getData().getString("danwei");
				int type=msg.getData().getInt("type");
				selectData(field, title, type);
			}

			if (msg.what == 10) {
				String field =msg.getData().getString("distance");
				String title=msg.getData().getString("danwei");
				int type=msg.getData().getInt("type");
				selectData(field, title, type);
			}

			if (msg.what == 11) {
				String field =msg.getData().getString("flag");
				String title=msg.getData().getString("danwei");
				int type=msg.getData().getInt("type");
				selectData(field, title, type);
			}
			
			if(msg.what == 12){
				int number =msg.getData().getInt("number");
				if(number <= 100){
					circleData.setProgressNotInUiThread(number);
				}else{
					circleData.setProgressNotInUiThread(100);
				}
			}
			if (msg.what == 13) {
				// Refreshes the active minutes first, then stores the new pedometer totals as
				// today's DailySport, so that initData picks them up as the current figures.
				mHandler.sendEmptyMessage(2);
				
				Bundle data = msg.getData();
				int currentSteps = data.getInt("step");
				float currentDistance = data.getFloat("distance");
				float currentCalorie = data.getFloat("calorie");
				
				// A count of 1 marks the first step of a new day. Saving the day lets initData
				// tell a new day from an old one.
				if(currentSteps == 1){
					UserConfig.getInstance(context).setPhoneStepTime(new DateUtil().getDay());
					UserConfig.getInstance(context).save(context);
				}
				
				DailySport dailySport = new DailySport();
				DateUtil date = new DateUtil(new Date());
				dailySport.setYear(date.getYear());
				dailySport.setMonth(date.getMonth());
				dailySport.setDay(date.getDay());
				dailySport.setSteps(currentSteps);
				dailySport.setDistance(currentDistance);
				dailySport.setCalorie(currentCalorie);

				daily_date = new DateUtil().getYyyyMMddDate();
				dailySport.setDaily_date(daily_date);
				dailySport.setOldornew(16);
				UserConfig.getInstance(context).setDailySport(dailySport.toJson());
				UserConfig.getInstance(context).save(context);
				initData();
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(new Date());
				// Uploads at most once per qualifying minute. uploadFrag stays false while a
				// request is running, and it is set back by the listeners or by uploadData when
				// there is nothing to send.
				if (calendar.get(Calendar.MINUTE) % 5 == 0) {
					if (uploadFrag) {
						uploadFrag = false;
						uploadData();
					}
				}
			}			
		}
	}
	public IStepService mService = null;
	
	private String daily_date;
    public Intent stepServiceIntent = null;
	/**
	 * Static, so it can be declared in the manifest and works without any fragment instance. It
	 * only uses the context it is given and singletons.
	 */
	public static class SettingBrocastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equalsIgnoreCase("com.kunket.ACTION_TIME_SERVICE")){
				if(WristBandDevice.getInstance(context).isConnected()){
					Calendar calendar = Calendar.getInstance();
					calendar.setTime(new Date());
					// The band clock is resynced only in minute 0 of each hour. Daily data is
					// requested on every tick while the app is in the foreground.
					if(calendar.get(Calendar.MINUTE) == 0){
						if(ZeronerApplication.newAPI){
							byte[] data = WristBandDevice.getInstance(context)
									.readWristBandTime();
							WriteOneDataTask task = new WriteOneDataTask(context,data);
							NewAgreementBackgroundThreadManager.getInstance().addTask(task);
							
						}else {	
							ReadOneDataTask dateTask = new ReadOneDataTask(
									context,Constants.BAND_CHARACTERISTIC_DATE);
							BackgroundThreadManager.getInstance().addTask(dateTask);					
						}
					}
					if(!Util.isApplicationBroughtToBackground(context)){
						if(ZeronerApplication.newAPI){
							byte[] datas = WristBandDevice.getInstance(context).readDialyData();
							WriteOneDataTask task = new WriteOneDataTask(context,datas);
							NewAgreementBackgroundThreadManager.getInstance().addTask(task);
						}else {
							// Waits 300 ms before and after the pair write on the old API. This
							// blocks onReceive for about 0.6 s in total.
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							WristBandDevice.getInstance(context).writeWristBandPair();
							try {
								Thread.sleep(300);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							ReadOneDataTask task = new ReadOneDataTask(context,
									Constants.BAND_CHARACTERISTIC_DAILY);
							BackgroundThreadManager.getInstance().addTask(task);
							ReadOneDataTask dateTask = new ReadOneDataTask(
									context,Constants.BAND_CHARACTERISTIC_DATE);
							BackgroundThreadManager.getInstance().addTask(dateTask);
						}
					}
					
				}else{
					// With a saved address but no link, restarts the scan and connects straight to
					// the saved band rather than waiting for it to be found.
					if(!TextUtils.isEmpty(UserConfig.getInstance(context).getDerviceAddress())){
						try {
							WristBandDevice.getInstance(context).stopLeScan();
							WristBandDevice.getInstance(context).disconnect();
							WristBandDevice.getInstance(context).startLeScan();
							WristBandDevice.getInstance(context).setLeDevice(
									new WristBand(
											UserConfig.getInstance(context).getDerviceName(),
											UserConfig.getInstance(context).getDerviceAddress()));
							WristBandDevice.getInstance(context).setLeDevice(
									new WristBand(
											UserConfig.getInstance(context).getDerviceName(),
											UserConfig.getInstance(context).getDerviceAddress()));
							WristBandDevice.getInstance(context).connect();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}else if(android.content.Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())){
					// Restarts TimeService after the device boots. Its ticks feed the branch
					// above.
					Intent startServiceIntent = new Intent(context, TimeService.class);
					startServiceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startService(startServiceIntent);
			} else if ("com.telrevio.ACTION_SERVICE_INSERT".equals(intent.getAction())) {
				LocalSportDAO localSportDAO = (LocalSportDAO) DaoFactory
						.getInstance(context).getDAO(DaoFactory.LOCAL_SPORT_DATA);
				LocalSport sport = (LocalSport) intent
						.getSerializableExtra("sport");
				localSportDAO.insert(sport);
			} else if ("com.telrevio.ACTION_SERVICE_PHONE_STEPZERONER"
					.equals(intent.getAction())) {
				UserConfig.getInstance(context).setPhoneStepTime(
						new DateUtil(new Date()).getDay());
				UserConfig.getInstance(context).save(context);
			}
		}
	}
	

	//set service interface
    private IStepServiceCallback.Stub mCallback = new IStepServiceCallback.Stub() {
    	// The last values sent. A callback that repeats all three unchanged posts nothing, so the
    	// UI is not rebuilt for identical readings.
    	private int step;
    	private float distance;
    	private float calorie;
		@Override
		public IBinder asBinder() {
			// A Stub is itself a Binder, so it returns itself as the object the service holds.
			return mCallback;
		}

		@Override
		public void stepsChanged(final int value,float distance,float calorie) throws RemoteException {
			if(step != value || this.distance != distance || this.calorie != calorie){
				step = value;
				this.distance = distance;
				this.calorie= calorie;
				
				// The update reaches the UI through mHandler as message 13, and it is handled
				// there and not on the calling thread.
				Message msg = mHandler.obtainMessage();
				Bundle data = new Bundle();
				data.putInt("step", value);
				data.putFloat("distance", distance);
				data.putFloat("calorie", calorie);
				msg.what = 13;
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Sent to the service with setSensitivity right after it connects.
	 */
	private int sensitivity = 20;
	private boolean isBindService = false;
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
            // After connecting, registers mCallback so that steps start arriving.
            // unbindStepService clears it with null before unbinding.
            mService = IStepService.Stub.asInterface(service);
            try {
	            mService.registerCallback(mCallback);
	            mService.setSensitivity(sensitivity);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			mService = null;
		}
	};
	
	private boolean flash = true;
    /** Wake Lock **/
	private PowerManager powerManager = null;
	private PowerManager.WakeLock wakeLock = null;
	private Handler handler ;
	private String deviceName;
	private String deviceAddress;
	private Myhandler mHandler;
	private Runnable syncRunnable;
	@Override
	public void interpolatedTime(float interpolatedTime) {
		if (enableRefresh && interpolatedTime > 0.5f) {
			enableRefresh = false;
		}
	}
	
	public void addGuide() {
		// Adds the guide on top of the FrameLayout that holds content_frame, filling it fully.
		// Tapping the new_guide_five_over area removes it. It does nothing without an activity or
		// if the parent is not a FrameLayout.
		if (getActivity() != null) {
			View view = getActivity().getWindow().getDecorView()
					.findViewById(R.id.content_frame);
			final View guide_bgView = LayoutInflater.from(context).inflate(
					R.layout.new_guide_five, null);
			guide_five_layout = guide_bgView.findViewById(R.id.new_guide_five_over);
			if (view != null) {
				ViewParent viewParent = view.getParent();
				if (viewParent instanceof FrameLayout) {
					final FrameLayout frameLayout = (FrameLayout) viewParent;
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT,
							FrameLayout.LayoutParams.MATCH_PARENT);
					guide_bgView.setLayoutParams(layoutParams);
					guide_five_layout.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							frameLayout.removeView(guide_bgView);

						}
					});
					frameLayout.addView(guide_bgView);
				}
			}
		}
	}
	

	/**
	 * These animation fields are static, so every instance shares the values set in onCreate.
	 */
	private static ImageButton mAlphaBtn;
	private  static int mCurrAlpha, mOldAlpha;
	private static float mCurrOverlapFactor, mOldOverlapFactor;
	private static float mCurrStartX, mOldStartX;
	private static float mCurrStartY, mOldStartY;
	private static int[] mCurrOverlapOrder, mOldOverlapOrder;
	private static BaseEasingMethod mCurrEasing, mOldEasing;
	private LineChartView mLineChart;
	
	private Paint mLineGridPaint;
	private final Runnable mEnterEndAction = new Runnable() {
		@Override
		public void run() {
		}
	};
	

	
	
			
	/**
	 * The top of the chart's Y axis. initPicData sets a starting value for each tab, and
	 * selectData only raises and rounds it from there.
	 */
	private float max = 10;
	
	private int index = 1;
	UploadEntity upload = null;

	/**
	 * Blocks a second upload while one is running. It goes back to true after all rows are marked,
	 * after a failed upload, or when nothing is pending.
	 */
	private boolean uploadFrag = true;
    List<UploadData> list = null;
	private QueryNetworkDataAsyncTask.OnTaskEndedListener loginEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		// A zero result means the upload succeeded, so the sent rows are marked as uploaded. On
		// any other result the rows stay pending for the next five-minute slot. Either way, a
		// download request follows.
		@Override
		public void onTaskEnded(int result) {

			if (result == 0) {
				updateUploadFlag();
			} else {
				uploadFrag = true;
			}
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					context, R.string.message_login_logining,
					R.string.message_login_success, false,downloadEndedListener);
			DlPedoData dlPedo = new DlPedoData();
			dlPedo.setUid(UserConfig.getInstance(context).getNewUID());
			dlPedo.setPassword(UserConfig.getInstance(context).getPassword());
			dlPedo.setGranu("day");
			dlPedo.setData_type("sport");
			DownloadSportDAO downloadDAO = (DownloadSportDAO) DaoFactory
					.getInstance(context.getApplicationContext())
					.getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
			String str = downloadDAO.getDateMax(UserConfig.getInstance(
					context).getUserName());
			// Downloads daily sport data from the newest stored day (at 00:00) to 23:59 today.
			// With nothing stored, it starts from 197001010000.
			if (str != null) {
				dlPedo.setStartTime(str + "0000");
			} else {
				dlPedo.setStartTime("197001010000");
			}
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			String endtime = TimeUtil.getDateStrDate(calendar, "yyyyMMdd");
			String endtimeEnd = endtime + "2359";
			dlPedo.setEndTime(endtimeEnd);
			
			// The request body is the JSON encoded in Base64 and placed under the method name, the
			// same way uploadData sends udPedoData.
			String dlLoad = Base64.encode(dlPedo.toJson().getBytes());
			HashMap<String, Object> requestParams = Utils.getRequestMap(
					"dlPedoData", dlLoad);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"dlPedoData", requestParams);
			task.execute(params);
		}
	};

	private QueryNetworkDataAsyncTask.OnTaskEndedListener downloadEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
		}
	};
	
	

	/**
	 * Uploads the local sport records that are not yet uploaded to the server.
	 */
	public  synchronized void uploadData() {
		LogUtil.e("+++ DO IN BACKGROUND +++");
		try {
			long uid = UserConfig.getInstance(context).getNewUID();
			String password = UserConfig.getInstance(context).getPassword();
            list = new ArrayList<UploadData>();
			dataList = getSportDataList();
			if (dataList.size() > 0) {
				for (int i = 0; i < dataList.size(); i++) {
					LocalSport sport = dataList.get(i);
					Calendar calendar = Calendar.getInstance();
					// Months are stored starting at 1, while Calendar counts from 0, so a stored
					// month 1 becomes Calendar.JANUARY. Seconds keep their current value, but the
					// format drops them.
					calendar.set(sport.getYear(), sport.getMonth()-1,sport.getDay(),sport.getHour(),sport.getMinute());
					String str = TimeUtil.getDateStrDate(calendar, 
							"yyyyMMddHHmm");
					UploadData uploadData = new UploadData(str,
							String.valueOf(dataList.get(i).getFlag()), String
									.valueOf(dataList.get(i).getSteps()),
							String.valueOf(dataList.get(i).getDistance()),
							String.valueOf(dataList.get(i).getCalorie()),
							dataList.get(i).get_uploaded());
					list.add(uploadData);

				}
				if ( list.size() == 0 || list == null) {
				} else {
					upload = new UploadEntity(uid, password, list);
					QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
							getActivity(), R.string.message_login_loading,
							R.string.message_login_success, false,loginEndedListener);
					
					String str = Base64.encode(upload.toJson().getBytes());
					HashMap<String, Object> requestParams = Utils.getRequestMap(
							"udPedoData", str);
					QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
							"udPedoData", requestParams);
					task.execute(params);
				}
			}else{
				uploadFrag = true;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	private void writeTimeDataToWristBand(){
		// On the new API, queues three commands in this order: clock sync, minute data request,
		// daily data request.
		byte[] timeData = getWristBand().readWristBandTime();
		WriteOneDataTask timeTask = new WriteOneDataTask(context,timeData);
		NewAgreementBackgroundThreadManager.getInstance().addTask(timeTask);
		byte[] minuteData = getWristBand().writeWristBandMintunue();
		WriteOneDataTask minuteTask = new WriteOneDataTask(context,minuteData);
		NewAgreementBackgroundThreadManager.getInstance().addTask(minuteTask);
		byte[] dailyData = getWristBand().readDialyData();
		WriteOneDataTask dailyTask = new WriteOneDataTask(context,dailyData);
		NewAgreementBackgroundThreadManager.getInstance().addTask(dailyTask);
	}
	
	/**
	 * Marks every sent row as uploaded by its timestamp. uploadFrag becomes true only on the last
	 * row, and the list is cleared there for the next cycle.
	 */
	private void updateUploadFlag() {
			for (int i = 0; i < dataList.size(); i++) {
				if (i == dataList.size() - 1) {
					localSportDAO.updateExportFlag(dataList.get(i)
							.getTimestamp());
					dataList.clear();
					uploadFrag = true;
				} else {
					localSportDAO.updateExportFlag(dataList.get(i)
							.getTimestamp());
					uploadFrag = false;
				}
			}
	}
	
	private List<LocalSport> getSportDataList() {
	
		// Rows whose _UPLOADED column is 0 are the ones still waiting to be sent.
		return localSportDAO.queryByField("_UPLOADED", 0, null);
	}
	
	@SuppressLint("UseSparseArrays")
	private void selectData(String field, String title,int type) {
		float[] values = new float[24];
		int[] indexs = new int[24];
		for (int i = 0; i < 24; i++) {
			if(type ==1){
				if (UserConfig.getInstance(context).isGsensor()) {
					int num = localSportDAO.querySumDatabyHour(field,
							TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
							TimeUtil.getDateDay(), i+"", "0",UserConfig.getInstance(context).getUserName(),"G");
					indexs[i] = num;
					values[i] = num;
				} else {
					if (field.equalsIgnoreCase("DISTANCE")) {
						if (UserConfig.getInstance(context).isEnglishUnit()) {
							int num = localSportDAO.querySumDatabyHour(
									field, TimeUtil.getDateYear(),
									TimeUtil.getDateMonth(),
									TimeUtil.getDateDay(), i+"", "0",UserConfig.getInstance(context).getUserName(),"B");
							// For English units the distance is converted to miles. indexs keeps
							// only the truncated whole part, so for example 0.8 mile counts as 0
							// when max is chosen.
							indexs[i] = (int) Utils.meterToMile(num);
							values[i] = (float) Utils.meterToMile(num);
						} else {
							int num = localSportDAO.querySumDatabyHour(
									field, TimeUtil.getDateYear(),
									TimeUtil.getDateMonth(),
									TimeUtil.getDateDay(), i+ "", "0",UserConfig.getInstance(context).getUserName(),"B");
							indexs[i] = num;
							values[i] = num;
						}
					} else {
						int num = localSportDAO.querySumDatabyHour(field,
								TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
								TimeUtil.getDateDay(), i+"", "0",UserConfig.getInstance(context).getUserName(),"B");
						indexs[i] = num;
						values[i] = num;
					}
				}
			}else{
				if (UserConfig.getInstance(context).isGsensor()) {
					int num = 0;
					num = localSportDAO.querySumByFlag(field,
							TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
							TimeUtil.getDateDay(), i+"", "0",  "G",UserConfig.getInstance(context).getUserName()) ;
					
					indexs[i] = num*5;
					values[i] = num*5;
				}else{
					int num = 0;
					num = localSportDAO.querySumByFlag(field,
							TimeUtil.getDateYear(), TimeUtil.getDateMonth(),
							TimeUtil.getDateDay(), i+"", "0",  "B",UserConfig.getInstance(context).getUserName()) ;
					
					indexs[i] = num*5;
					values[i] = num*5;
				}
			}
			
		}
		for (int i = 0; i < indexs.length; i++) {
			max = indexs[i] > max ? indexs[i] : max;
		}
		// English units, for example: max 7 becomes 7+5-2 = 10, max 10 becomes 15, and max 123
		// becomes 123+50-23 = 150.
		if(UserConfig.getInstance(context).isEnglishUnit()){
			if(max <1){
				max = 1;
			}else if(max >=1 && max < 2){
				max = 2;
			}else if(max >=2 && max < 3){
				max = 3;
			}else if(max >=3 && max < 50){
				max = (int)max+5 - (int)max%5;
			}else {
				max = (int)max+50 - (int)max%50;
			}
		}else{
			// Metric units: 1234 becomes (1234+100)/100*100 = 1300, 150 becomes 160, and anything
			// below 99 becomes 100. The boundary values 99–100, 999–1000 and 9999 and up are left
			// as they are, so the steps start value of 1000 stays 1000.
			if(max >1000 && max < 9999){
				max = ((int) max + 100) / 100 * 100;
			}else if(max >100 && max < 999){
				max = ((int) max + 10) / 10 * 10;
			}else if(max < 99){
				max = 100;
			}
		}
		
		loadXtitle(values);
	}
	
	
	private void loadLineView() {
		// Builds the dashed, anti-aliased grid paint used for the horizontal lines. loadXtitle
		// calls this again before every redraw.
		mLineChart = rootView.findViewById(R.id.pic_view);
		mLineGridPaint = new Paint();
		mLineGridPaint.setColor(context.getResources().getColor(R.color.line));
		mLineGridPaint.setPathEffect(new DashPathEffect(new float[] { 2, 2 }, 0));
		mLineGridPaint.setStyle(Paint.Style.STROKE);
		mLineGridPaint.setAntiAlias(true);
		mLineGridPaint.setStrokeWidth(Tools.fromDpToPx(.25f));

	}

	private void updateLineChart(float[] values) {
		// Only every third hour gets a label ("0:00", "3:00" … "21:00"), so the 24 points fit on
		// the axis.
		String[] lables = new String[24];
		for (int i = 0; i < 24; i++) {
			if(i%3 == 0){
				lables[i] = i + ":00";
			} else {
				lables[i] = "";
			}
		}
		mLineChart.reset();

		LineSet dataSet = new LineSet();
		
		dataSet.addPoints(lables, values);
		dataSet.setDots(true)
				   .setDotsColor(Color.WHITE)
				   .setDotsRadius( Tools.fromDpToPx(1))
				   .setDotsStrokeThickness(Tools.fromDpToPx(1))
				   .setDotsStrokeColor(Color.rgb(118, 118, 118))
				   .setLineColor(Color.rgb(118, 118, 118))
				   .setLineThickness(Tools.fromDpToPx(1));
		   
			   mLineChart.addData(dataSet);
			   // The Y axis has ten steps: a max of 1300 gives a step of 130.0.
			   String axisStep = (max/10)+"";
			   if(axisStep.indexOf(String.valueOf(',')) != -1){
				   axisStep =axisStep.replace(',', '.');
				   }
			   mLineChart.setBorderSpacing(Tools.fromDpToPx(1))//set Border Padding 
				   .setHorizontalGrid(mLineGridPaint)
				   .setXAxis(false)
				   .setXLabels(XController.LabelPosition.OUTSIDE)
				   .setYAxis(false)
				   .setYLabels(YController.LabelPosition.OUTSIDE)
				   .setAxisBorderValues(0,max,Float.parseFloat(axisStep))
				   .setLabelsMetric("")
				   .show(getAnimation(true).setEndAction(mEnterEndAction));
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			mLineChart.setLayoutParams(layoutParams);
			layoutParams.setMargins(10,0,10,20);


	}
	
	
	/**
	 * Only the true branch is used here. It builds the entry animation from the static fields set
	 * in onCreate.
	 */
	private com.db.chart.view.animation.Animation getAnimation(boolean newAnim) {
		return (newAnim) ? new com.db.chart.view.animation.Animation()
		.setAlpha(mCurrAlpha).setEasing(mCurrEasing)
		.setOverlap(mCurrOverlapFactor, mCurrOverlapOrder) .setStartPoint(mCurrStartX, mCurrStartY) :
		new com.db.chart.view.animation.Animation() .setAlpha(mOldAlpha)
		.setEasing(mOldEasing) .setOverlap(mOldOverlapFactor, mOldOverlapOrder)
		.setStartPoint(mOldStartX, mOldStartY);
	}

	private void loadXtitle(float[] values) {
		loadLineView();
		updateLineChart(values);
	}

	
	/**
	 * Sets the starting axis maximum for the tab (steps 1000, calories 50, distance 1, time 50),
	 * then posts the chart message. Only the time tab uses type 0, which counts slots.
	 */
	private void initPicData(int index) {
		String[] title = { getString(R.string.health_title_steps),
				getString(R.string.health_title_calory),
				getString(R.string.health_title_distance),
				getString(R.string.health_title_time) };
		Message message =null;
		switch (index) {
			case 1:
				max = 1000;
				message = Message.obtain();
				Bundle data = new Bundle();
				data.putString("steps", "STEPS");
				data.putString("title", title[0]);
				data.putString("danwei", "STEPS");
				data.putInt("type", 1);
				message.setData(data);
				message.what = 8;
				mHandler.sendMessage(message);
				break;
			case 2:
				max = 50;
				message = Message.obtain();
				data = new Bundle();
				data.putString("calorie", "CALORIE");
				data.putString("title", title[1]);
				data.putString("danwei", "CALORIE");
				data.putInt("type", 1);
				message.what = 9;
				message.setData(data);
				mHandler.sendMessage(message);
				break;
			case 3:
				max = 1;
				message = Message.obtain();
				 data = new Bundle();
				data.putString("distance", "DISTANCE");
				data.putString("title", title[2]);
				data.putString("danwei", "DISTANCE");
				data.putInt("type", 1);
				message.what = 10;
				message.setData(data);
				mHandler.sendMessage(message);
				break;
			case 4:
				max = 50;
				message = Message.obtain();
				data = new Bundle();
				data.putString("flag", "FLAG");
				data.putString("title", title[3]);
				data.putString("danwei", "FLAG");
				data.putInt("type", 0);
				message.what = 11;
				message.setData(data);
				mHandler.sendMessage(message);
				break;

			default:
				break;
		}
	}
	
	LocalSportDAO localSportDAO;

}
