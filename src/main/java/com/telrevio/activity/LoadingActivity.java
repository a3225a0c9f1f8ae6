/*
 * Acts as the launch screen: it shows a background, runs a 2-second alpha animation, and decides
 * where to go when the animation ends. If a user name is stored, it also starts a download of
 * daily sport data from the last stored date up to today. The isFirst flag then chooses the route.
 * When it is set, it is cleared and the main screen opens. Otherwise the base tables are
 * recreated, ten scale users and six alarms are seeded, the flag is set and the splash flow opens.
 * The activity joins the application's screen manager in onCreate and leaves it in onDestroy.
 */
package com.telrevio.activity;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.telrevio.common.ImageUtils;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.ClockDAO;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.WeightUserDAO;
import com.telrevio.moldel.ClockEntity;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.ElectronicScaleUserInfoEntity;
import com.telrevio.moldel.UserConfig;
import com.telrevio.sqlite.DCSQLiteOpenHelper;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LoadingActivity extends Activity implements Animation.AnimationListener {

	private Context context;
	private LinearLayout startBackground;
	/**
	 * Used only in the branch that rebuilds the base tables.
	 */
	DCSQLiteOpenHelper mHelper ;
	SQLiteDatabase db ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = View.inflate(this, R.layout.activity_app_start, null);
		startBackground = view.findViewById(R.id.startBackground);
        context=this;
		ZeronerApplication application = (ZeronerApplication) getApplication();
		// Paired with removeActivity in onDestroy, which keeps the screen manager's list in step
		// with this activity's lifetime.
		application.getScreenManager().pushActivity(this);
		setContentView(view);
		startBackground.setBackground(ImageUtils.ControlBitMap(context, R.drawable.start_background));
		// Sets the request flag to 1 and saves it on every launch.
		UserConfig.getInstance(context).setIsRequest(1);
		UserConfig.getInstance(context).save(context);
		// Moving from 0.9 to 1.0 opacity is a slight change. The 2000 ms duration decides how long
		// this screen stays before onAnimationEnd routes onward.
		AlphaAnimation anim = new AlphaAnimation(0.9f, 1.0f);
		anim.setDuration(2000);
		anim.setAnimationListener(this);
		view.startAnimation(anim);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		//已登录时下载运动数据

		if(!TextUtils.isEmpty(UserConfig.getInstance(context).getUserName())) {
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					context, R.string.message_login_logining,
					R.string.message_login_success, false, loginEndedListener);
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			DlPedoData dlpedo = new DlPedoData();
			dlpedo.setUid(UserConfig.getInstance(context).getNewUID());
			dlpedo.setPassword(UserConfig.getInstance(context).getPassword());
			dlpedo.setGranu("day");
			dlpedo.setData_type("sport");

			DownloadSportDAO downloadDAO = (DownloadSportDAO) DaoFactory.getInstance(getApplicationContext()).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
			// Starts from the latest stored date for this user followed by "0000", or from
			// "197001010000" when nothing is stored. The end is today's yyyyMMdd followed by
			// "2359".
			String datemax = downloadDAO.getDateMax(UserConfig.getInstance(context).getUserName());
			if (datemax != null) {
				dlpedo.setStartTime(datemax + "0000");
			} else {
				dlpedo.setStartTime("197001010000");
			}


			Calendar curr = Calendar.getInstance();
			curr.setTime(new Date());
			String endtime = TimeUtil.getDateStrDate(curr, "yyyyMMdd");
			dlpedo.setEndTime(endtime+"2359");
			String dlLoad = dlpedo.toJson();
			// Same encoding as the other requests: JSON, then Base64, then a map keyed by the
			// method name.
			String dlLoadStr = Base64.encode(dlLoad.getBytes());
			requestParams = Utils.getRequestMap("dlPedoData", dlLoadStr);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam param = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"dlPedoData", requestParams);
			task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[]{param});
		}

		// When the flag is set, it is cleared and saved before the main screen opens.
		if(UserConfig.getInstance(this).isFirst()){
			UserConfig.getInstance(this).setFirstLogin(false);//不是第一次登陆
			UserConfig.getInstance(this).setConnectOk("YY");
			UserConfig.getInstance(this).save(this);
			UI.startMain(this);;
			finish();
		}else {
			// Dropping and recreating the table leaves it empty, so the seeding below starts from
			// a known state.
			mHelper = new DCSQLiteOpenHelper(this);
			db = mHelper.getWritableDatabase();
			mHelper.dropBaseDataTable(db);
			mHelper.createBaseDataTable(db);
			mHelper.close();
			WeightUserDAO weightUserDAO = (WeightUserDAO) DaoFactory.getInstance(getApplicationContext()).getDAO(DaoFactory.WEIGHT_USER_DATA);//初始化体重秤的用户
			// Seeds scale users with ids 0 to 9. The alarm loop further down seeds ids 1 to 6.
			for (int i = 0; i<10;i++){
				weightUserDAO.insert(new ElectronicScaleUserInfoEntity(i,1));
			}
			UserConfig.getInstance(this).setFirstLogin(true);
			UserConfig.getInstance(this).save(this);

			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
            ClockDAO clockDAO = (ClockDAO) DaoFactory.getInstance(getApplicationContext()).getDAO(DaoFactory.CLOCK_DATA);//初始化闹钟
			for (int i = 1; i<7;i++){
				clockDAO.insert(new ClockEntity(i,1));
			}
			UserConfig.getInstance(context).setSpalistConnect(true);
			// Both branches finish, so back from the next screen does not return to the launch
			// screen.
			UI.startSplsh(this);;
			finish();
		}
	}


	/**
	 * Does nothing, so the download's result does not affect navigation.
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener loginEndedListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
		}
	};



	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
	
	@Override
	protected void onDestroy() {
		// Mirrors the push in onCreate.
		ZeronerApplication	application=(ZeronerApplication) getApplication();
		application.getScreenManager().removeActivity(this);
		super.onDestroy();
	}

}
