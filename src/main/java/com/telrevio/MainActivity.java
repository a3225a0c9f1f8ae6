/*
 * Main screen that hosts a content fragment under a sliding side menu and, when created, starts a
 * chain of background server requests: login, profile, daily sport data, sleep data, and a
 * one-time grade and update check. Every request is built the same way: a model object (or a query
 * string for sleep data) is turned into text, Base64-encoded, wrapped by Utils.getRequestMap under
 * a method name, and run by a QueryNetworkDataAsyncTask whose listener reacts to an integer result
 * code. The UserConfig singleton is the shared state; it is changed and saved many times, and
 * listeners read from it after a task ends. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy; other screens use it to open the menu or close this activity.
 */
package com.telrevio;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.BitmapManager;
import com.telrevio.common.ImageUtils;
import com.telrevio.common.TimeService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.DownloadSleepDataDAO;
import com.telrevio.dao.DownloadSportDAO;
import com.telrevio.dao.HxFriendsDAO;
import com.telrevio.fragment.ContentFragment;
import com.telrevio.fragment.MenuFragment;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.DlPedoData;
import com.telrevio.moldel.GetProfile;
import com.telrevio.moldel.HXFriendsEntity;
import com.telrevio.moldel.HxFriendList;
import com.telrevio.moldel.HxFriendListEntity;
import com.telrevio.moldel.HxFriendListResponse;
import com.telrevio.moldel.HxFriendListResponseEntity;
import com.telrevio.moldel.PersonGrade;
import com.telrevio.moldel.Register;
import com.telrevio.moldel.UserConfig;
import com.telrevio.moldel.VersionsDetection;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.QueryNetworkDataAsyncTask.OnTaskEndedListener;
import com.telrevio.task.QueryNetworkDataAsyncTask.QueryNetworkDataParam;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject.OnTaskEndedObjectListener;
import com.telrevio.task.QueryNetworkDataAsyncTaskObject.QueryNetworkDataParamObject;
import com.telrevio.util.Base64;
import com.telrevio.util.LogUtil;
import com.telrevio.util.TimeUtil;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.wolder.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class MainActivity extends SlidingFragmentActivity {
    private Context mContext;
    private Fragment mContent;
    private Fragment mMenu;
    private HxFriendsDAO dao;
    private String deviceAddress;
    private String deviceName;
    private ImageView titleRed;//主界面标题栏上的小红点

    /**
     * One Intent instance is reused for every photo-download broadcast sent from
     * personCenterListener.
     */
    private Intent intent = new Intent("com.kunket.ACTION_PERSONCENTER_USER_PHOTO_DOWNLOAD");// 用户头像下载更新
    /**
     * One Intent instance is reused; gradeEndedListener overwrites its two extras before each
     * broadcast.
     */
    private Intent gradeintent = new Intent("com.kunket.ACTION_PERSON_GRADE");// 个人等级
    private int versionCode;

    /**
     * Written to the saved state bundle under "isConflict" in onSaveInstanceState.
     */
    public boolean isConflict = false;
    /**
     * Read through getCurrentAccountRemoved and saved under "account_removed".
     */
    private boolean isCurrentAccountRemoved = false;
    /**
     * Installed version code, set in onCreate and sent as the current version in the appUpdate
     * request.
     */
    private int localVersion;
    /**
     * 获取好友列表
     */
    private OnTaskEndedObjectListener getFriendListListener = new OnTaskEndedObjectListener() {
        @Override
        public void onTaskEnded(Object result) {
            // The cast requires the task to deliver an HxFriendListResponseEntity; any other type
            // throws ClassCastException here.
            HxFriendListResponseEntity response = (HxFriendListResponseEntity) result;
            List<HxFriendListResponse> list = response.getList();
            // One entity object is reused for the whole loop; each pass overwrites every field
            // before dao.insert, so each row gets that friend's values.
            HXFriendsEntity entity = new HXFriendsEntity();
            int friendCount = dao.querySum();
            // The server list is written only when the local friend table is empty; if any rows
            // exist, the response is dropped and nothing is merged or updated.
            if (friendCount == 0) {
                for (int i = 0; i < list.size(); i++) {
                    entity.setFimage(list.get(i).getIcon());
                    entity.setFnick(list.get(i).getNickname());
                    entity.setFuid(list.get(i).getUid());
                    // Each friend row is tagged with the current user's id so the rows belong to
                    // this account.
                    entity.setUid(UserConfig.getInstance(mContext).getNewUID());
                    entity.setFbirthday(list.get(i).getBirthday());
                    entity.setFgender(list.get(i).getGender());
                    entity.setFcity(list.get(i).getCity());
                    entity.setFheight(list.get(i).getHeight());
                    entity.setFweight(list.get(i).getWeight());
                    entity.setFsignature(list.get(i).getSignature());
                    dao.insert(entity);
                }
            }
        }
    };
    /**
     * 个人中心监听
     */
    private OnTaskEndedListener personCenterListener = new OnTaskEndedListener() {
        @Override
        public void onTaskEnded(int result) {
            // A result of 2001 only adds a login-error toast; the photo download below still runs
            // for any result.
            if (result == 2001) {
                Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
            }
            // Only null is checked, so an empty URL still starts a download attempt.
            if (UserConfig.getInstance(mContext).getPhotoURL() != null) {// 有头像地址时下载头像
                // The download runs on a plain background thread. Any exception is caught and
                // printed, so a failed fetch leaves the stored bitmap as it was and sends no
                // broadcast.
                new Thread() {
                    public void run() {
                        Bitmap bm;
                        try {
                            bm = BitmapManager.getImage(UserConfig.getInstance(mContext).getPhotoURL());
                            // The bitmap is turned into a string so it can be kept in UserConfig
                            // and saved with the other settings.
                            String strBitmap = Util.bitmaptoString(bm);

                            UserConfig.getInstance(mContext).setBitmap(strBitmap);
                            UserConfig.getInstance(mContext).save(mContext);
                            // Sent only after save, so receivers that read UserConfig see the new
                            // photo.
                            sendBroadcast(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    };
    /**
     * 广播接收事件
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate matches only these two actions, so every delivered
            // intent takes one of the branches.
            if (intent.getAction().equals("com.kunket.ACTION_SHOW_MENU")) {
                getSlidingMenu().showMenu();
            } else if (intent.getAction().equals("com.kunket.ACTION_MAINACTIVITY_FINISH")) {
                finish();
            }
        }
    };
    /**
     * 登录监听
     */
    private OnTaskEndedListener loginEndedListener = new OnTaskEndedListener() {
        // Does nothing with the login result; the listener is passed so the login and sleep tasks
        // have a callback.
        @Override
        public void onTaskEnded(int result) {

        }
    };
    /**
     * 版本监听
     */
    private OnTaskEndedListener versionEndedListener = new OnTaskEndedListener() {
        @Override
        public void onTaskEnded(int result) {
            if (result == 0) {
                // Parses the server version string saved in UserConfig as an int; a non-numeric
                // value throws NumberFormatException. Example: server "12" against installed 11
                // sends the update broadcast, and "11" sends nothing.
                int versionCode = Integer.parseInt(UserConfig.getInstance(mContext).getVer());
                if (versionCode > UserConfig.getInstance(mContext).getAppVision()) {
                    mContext.sendBroadcast(new Intent("com.telrevio.ACTION_SOFTWARE_UPDATE"));
                }
            }
            if (result == 2001) {
                Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
            }
            if (result == QueryNetworkDataAsyncTask.NETWORK_ERROR) {
                Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
            }

        }
    };
    /**
     * 等级监听
     */
    private OnTaskEndedListener gradeEndedListener = new OnTaskEndedListener() {
        @Override
        public void onTaskEnded(int result) {
            if (result == 0) {
                // Level and ratio are read from UserConfig after a successful task and attached to
                // the shared intent before saving and broadcasting.
                gradeintent.putExtra("gradeLevel", UserConfig.getInstance(mContext).getLevel());
                gradeintent.putExtra("gradeupdateRatio", UserConfig.getInstance(mContext).getUpdateRatio());
                UserConfig.getInstance(mContext).save(mContext);
                mContext.sendBroadcast(gradeintent);// 等级
            }
            if (result == 2001) {
                Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
            }
            if (result == QueryNetworkDataAsyncTask.NETWORK_ERROR) {
                Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main);
        mContext = this;

        // Stores the device's language code (for example "zh" or "en") as the font setting on
        // every launch.
        String local = Locale.getDefault().getLanguage();
        LogUtil.i("info", "{{{{{{{{{{{{{{{{{{{{{{{{{" + local + "}}}}}}}}}}}}}}}}}}}}}}}}}}");
        UserConfig.getInstance(mContext).setSysFont(local);
        UserConfig.getInstance(mContext).save(mContext);
        // Friend DAO used by getFriendListListener; it must be set before any friend-list task
        // ends.
        dao = (HxFriendsDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.HX_FRIENDS_LIST_DATA);//好友
        deviceName = UserConfig.getInstance(this).getDerviceName();
        deviceAddress = UserConfig.getInstance(this).getDerviceAddress();
        // Sets the refresh flag to true on every creation of this screen.
        UserConfig.getInstance(mContext).setReflush(true);
        UserConfig.getInstance(mContext).save(mContext);


        titleRed = findViewById(R.id.title_red);

        IntentFilter filter = new IntentFilter("com.kunket.ACTION_SHOW_MENU");
        filter.addAction("com.kunket.ACTION_MAINACTIVITY_FINISH");
        // Records the installed version code, then reads it back into localVersion for
        // detectionVersion.
        UserConfig.getInstance(mContext).setAppVision(Util.getClientVersionCode(mContext));
        localVersion = UserConfig.getInstance(mContext).getAppVision();
        UserConfig.getInstance(mContext).save(mContext);
        // Both branches log in with the stored credentials and differ only in the connection
        // marker: "" when no device name and no address are stored, "YY" when either one is
        // present.
        if (deviceAddress == null && deviceName == null) {
            UserConfig.getInstance(this).setConnectOk("");
            UserConfig.getInstance(this).save(this);
            login(UserConfig.getInstance(mContext).getUserName(), UserConfig.getInstance(mContext).getPassword());
        } else {
            UserConfig.getInstance(this).setConnectOk("YY");
            UserConfig.getInstance(this).save(this);
            login(UserConfig.getInstance(mContext).getUserName(), UserConfig.getInstance(mContext).getPassword());
        }
        // Registered before the finish() calls below; onDestroy unregisters it, so registration
        // and removal stay paired.
        registerReceiver(mReceiver, filter);
        // After the guide starts and the flag is cleared, finish() only schedules the close; the
        // rest of onCreate still runs in this call.
        if (UserConfig.getInstance(mContext).isSpalish()) {//启动欢迎页面调用
            UI.startGuide(this);
            UserConfig.getInstance(mContext).setSpalish(false);
            finish();
        }
        initSlidingMenu(savedInstanceState);//侧边栏
        // The check uses &&, so a stored name with an empty password, or the reverse, does not
        // send the user to sign-in.
        if (TextUtils.isEmpty(UserConfig.getInstance(mContext).getUserName()) && TextUtils.isEmpty(UserConfig.getInstance(mContext).getPassword())) {//用户名和密码都为空的话进入登录界面
            UI.startSignin(this);
            finish();
        }

        // These requests run asynchronously, so their results may arrive in any order regardless
        // of the order they are started here.
        downloadPersonData();
        downloadDialyData();

        // Starts the service that syncs time, alongside the network requests.
        Intent service = new Intent(this, TimeService.class);
        startService(service);//同步时间
        downloadSleepData();
        detectionVersion();
    }

    /**
     * 登录服务
     *
     * @param username
     * @param password
     */
    private void login(String username, String password) {
        // The result goes to loginEndedListener, which ignores it.
        QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext,
                R.string.message_login_loading, R.string.message_login_success,
                false, loginEndedListener);
        QueryNetworkDataParam param = null;
        HashMap<String, Object> map = new HashMap<String, Object>();
        Register register = new Register();
        register.setEmail(username);
        register.setPassword(password);
        final String content = register.toJson();
        // The JSON is encoded with the platform default charset before Base64.
        final String str = Base64.encode(content.getBytes());
        // "login" is both the request method name and the task's parameter key.
        map = Utils.getRequestMap("login", str);
        param = new QueryNetworkDataParam("login", map);
        task.execute(new QueryNetworkDataParam[]{param});
    }

    /**
     * 获取好友列表
     */
    private void getFriendList(long uid, long getFriendTime) {
        // Uses the Object-based task so the listener receives a parsed response object rather than
        // an int code.
        QueryNetworkDataAsyncTaskObject task = new QueryNetworkDataAsyncTaskObject(mContext, R.string.message_login_loading, R.string.message_login_success, true, getFriendListListener);

        QueryNetworkDataParamObject param = null;
        HashMap<String, Object> map = new HashMap<String, Object>();
        HxFriendListEntity apply = new HxFriendListEntity();
        HxFriendList obj = apply.getContent();
        obj.setUid(uid);
        obj.setGetFriendTime(0);
        // The outer envelope carries the current user's id and password, while the content's uid
        // comes from the argument.
        apply.setUid(UserConfig.getInstance(mContext).getNewUID());
        apply.setPassword(UserConfig.getInstance(mContext).getPassword());
        apply.setContent(obj);

        final String content = apply.toJson();
        final String str = Base64.encode(content.getBytes());
        map = Utils.getRequestMap("userFriend#friendList", str);
        param = new QueryNetworkDataParamObject("userFriend#friendList", map);
        task.execute(new QueryNetworkDataParamObject[]{param});
    }

    /**
     * 个人信息数据
     */
    private void downloadPersonData() {
        // Runs only when no user info is cached, whether it is null or empty; otherwise the
        // profile is not requested again.
        if (UserConfig.getInstance(mContext).getUserInfo() == null || "".equals(UserConfig.getInstance(mContext).getUserInfo())) {
            QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(this, R.string.message_login_loading, R.string.message_login_success, false, personCenterListener);
            QueryNetworkDataParam param = null;
            HashMap<String, Object> map = new HashMap<String, Object>();
            // 调用网络接口
            GetProfile getProfile = new GetProfile();
            getProfile.setUid(UserConfig.getInstance(mContext).getNewUID());
            getProfile.setPassword(UserConfig.getInstance(mContext).getPassword());
            final String profileJson = getProfile.toJson();
            final String encodedProfile = Base64.encode(profileJson.getBytes());
            map = Utils.getRequestMap("getProfile", encodedProfile);
            param = new QueryNetworkDataParam("getProfile", map);
            task.execute(new QueryNetworkDataParam[]{param});
        }
    }

    /**
     * 当前账号是否已被移除
     */
    public boolean getCurrentAccountRemoved() {
        // Reports the flag that onSaveInstanceState also stores; this class never changes it.
        return isCurrentAccountRemoved;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 退出
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves the whole task to the background instead of closing the screen, then
        // broadcasts so the sport screen can unregister.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            moveTaskToBack(false);


            Intent intent = new Intent("com.kunket.ACTION_UNREGISTER_SPORTFRAGMENT");// 相当于关掉运动界面
            sendBroadcast(intent);
            // In power-saving mode, leaving with Back also disconnects the wristband.
            if (UserConfig.getInstance(this).isPowerSaving()) {
                WristBandDevice.getInstance(this).disconnect();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 侧边栏
     *
     * @param savedInstanceState
     */
    private void initSlidingMenu(Bundle savedInstanceState) {
        // check if the content frame contains the menu frame
        if (findViewById(R.id.menu_frame) == null) {
            // With no menu_frame in the main layout, the menu goes in the behind view and sliding
            // is turned on. Otherwise the menu is already laid out on screen, so a blank view goes
            // behind and sliding is turned off.
            setBehindContentView(R.layout.menu_frame);
            getSlidingMenu().setSlidingEnabled(true);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        } else {
            // add a dummy view
            View v = new View(this);
            setBehindContentView(v);
            getSlidingMenu().setSlidingEnabled(false);
            getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
        }

        // restore or create the Above View fragment
        if (savedInstanceState != null)
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
        // Restores the fragment saved under "mContent" by onSaveInstanceState; a new
        // ContentFragment is made only when nothing was restored.
        if (mContent == null)
            mContent = new ContentFragment();

        // set the Above View
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, mContent)
                .commit();

        // set the Behind View
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, new MenuFragment())
                .commit();

        // customize the SlidingMenu
        SlidingMenu sm = getSlidingMenu();
        // Several behind-view settings are set in a row; the 250dp width is converted to pixels
        // for the device density.
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setFadeEnabled(false);
        sm.setBehindScrollScale(0.25f);
        sm.setFadeDegree(0.25f);
        sm.setBehindWidth(Util.dip2px(mContext, 250));//侧边栏宽度250
        sm.setBackground(ImageUtils.ControlBitMap(mContext, R.drawable.menu_background));
        sm.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Scales the menu from 0.75 when closed to 1.0 when fully open; at percentOpen 0.5
                // the scale is 0.875. The pivot sits at minus half the width, at mid-height.
                float scale = (float) (percentOpen * 0.25 + 0.75);
                canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
            }
        });
        sm.setAboveCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Shrinks the content from 1.0 when closed to 0.75 when fully open; at 0.5 it is
                // 0.875, pivoting on the left edge at mid-height.
                float scale = (float) (1 - percentOpen * 0.25);
                canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
            }
        });
    }

    /**
     * 判断服务是否运行
     *
     * @param context
     * @param serviceName
     * @return true 在运行  false 不在运行
     */
    public static boolean isServiceWorked(Context context, String serviceName) {
        // Asks for every running service with no limit and compares fully qualified class names;
        // it returns true at the first match and false if none match.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningServiceInfo> runningService = activityManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName().equals(serviceName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 下载手环数据
     */
    private void downloadDialyData() {
        // No listener is passed, so nothing here acts on the result of the sport download.
        QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.message_login_logining, R.string.message_login_success, false, null);

        QueryNetworkDataParam param = null;
        HashMap<String, Object> map = new HashMap<String, Object>();
        DlPedoData dlPedo = new DlPedoData();
        dlPedo.setUid(UserConfig.getInstance(mContext).getNewUID());
        dlPedo.setPassword(UserConfig.getInstance(mContext).getPassword());
        dlPedo.setGranu("day");
        dlPedo.setData_type("sport");

        DownloadSportDAO downloadDAO = (DownloadSportDAO) DaoFactory.getInstance(mContext).getDAO(DaoFactory.DOWNLOAD_SPORT_DATA);
        String str = downloadDAO.getDateMax(UserConfig.getInstance(mContext).getUserName());

        // With no stored sport data, the request starts at "197001010000" to fetch the whole
        // history. Otherwise it always starts seven days before today at 0000, whatever the stored
        // max date is: if today is the 10th, the start is the 3rd.
        if (str == null) {
            dlPedo.setStartTime("197001010000");
        } else {
            DateUtil date = new DateUtil(new Date());
            date.addDay(-7);
            String dateStr = date.getSyyyyMMddDate();
            dlPedo.setStartTime(dateStr + "0000");
        }

        /**
         * 获取系统当前时间
         */
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // End time is today at 2359 in the same yyyyMMddHHmm layout as the start.
        String endtime = TimeUtil.getDateStrDate(calendar, "yyyyMMdd");
        String endtimeEnd = endtime + "2359";
        dlPedo.setEndTime(endtimeEnd);
        final String dlLoad = Base64.encode(dlPedo.toJson().getBytes());
        map = Utils.getRequestMap("dlPedoData", dlLoad);
        param = new QueryNetworkDataParam("dlPedoData", map);
        task.execute(new QueryNetworkDataParam[]{param});

    }


    public void switchContent(Fragment fragment) {
        // The cast throws ClassCastException for any fragment other than a ContentFragment;
        // mContent is what onSaveInstanceState saves.
        mContent = (ContentFragment) fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.content_frame, fragment)
                .commit();
        // Closes the menu so the new content is shown.
        getSlidingMenu().showContent();
    }

    public void switchMenuContent(Fragment fragment) {

        // The cast throws ClassCastException for anything other than a MenuFragment; the menu is
        // then opened to show the replacement.
        mMenu = (MenuFragment) fragment;
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.menu_frame, fragment)
                .commit();
        getSlidingMenu().showMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isConflict", isConflict);
        outState.putBoolean("account_removed", isCurrentAccountRemoved);
        // Saves the current content fragment under the key initSlidingMenu reads back.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }


    @Override
    protected void onDestroy() {
        // Removes this activity from the application's screen manager and unregisters the receiver
        // before the framework teardown.
        ZeronerApplication application = (ZeronerApplication) getApplication();
        application.getScreenManager().removeActivity(this);
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * 获取睡眠数据
     */
    private void downloadSleepData() {
        QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.message_login_logining, R.string.message_login_success, false, loginEndedListener);

        QueryNetworkDataParam param = null;
        HashMap<String, Object> map = new HashMap<String, Object>();
        // Unlike the other requests, this payload is a URL-style key=value string rather than
        // JSON, and it is Base64-encoded the same way.
        StringBuffer sb = new StringBuffer();
        sb.append("uid=" + UserConfig.getInstance(mContext).getNewUID());
        sb.append("&password=" + UserConfig.getInstance(mContext).getPassword());
        DownloadSleepDataDAO sleepDownDAO = (DownloadSleepDataDAO) DaoFactory.getInstance(getApplicationContext()).getDAO(DaoFactory.SLEEP_DOWNLOAD_DATA);
        String str = sleepDownDAO.getDateMax(UserConfig.getInstance(mContext).getUserName());

        // The stored max date gets "0000" appended to match the yyyyMMddHHmm layout of endTime, so
        // sleep data is fetched from the latest stored day onward. With no stored data it starts
        // at "197001010000".
        if (str != null) {
            str = str + "0000";
            sb.append("&startTime=" + str);
        } else {
            sb.append("&startTime=197001010000");
        }
        /**
         * 获取系统当前时间
         */
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String endtime = TimeUtil.getDateStrDate(calendar, "yyyyMMdd");
        String endtimeEnd = endtime + "2359";
        sb.append("&endTime=" + endtimeEnd);
        final String dlLoad = Base64.encode(sb.toString().getBytes());
        map = Utils.getRequestMap("dlSleepData", dlLoad);
        // The result goes to loginEndedListener, which does nothing with it.
        param = new QueryNetworkDataParam("user_download_sleep_data", map);
        task.execute(new QueryNetworkDataParam[]{param});
    }


    /**
     * 版本检测
     */
    public void detectionVersion() {
        //判断是否为第一次访问
        if (UserConfig.getInstance(mContext).getIsRequest() == 1) {
            // 设置为2代表不是第一次访问了
            UserConfig.getInstance(mContext).setIsRequest(2);
            // The flag is saved before any request starts, so the grade and update checks run once
            // even if they fail.
            UserConfig.getInstance(mContext).save(mContext);
            // The grade request is tied to the same one-time check as the version request.
            grade();
            QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.message_login_loading, R.string.message_login_success, false, versionEndedListener);
            QueryNetworkDataParam param = null;
            HashMap<String, Object> map = new HashMap<String, Object>();
            VersionsDetection version = new VersionsDetection();
            version.setOs("Android");
            // Sends the installed version code; versionEndedListener compares it with the server's
            // version.
            version.setVer(String.valueOf(localVersion));
            final String str = Base64.encode(version.toJson().getBytes());
            map = Utils.getRequestMap("appUpdate", str);
            param = new QueryNetworkDataParam("appUpdate", map);
            task.execute(new QueryNetworkDataParam[]{param});
        }
    }

    /**
     * 获取个人等级
     */
    public void grade() {
        // gradeEndedListener puts the level and update ratio on gradeintent and broadcasts it on
        // success.
        QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(mContext, R.string.message_login_loading, R.string.message_login_success, false, gradeEndedListener);
        QueryNetworkDataParam param = null;
        HashMap<String, Object> map = new HashMap<String, Object>();
        PersonGrade personGrade = new PersonGrade();
        personGrade.setUid(UserConfig.getInstance(mContext).getNewUID());
        personGrade.setPassword(UserConfig.getInstance(mContext).getPassword());
        // Same build as the other requests: JSON of uid and password, Base64-encoded, sent as the
        // "getgrade" method.
        final String str = Base64.encode(personGrade.toJson().getBytes());
        map = Utils.getRequestMap("getgrade", str);
        param = new QueryNetworkDataParam("getgrade", map);
        task.execute(new QueryNetworkDataParam[]{param});
    }
}
