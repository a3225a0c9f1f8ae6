/*
 * Runs the last setup step: it collects a nickname, a birthday and an optional avatar, saves the
 * merged profile locally, sends it to the server and then opens the main screen. Gender, weight
 * and height come in as string extras from the previous screen, and an empty weight or height is
 * replaced by 70 or 175. The avatar goes through a camera-or-gallery dialog and a system crop, and
 * is then uploaded at once. A successful upload caches the image and broadcasts it. The bitMap
 * field is shared between that upload and the later save, so a cropped photo also ends up in the
 * stored profile.
 */
package com.telrevio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telrevio.common.UI;
import com.telrevio.moldel.EdtProfile;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.Savemembericon;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.view.RoundImageView;
import com.telrevio.widgets.dialog.CameraDialog;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.HashMap;

public class InitialHeadNickName extends BaseActivity implements CameraDialog.OnCameraConfirmListener {
    @ViewInject(R.id.initial_setup_head)
    private RoundImageView personPhoto;
    @ViewInject(R.id.initial_steup_back)
    private RelativeLayout back_btn;
    @ViewInject(R.id.initial_steup_ok)
    private RelativeLayout next_btn;
    @ViewInject(R.id.nickname)
    private EditText nikcname;

    @ViewInject(R.id.select_initial_birthday)
    private DatetimePickerView mPicker;
    @ViewInject(R.id.picker_datetime_tv)
    private TextView mDatetimeTv;
    @ViewInject(R.id.button_back_menu)
    private Button backtomenu;
    /**
     * Last cropped avatar. It stays null until setPicToView receives a bitmap, and while it is
     * null sendPerson stores an empty icon string.
     */
    private Bitmap bitMap;
    /**
     * Broadcast after a successful avatar upload, with the image as a string in "userphoto". The
     * same instance is reused, so each upload overwrites that extra.
     */
    private Intent intent = new Intent(
            "com.kunket.ACTION_PERSONCENTER_USER_PHOTO");
    /**
     * Broadcast on every save, carrying the typed nickname in the "nickName" extra.
     */
    private Intent nickNameIntent= new Intent("com.kunket.ACTION_PERSONCENTER_USER_NICKNAME");
    private CameraDialog dialog;
    private Context mContext;
    /**
     * Set by sendPerson from the extras or their defaults, then parsed as integers for the server
     * request.
     */
    private String weight,height;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.initial_setup_head_nickname);
        // Injection has to run before any annotated view is used, or mPicker and the other fields
        // would still be null on the next lines.
        ViewUtils.inject(this);
        mPicker.setType(DatetimePickerView.Type.DATE);
	      // Initial picker date. sendPerson reads the birthday from mDatetimeTv's text, not from
	      // the picker itself.
	      mPicker.set(1970, 1, 1);
        setTitleText(R.string.initial_name_birthday_head);
        backtomenu.setVisibility(View.INVISIBLE);
        initView();
    }

    private void initView() {
        // Prefills the nickname from the saved profile JSON, if one exists, and moves the cursor
        // to the end so typing appends to it.
        String personInfo = getUserConfig().getUserInfo();
        if (personInfo != null) {
            Gson json = new Gson();
            PersonInfo info = json.fromJson(personInfo, PersonInfo.class);
            if (info != null ) {
                nikcname.setText(info.getNickName());
            }
            Editable editable = nikcname.getText();
            nikcname.setSelection(editable.length());
        }
    }
    @OnClick(R.id.initial_steup_back)
    public void backUp(View view){
        finish();
    }


    @OnClick(R.id.initial_steup_ok)
    public void sendPerson(View view) {
    		// Reads the extras written by the height/weight screen. An empty weight or height
    		// string means the default is used.
    		Bundle bundle = getIntent().getExtras();
            String nick = nikcname.getText().toString();

            // Example: weight "" and height "180" give weight "70" and height "180".
            if(bundle.getString("weight").equals("")){
        
            	weight="70";
        	}else{
        		weight = bundle.getString("weight");
        	}
            if(bundle.getString("height").equals("")){
            	
            	height = "175";
            }else{
            	
            	height = bundle.getString("height");
            }
            
            // The birthday is taken verbatim from the text view and sent unchanged, both locally
            // and in the request.
            String age = mDatetimeTv.getText().toString();
            String sex = bundle.getString("gender");
            // Gender is stored first, so the request below can read it back through getGender.
            getUserConfig().setGender(sex);
            nickNameIntent.putExtra("nickName",nick);
            // The nickname broadcast goes out before the network call and is sent whatever the
            // upload's result.
            mContext.sendBroadcast(nickNameIntent);
            // With no cropped avatar the local icon is an empty string. The server request instead
            // carries the stored photo URL.
            String icon = "";
            if (bitMap != null) {
                icon = Util.bitmaptoString(bitMap);
            }
            PersonInfo info = new PersonInfo();
            info.setIcon(icon);
            info.setBirthday(age);
            info.setWeight(weight);
            info.setHeight(height);
            info.setNickName(nick);
            info.setGender(sex);
            Gson json = new Gson();
            String personJson = json.toJson(info);
            // Replaces the stored profile with this new object, so any field not set above takes
            // PersonInfo's default.
            getUserConfig().setUserInfo(personJson);
            getUserConfig().save(mContext);
            // Shows progress with the given strings, then calls sendMessageListener when the task
            // ends.
            QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
                    mContext, R.string.person_loading,
                    R.string.person_loading_success, true, sendMessageListener);
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            EdtProfile edtPerson = new EdtProfile();
            edtPerson.setUid(getUserConfig().getNewUID());
            edtPerson.setPassword(getUserConfig().getPassword());
            edtPerson.setNickname(nick);
            edtPerson.setIcon(getUserConfig().getPhotoURL());
            // Integer.parseInt needs integer strings here. The defaults guarantee a value such as
            // "70", and the extras pass through unchanged.
            edtPerson.setHeight(Integer.parseInt(height));
            edtPerson.setWeight(Integer.parseInt(weight));
            edtPerson.setBirthday(age);
            edtPerson.setGender(getUserConfig().getGender());
            // Fixed settings sent with every profile edit from this screen.
            edtPerson.setMeetset("5");
            edtPerson.setClockset("8:00");
            edtPerson.setSecretset("0");
            edtPerson.setBdaddress(getUserConfig().getDerviceAddress());

            // The profile is turned into JSON, Base64-encoded and wrapped under the "edtProfile"
            // method name by Utils.getRequestMap.
            String edPerson = edtPerson.toJson();
            String edPersonstr = Base64.encode(edPerson.getBytes());

            requestParams = Utils.getRequestMap("edtProfile", edPersonstr);
            QueryNetworkDataAsyncTask.QueryNetworkDataParam sendparam = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("edtProfile",
                    requestParams);
            task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[] { sendparam });
    }

    // 上传信息
    private QueryNetworkDataAsyncTask.OnTaskEndedListener sendMessageListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
        @Override
        public void onTaskEnded(int result) {

            getUserConfig().setSpalish(false);
            UI.startMain(InitialHeadNickName.this);
            finish();
        }
    };

    @OnClick(R.id.initial_setup_head)
    public void setHeadPhoto(View view){
        // A new dialog is built on every tap. The user's choice arrives in OnConfirm.
        dialog = new CameraDialog(this);
        dialog.setOnCameraConfirmListener(this);
        dialog.show();

    }

    @Override
    public void OnConfirm(boolean fromCamera) {
        // Request codes: 1 is a camera capture and 4 is a gallery pick, and both feed into crop
        // request 3. The camera writes to a fixed file on external storage, which the code-1
        // branch of onActivityResult reopens by the same path.
        if(fromCamera){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);//action is capture
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
                    "/WiamLife/zeroner.jpg")));
            startActivityForResult(intent, 1);
        }else{
            Intent pickIntent = new Intent(Intent.ACTION_PICK);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickIntent, 4);
        }

        getUserConfig().save(mContext);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Flow: camera returns code 1, and the fixed file is cropped, then code 3 goes to
        // setPicToView. Gallery returns code 4, and data.getData() is cropped, then code 3
        // follows.
        switch (requestCode) {
            case 1:
                if (resultCode != RESULT_OK) {
                    break; // the camera was cancelled: there is no picture to crop
                }
                File temp = new File(Environment.getExternalStorageDirectory()
                        + "/WiamLife/zeroner.jpg");
                startPhotoZoom(Uri.fromFile(temp));
                break;
            case 3:
                // With no result data there is no bitmap to show or upload.
                if (data != null) {
                    setPicToView(data);
                }
                break;
            case 4:
                if (data != null) {
                    startPhotoZoom(data.getData());
                }
                break;
            default:
                break;
        }
        // The base class receives every result as well, after this handling.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Aspect 1:1 keeps the avatar square. return-data asks for the bitmap in the "data" extra,
     * which setPicToView reads, and the result comes back under request code 3.
     */
    public void startPhotoZoom(Uri uri) {
        // system crop action, returns a 150x150 bitmap in the result extras
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 3);
    }


    /**
     * Shows the cropped bitmap and uploads it at once as a Base64 JSON "savemembericon" request,
     * without waiting for the save button. When the extras hold no bitmap, icon stays empty and
     * the request still goes out.
     */
    private void setPicToView(Intent picdata) {
        Bundle extras = picdata.getExtras();
        String icon ="";
        if (extras != null) {
            bitMap = extras.getParcelable("data");
            if (bitMap != null) {
                icon = Util.bitmaptoString(bitMap);
                personPhoto.setImageBitmap(bitMap);
            }

            QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
                    mContext, R.string.message_login_loading,
                    R.string.message_login_success, false, listener);
            HashMap<String, Object> requestParams = new HashMap<String, Object>();
            Savemembericon savemember = new Savemembericon();
            savemember.setUid(getUserConfig().getNewUID());
            savemember.setPassword(getUserConfig().getPassword());
            savemember.setIcon(icon);

            String menber = savemember.toJson();
            String menberStr = Base64.encode(menber.getBytes());

            requestParams = Utils.getRequestMap("savemembericon", menberStr);
            QueryNetworkDataAsyncTask.QueryNetworkDataParam param = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
                    "edtProfileUserphoto", requestParams);
            task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[]{param});


        }
    }


    /**
     * On result 0, re-encodes bitMap, stores and saves it in the user config, and broadcasts it.
     * Any other result leaves the config and the broadcast untouched.
     */
    private QueryNetworkDataAsyncTask.OnTaskEndedListener listener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

        @Override
        public void onTaskEnded(int result) {
            if (result == 0) {
                // Logs the stored photo URL after a fixed prefix.
                Log.i("APP", "\u6d93\u5a41\u7d36\u93b4\u612c\u59db\u951b\ufffd" + getUserConfig().getPhotoURL());
                intent.putExtra("userphoto", Util.bitmaptoString(bitMap));
                getUserConfig().setBitmap(Util.bitmaptoString(bitMap));
                getUserConfig().save(mContext);
                mContext.sendBroadcast(intent);
            }
        }

    };
}
