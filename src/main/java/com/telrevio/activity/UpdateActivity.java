/*
 * Shows the app version and the band firmware version, and starts whichever update the user asks
 * for. onCreate compares the stored app version with the stored server version and queues
 * firmware-version and power requests on the shared band task manager. When device info JSON is
 * stored, it also sends a firmware check to the server. FmVersonListener then parses the firmware
 * answer held in UserConfig into response, which firmWareUpdate reads to choose between an update
 * dialog and a latest-version toast. Confirming either dialog starts UpdateService for the app, or
 * queues the band's update command for firmware.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.chekversion.UpdateService;
import com.telrevio.common.UI;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.FwupdateResponse;
import com.telrevio.moldel.Fwupdaterequest;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.NewAgreementBackgroundThreadManager;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.task.WriteOneDataTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.view.SelectImageInfoView;
import com.telrevio.widgets.dialog.BottomDialog;
import com.telrevio.widgets.dialog.VersionDialog;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.HashMap;

public class UpdateActivity extends BaseActivity {

    @ViewInject(R.id.app_upgrade)
    private SelectImageInfoView appUpgrade;
    @ViewInject(R.id.firmware_update)
    private SelectImageInfoView firmware_update_zeroner;
    @ViewInject(R.id.button_back_menu)
    private Button backTomenu;
    private Context mContext;
    private int localVersion;
    private int serverVersion;
    private boolean newVersionFound = false;
    private FwupdateResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        ViewUtils.inject(this);
        mContext = this;
        setTitleText(R.string.activity_update_text);
        localVersion = getUserConfig().getAppVision();
        // A missing server version counts as "1", and parseInt throws on non-numeric text. For
        // example, server "3" with local 2 shows "v.3" with the update icon and sets
        // newVersionFound.
        serverVersion = Integer.parseInt((UserConfig.getInstance(mContext).getVer()==null?"1":UserConfig.getInstance(mContext).getVer()));
        if (serverVersion > localVersion) {
            appUpgrade.setMessageImageText("v." + serverVersion);
            appUpgrade.setUpdateIconDisply(true);
            newVersionFound = true;
        } else {
            appUpgrade.setMessageImageText(Util.getClientVersionName(mContext));
            appUpgrade.setUpdateIconDisply(false);
        }
        // Both requests go through the same NewAgreementBackgroundThreadManager, the version
        // request queued before the power request.
        byte[] versionRequest = WristBandDevice.getInstance(mContext)
                .getFmVersionInfo();
        WriteOneDataTask versionTask = new WriteOneDataTask(mContext, versionRequest);
        NewAgreementBackgroundThreadManager.getInstance().addTask(versionTask);
        byte[] powerRequest = WristBandDevice.getInstance(mContext).getPower();
        WriteOneDataTask powerTask = new WriteOneDataTask(mContext, powerRequest);
        NewAgreementBackgroundThreadManager.getInstance().addTask(powerTask);
        // With no stored device info, fMdeviceInfo stays null, no firmware check is sent, and the
        // firmware row keeps its layout state.
        if (!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())) {
            fMdeviceInfo = jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
        }
        if (fMdeviceInfo != null) {
            // For oadmode 0 or 1 the row stays unclickable until a successful server answer
            // re-enables it in FmVersonListener. Other modes only make it visible.
            if (fMdeviceInfo.getOadmode() == 1 || fMdeviceInfo.getOadmode() == 0) {
                firmware_update_zeroner.setClickable(false);
            } else {
                firmware_update_zeroner.setVisibility(View.VISIBLE);
            }
            // Must run after fMdeviceInfo is set, since the request reads its model, mode and
            // version.
            checkFmVersion();
            firmware_update_zeroner.setMessageImageText(fMdeviceInfo.getSwversion());
        }
    }

    private void checkFmVersion() {
        QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(UpdateActivity.this, R.string.message_login_loading, R.string.message_login_success, false, FmVersonListener);
        Fwupdaterequest fwupdaterequest = new Fwupdaterequest();
        fwupdaterequest.setUid(UserConfig.getInstance(mContext).getNewUID());
        fwupdaterequest.setPassword(UserConfig.getInstance(mContext).getPassword());
        fwupdaterequest.setDevicemodel(fMdeviceInfo.getModel());
        fwupdaterequest.setNeedFW(1);
        // Mode 2 maps to "Nordic" and modes 0 and 1 to "TI". Any other mode leaves the platform
        // unset.
        if (fMdeviceInfo.getOadmode() == 2) {
            fwupdaterequest.setPlatform("Nordic");
        } else if (fMdeviceInfo.getOadmode() == 1 || fMdeviceInfo.getOadmode() == 0) {
            fwupdaterequest.setPlatform("TI");
        }
        fwupdaterequest.setDeviceversion(fMdeviceInfo.getIntSwversion());
        String mapJson = fwupdaterequest.toJson();
        // The request JSON is sent Base64-encoded, under the key "fwupdaterequest" in the request
        // map.
        String encryMapJson = Base64.encode(mapJson.getBytes());
        HashMap<String, Object> map = Utils.getRequestMap(
                "fwupdaterequest", encryMapJson);
        QueryNetworkDataAsyncTask.QueryNetworkDataParam param = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("fwupdaterequest", map);
        task.execute(param);
    }

    /**
     * Code 0 parses the stored firmware answer into response and enables the row. Code 2001 shows
     * an error toast, and any other code is ignored, leaving response unchanged.
     */
    private QueryNetworkDataAsyncTask.OnTaskEndedListener FmVersonListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

        @Override
        public void onTaskEnded(int code) {
            if (code == 0) {
                response = jsonToObj(UserConfig.getInstance(mContext).getFmVersionInfo());
                firmware_update_zeroner.setClickable(true);
                firmware_update_zeroner.setVisibility(View.VISIBLE);
            }
            if (code == 2001) {
                Toast.makeText(mContext, R.string.message_login_error, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private FwupdateResponse jsonToObj(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FwupdateResponse.class);
    }

    @OnClick(R.id.checkVersion)
    public void versionOnclik(View v) {
        // The dialog needs both a newer server version and newVersionFound. Otherwise the already-latest
        // toast is shown.
        if (serverVersion > localVersion && newVersionFound) {
            VersionDialog dialog = new VersionDialog(mContext);
            // split takes a regex, so the '$' is escaped to split on the literal character. Each
            // piece becomes one message line in the dialog.
            String[] versionMessageString = UserConfig.getInstance(mContext).getUpdateDetail().split("\\$");
            dialog.setTitle(getString(R.string.activity_help_version));
            dialog.setMessages(versionMessageString);
            dialog.setButton1(getString(R.string.common_cormfir), appUpdateListener);
            dialog.setButton2(getString(R.string.common_cancel), null);
            dialog.show();
        } else {
            Toast.makeText(UpdateActivity.this, R.string.activity_hasNew, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * The TI branch, oadmode 0 or 1, decides from response. Other modes open the hardware screen
     * only for models containing "I5". With no device info and newAPI false, the stored device
     * info is cleared and saved before BBSActivity opens.
     */
    @OnClick(R.id.firmware_update)
    public void firmWareUpdate(View v) {
        if (fMdeviceInfo != null) {
            if (fMdeviceInfo.getOadmode() == 1 || fMdeviceInfo.getOadmode() == 0) {
                // Needupdate 1 offers the update and 0 shows the latest-version toast. Any other
                // value, or no stored answer, does nothing.
                int update = response == null ? -1 : response.getNeedupdate();
                if (update == 1) {
                    BottomDialog dialog = new BottomDialog(mContext);
                    dialog.setTitle(getString(R.string.activity_help_version));
                    dialog.setMessage(getString(R.string.fm_info_message));
                    dialog.setButton1(getString(R.string.common_cormfir), firmwareUpdateListener);
                    dialog.setButton2(getString(R.string.common_cancel), null);
                    dialog.show();
                } else if (update == 0) {
                    Toast.makeText(mContext, R.string.activity_hasNew, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (fMdeviceInfo.getModel().indexOf("I5") != -1) {
                    UI.startHardwareActivity(this);
                }
            }
        } else {
            if (ZeronerApplication.newAPI == false) {
                UserConfig.getInstance(mContext).setDevicesInfo(null);
                UserConfig.getInstance(mContext).save(mContext);
                Intent intent = new Intent(mContext, BBSActivity.class);
                startActivity(intent);
            }
        }
    }

    private View.OnClickListener appUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The app name goes to UpdateService as the "app_name" extra.
            Intent updateIntent = new Intent(UpdateActivity.this, UpdateService.class);
            updateIntent.putExtra("app_name", getResources().getString(R.string.app_name));
            startService(updateIntent);
        }
    };

    /**
     * Set in onCreate from the stored JSON. It stays null when none is stored, which both onCreate
     * and firmWareUpdate check.
     */
    private FMdeviceInfo fMdeviceInfo;
    private View.OnClickListener firmwareUpdateListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Queued on the same task manager as the version and power requests from onCreate.
            byte updateCommand[] = WristBandDevice.getInstance(mContext).updateDevice();
            WriteOneDataTask task = new WriteOneDataTask(mContext, updateCommand);
            NewAgreementBackgroundThreadManager.getInstance().addTask(task);
        }
    };

    private FMdeviceInfo jsonToFMdeviceInfo(String json) {
        Gson gson = new Gson();
        return gson.fromJson(json, FMdeviceInfo.class);
    }

    @OnClick(R.id.button_back_menu)
    public void backTomenu(View v) {
        finish();
    }

}
