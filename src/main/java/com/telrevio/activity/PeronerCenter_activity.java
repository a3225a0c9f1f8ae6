/*
 * Lets the user view and edit a personal profile (nickname, gender, birthday, height, weight,
 * photo) and shows the account level as rows of grade images. Saved values are read from the
 * UserConfig store and, for the fields held as JSON, from a PersonInfo record when the screen
 * opens. Each picker dialog reports back through one of the OnConfirm callbacks, which update the
 * labels and sometimes the store at once. The OK button reads those labels back, saves locally and
 * sends the whole profile to the server. Picking a photo runs through camera or gallery, then a
 * crop activity, and then a separate upload whose success listener stores the bitmap and
 * broadcasts it.
 */
package com.telrevio.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.telrevio.moldel.EdtProfile;
import com.telrevio.moldel.PersonInfo;
import com.telrevio.moldel.Savemembericon;
import com.telrevio.moldel.UserConfig;
import com.telrevio.task.QueryNetworkDataAsyncTask;
import com.telrevio.util.Base64;
import com.telrevio.util.Util;
import com.telrevio.util.Utils;
import com.telrevio.view.RoundImageView;
import com.telrevio.view.SelectinfoView;
import com.telrevio.widgets.dialog.DatetimeDialog;
import com.telrevio.widgets.dialog.DatetimePickerView;
import com.telrevio.widgets.dialog.GenderDialog;
import com.telrevio.widgets.dialog.HeightDialog;
import com.telrevio.widgets.dialog.WeightDialog;
import com.telrevio.wolder.R;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class PeronerCenter_activity extends BaseActivity implements
		DatetimeDialog.OnConfirmListener, GenderDialog.OnGenderConfirmListener,
		WeightDialog.OnWeightConfirmListener, HeightDialog.OnHeightConfirmListener {

	private Context mContext;
	@ViewInject(R.id.settings_birthday)
	private SelectinfoView settingBirthday;
	@ViewInject(R.id.person_photo)
	private RoundImageView personPhoto;
	private Bitmap bitMap;
	@ViewInject(R.id.settings_weight)
	private SelectinfoView settingWeight;
	@ViewInject(R.id.settings_height)
	private SelectinfoView settingHeight;
	@ViewInject(R.id.settings_gender)
	private SelectinfoView settingGender;
	@ViewInject(R.id.settings_textsize_btn)
	private EditText nickName;
	@ViewInject(R.id.info_grade_one_img)
	private ImageView gradeOneImg;
	@ViewInject(R.id.info_grade_two_img)
	private ImageView gradeTwoImg;
	@ViewInject(R.id.info_grade_three_img)
	private ImageView gradeThreeImg;
	@ViewInject(R.id.info_grade_four_img)
	private ImageView gradeFourImg;
	@ViewInject(R.id.info_grade_five_img)
	private ImageView gradeFiveImg;
	@ViewInject(R.id.info_grade_one_img1)
	private ImageView gradeOneImg1;
	@ViewInject(R.id.info_grade_two_img1)
	private ImageView gradeTwoImg1;
	@ViewInject(R.id.info_grade_three_img1)
	private ImageView gradeThreeImg1;
	@ViewInject(R.id.info_grade_four_img1)
	private ImageView gradeFourImg1;
	@ViewInject(R.id.info_grade_five_img1)
	private ImageView gradeFiveImg1;
	/**
	 * End-of-day instant used as the date the birthday dialog opens on; initView seeds it to 24
	 * years before today.
	 */
	private long timeMillis;
	private DatetimeDialog dialog;
	private GenderDialog genderDialog;
	private WeightDialog weightDialog;
	private HeightDialog heightDialog;
	private String theLarge;
	@ViewInject(R.id.button_back_menu)
	private Button backTomenu;
	@ViewInject(R.id.ok_btn_person)
	private Button sendMessage;
	@ViewInject(R.id.cancel_btn_person)
	private Button cancelMessage;
	/**
	 * Scratch values for the base-3 level loop in initView; they hold no meaning outside it.
	 */
	private int rest, digit;
	/**
	 * Reused for every successful photo upload; each send overwrites its "userphoto" extra with
	 * the latest encoded bitmap.
	 */
	private Intent intent = new Intent("com.kunket.ACTION_PERSONCENTER_USER_PHOTO");
	/**
	 * Broadcast after a profile save so other screens can pick up the new nickname from the
	 * "nickName" extra.
	 */
	private Intent nickNameIntent=new Intent("com.kunket.ACTION_PERSONCENTER_USER_NICKNAME");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_personcenter);
		// Must run after setContentView, because the injected views are looked up in the inflated
		// layout; before that every @ViewInject field would stay null.
		ViewUtils.inject(this);
		setTitleText(R.string.title_person_center);
		initView();
	}

	private void initView() {
		// Default birthday for the date picker: today minus 24 years, pushed to 23:59:59.999 by
		// updateClearTime.
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.YEAR, -24);
		updateClearTime(cal.getTimeInMillis());
		String personInfo = getUserConfig()
				.getUserInfo();
		// With no stored PersonInfo JSON the labels keep their layout defaults, but the level rows
		// below are still drawn.
		if (personInfo != null) {
			Gson json = new Gson();
			PersonInfo info = json
					.fromJson(personInfo, PersonInfo.class);
			nickName.setText(info.getNickName());
			if(getUserConfig().getGender()!=null){
			if (getUserConfig().getGender()
					.equals("male")) {
				settingGender
						.setMessageText(getString(R.string.activity_personcenter_boy));
			} else {
				settingGender
						.setMessageText(getString(R.string.activity_personcenter_girl));
			}
			}
			settingBirthday.setMessageText(info.getBirthday());
			if(UserConfig.getInstance(mContext).isEnglishUnit()){
				// Stored height is in centimetres; cmToIn must return a whole-number string for
				// parseInt. Example: 70 in shows as "5f10in" (70/12 = 5, 70%12 = 10).
				int hIn =Integer.parseInt(Utils.cmToIn(info.getHeight()));
				settingHeight.setMessageText(hIn/12+"f"+hIn%12 +"in");
				// In English units the weight label comes from the separately stored pound value,
				// not from the kilogram figure in PersonInfo.
				settingWeight.setMessageText(UserConfig.getInstance(mContext).getWeightIn()+"lbs");
			}else{
				settingHeight.setMessageText(info.getHeight()
						+ "cm");
				settingWeight.setMessageText(info.getWeight()
						+ "kg");
			}
			
			if(UserConfig.getInstance(mContext).getBitmap()!=null){
				 Bitmap bm=Util.stringtoBitmap(UserConfig.getInstance(mContext).getBitmap());
				 if(bm!=null){
					 personPhoto.setImageBitmap(bm);
				 }
			}
		}
		// The level is shown in base 3: each digit lights zero, one or two images of its grade row
		int level = UserConfig.getInstance(mContext).getLevel();
		// Peels base-3 digits from the highest place down until level is 0. Example: 14 is 9+3+2,
		// so the 9-step lights gradeThreeImg1 (rest 5), the 3-step lights gradeFourImg1 (rest 2),
		// and the 1-step sees digit 2 and lights both fifth-row images. At the 81 place the digit
		// is not capped, and only 1 or 2 lights any image.
		while (level != 0) {

			if (1 <= level && level < 3) {
				// Dividing by 1 keeps the whole value, and rest is always 0, so this branch always
				// ends the loop.
				digit = level / 1;
				rest = level % 1;
				if (digit == 1) {
					gradeFiveImg1.setVisibility(View.VISIBLE);
				} else if (digit == 2) {
					gradeFiveImg1.setVisibility(View.VISIBLE);
					gradeFiveImg.setVisibility(View.VISIBLE);
				}
				level = rest;
				continue;
			}
			if (3 <= level && level < 9) {
				digit = level / 3;
				rest = level % 3;
				if (digit == 1) {
					gradeFourImg1.setVisibility(View.VISIBLE);
				} else if (digit == 2) {
					gradeFourImg.setVisibility(View.VISIBLE);
					gradeFourImg1.setVisibility(View.VISIBLE);
				}
				level = rest;
				continue;
			}
			if (9 <= level && level < 27) {
				digit = level / 9;
				rest = level % 9;
				if (digit == 1) {
					gradeThreeImg1.setVisibility(View.VISIBLE);
				} else if (digit == 2) {
					gradeThreeImg.setVisibility(View.VISIBLE);
					gradeThreeImg1.setVisibility(View.VISIBLE);
				}
				level = rest;
				continue;
			}
			if (27 <= level && level < 81) {
				digit = level / 27;
				rest = level % 27;
				if (digit == 1) {
					gradeTwoImg1.setVisibility(View.VISIBLE);
				} else if (digit == 2) {
					gradeTwoImg.setVisibility(View.VISIBLE);
					gradeTwoImg1.setVisibility(View.VISIBLE);
				}
				level = rest;
				continue;
			}
			if (level >= 81) {
				digit = level / 81;
				rest = level % 81;
				if (digit == 1) {
					gradeOneImg1.setVisibility(View.VISIBLE);
				} else if (digit == 2) {
					gradeOneImg.setVisibility(View.VISIBLE);
					gradeOneImg1.setVisibility(View.VISIBLE);
				}
				level = rest;
				continue;
			}
		}
	}

	private void updateClearTime(long milliseconds) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(milliseconds);
		// Only the date part of the given instant is kept; the clock is moved to the last
		// millisecond of that day.
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 999);
		timeMillis = cal.getTimeInMillis();
	}

	@OnClick(R.id.settings_birthday)
	public void setBirthday(View v) {
		// A new dialog is built on every click, always opening on timeMillis, not on the birthday
		// currently shown.
		dialog = new DatetimeDialog(mContext, new Date(timeMillis),
				DatetimePickerView.Type.DATE);
		dialog.setOnConfirmListener(PeronerCenter_activity.this);
		dialog.show();
	}

	@OnClick(R.id.settings_gender)
	public void setGender(View v) {
		genderDialog = new GenderDialog(mContext);
		genderDialog
				.setOnGenderConfirmListener(PeronerCenter_activity.this);
		genderDialog.show();
	}

	@OnClick(R.id.settings_height)
	public void setHeight(View v) {
		heightDialog = new HeightDialog(mContext);
		heightDialog
				.setOnHeightConfirmListener(PeronerCenter_activity.this);
		heightDialog.show();
	}

	@OnClick(R.id.settings_weight)
	public void setWeight(View v) {
		weightDialog = new WeightDialog(mContext);
		weightDialog
				.setOnWeightConfirmListener(PeronerCenter_activity.this);
		weightDialog.show();
	}

	@OnClick(R.id.button_back_menu)
	public void backToMenu(View v) {
		finish();
	}

	@OnClick(R.id.cancel_btn_person)
	public void cancel(View v) {
		finish();
	}

	@OnClick(R.id.ok_btn_person)
	public void sendPerson(View v) {
		// The profile is rebuilt from the on-screen labels, so every unit suffix added by the
		// OnConfirm callbacks must be stripped here.
		final String nick = nickName.getText().toString();
		String height, weight;
		final String age = settingBirthday.getMessageText();
		String sex = settingGender.getMessageText();
		String uri = theLarge;
		if(UserConfig.getInstance(mContext).isEnglishUnit()){
			// Height is taken from the stored inch value rather than the "5f10in" style label,
			// which could not be parsed back.
			height = Utils.inToCm(UserConfig.getInstance(mContext).getHeightIn());
			String wei = settingWeight.getMessageText();
			if (UserConfig.getInstance(mContext).isEnglishUnit()) {
				// Drops the 3-character "lbs" suffix, e.g. "150lbs" becomes "150" before
				// conversion to kilograms.
				wei = wei.substring(0, wei.length() - 3);
			}
			weight = Utils.lbToKg(wei);
		}else{
		// Drops the 2-character "kg" or "cm" suffix, e.g. "170cm" becomes "170". The substring
		// call assumes each label is at least two characters long.
		weight = settingWeight.getMessageText().substring(0,
				settingWeight.getMessageText().length() - 2);
		height = settingHeight.getMessageText().substring(0,
				settingHeight.getMessageText().length() - 2);
		}
		if (TextUtils.isEmpty(nick)) {
			Toast.makeText(mContext, R.string.person_nickname_empty, Toast.LENGTH_SHORT)
					.show();
		} else if (TextUtils.isEmpty(weight)) {
			Toast.makeText(mContext, R.string.person_weight_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(height)) {
			Toast.makeText(mContext, R.string.person_height_empty, Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(age)) {
			Toast.makeText(mContext, R.string.person_age_empty, Toast.LENGTH_SHORT).show();
		} else if (!Util.isNetworkConnected(mContext)) {
			Toast.makeText(mContext, R.string.message_network_error, Toast.LENGTH_SHORT).show();
		} else {

			// bitMap is only set after a crop returns, so a profile saved without a new photo
			// carries an empty icon string.
			String icon = "";
			if(bitMap!=null){
				icon = Util.bitmaptoString(bitMap);
			}else{
				icon = "";
			}
			PersonInfo info=new PersonInfo();
			info.setIcon(icon);
			info.setBirthday(age);
			info.setWeight(weight);
			info.setHeight(height);
			info.setNickName(nick);
			info.setUri(uri);
			info.setGender(sex);
			Gson json=new Gson();
			String str=json.toJson(info);
			// The local copy and the nickname broadcast happen before the server call, so they
			// stand even if the upload later fails.
			getUserConfig().setUserInfo(str);
			getUserConfig().save(mContext);	
			nickNameIntent.putExtra("nickName", nick);
			mContext.sendBroadcast(nickNameIntent);
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					mContext, R.string.person_loading,
					R.string.person_loading_success, true, sendMessageListener);
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			
			EdtProfile profile=new EdtProfile();
			profile.setUid(getUserConfig().getNewUID());
			profile.setPassword(getUserConfig().getPassword());
			profile.setNickname(nick);
			profile.setIcon(getUserConfig().getPhotoURL());
			// Both values must be whole-number strings here, or parseInt throws; in English units
			// that depends on inToCm and lbToKg returning integers.
			profile.setHeight(Integer.parseInt(height));
			profile.setWeight(Integer.parseInt(weight));
			profile.setBirthday(age);
			profile.setGender(getUserConfig().getGender());
			// These three settings are always sent with the same values; nothing on this screen
			// edits them.
			profile.setMeetset("5");
			profile.setClockset("8:00");
			profile.setSecretset("0");
			profile.setBdaddress(getUserConfig().getDerviceAddress());
			String edPerson=profile.toJson();
			// The profile JSON is Base64-encoded and wrapped by getRequestMap under the
			// "edtProfile" method name.
			String edPersonstr=Base64.encode(edPerson.getBytes());
			requestParams = Utils.getRequestMap("edtProfile",
					edPersonstr);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam("edtProfile",
					requestParams);
			task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[]{params});
			// Sent right after the task starts, without waiting for the server's answer.
			mContext.sendBroadcast(new Intent("com.kunket.ACTION_TARGET_STEPS"));
		}
	}

	// /发送数据给服务器监听
	private QueryNetworkDataAsyncTask.OnTaskEndedListener sendMessageListener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {

		@Override
		public void onTaskEnded(int result) {
			// Only result 0 closes the screen; on any other code the user stays and can retry.
			if (result == 0) {
				finish();
			}
		}
	};

	@OnClick(R.id.cancel_btn_person)
	public void calcelPerson(View v) {
		finish();
	}

	@OnClick(R.id.person_info_img)
	public void setPersonCenter(View v) {
		String[] items = new String[] {
				getString(R.string.person_center_photofrom_camera),
				getString(R.string.person_center_photofrom_photoalum) };
		new AlertDialog.Builder(mContext)
				.setTitle(getString(R.string.person_center_select_photo))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface,
							int which) {
						// Camera results come back as request 1, having written the picture to a
						// fixed file on external storage; gallery picks come back as request 4;
						// both then go to the crop step.
						switch (which) {
						case 0:
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(Environment
											.getExternalStorageDirectory(),
											"zeroner.jpg")));
							startActivityForResult(intent, 1);
							break;
						case 1:
							Intent pickIntent = new Intent(Intent.ACTION_PICK);
							pickIntent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(pickIntent, 4);
							break;
						}
					}
				}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request codes: 1 is the camera, 4 is the gallery pick, 3 is the cropped result from
		// startPhotoZoom.
		case 1:
			if (resultCode != RESULT_OK) {
				break; // the camera was cancelled: there is no picture to crop
			}
			// Reads the same fixed file that the camera was told to write in setPersonCenter.
			File temp = new File(Environment.getExternalStorageDirectory()
					+ "/zeroner.jpg");
			startPhotoZoom(Uri.fromFile(temp));
			break;
		case 4:
			// A cancelled gallery pick gives no data, so nothing is cropped.
			if (data != null) {
				Uri uri = data.getData();
				startPhotoZoom(uri);
			}
			break;
		case 3:
			if (data != null) { // 获得拍的照片
				setPicToView(data);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startPhotoZoom(Uri uri) {
		// Asks for a square 150×150 crop returned inline as a bitmap in the "data" extra instead
		// of a file, and the result arrives as request 3.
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

	// Shows the cropped picture and uploads it as the member icon
	private void setPicToView(Intent picdata) {
		// If the extras hold no bitmap, the upload still goes out with an empty icon string and
		// the shown photo is left unchanged.
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			bitMap = extras.getParcelable("data");
			String icon = "";
			if(bitMap!=null){
				icon = Util.bitmaptoString(bitMap);
				personPhoto.setImageBitmap(bitMap);
			}else{
				icon = "";
			}
			QueryNetworkDataAsyncTask task = new QueryNetworkDataAsyncTask(
					mContext, R.string.message_login_loading,
					R.string.message_login_success, false, listener);
			HashMap<String, Object> requestParams = new HashMap<String, Object>();
			Savemembericon menberIcon=new Savemembericon();
			menberIcon.setUid(getUserConfig().getNewUID());
			menberIcon.setPassword(getUserConfig().getPassword());
			menberIcon.setIcon(icon);
			String menber =menberIcon.toJson();
			String menberStr = Base64.encode(menber.getBytes());
			requestParams = Utils.getRequestMap("savemembericon",
					menberStr);
			QueryNetworkDataAsyncTask.QueryNetworkDataParam params = new QueryNetworkDataAsyncTask.QueryNetworkDataParam(
					"edtProfileUserphoto", requestParams);
			task.execute(new QueryNetworkDataAsyncTask.QueryNetworkDataParam[]{params});
		}
	}
	/**
	 * 上传photo
	 * 
	 */
	private QueryNetworkDataAsyncTask.OnTaskEndedListener listener = new QueryNetworkDataAsyncTask.OnTaskEndedListener() {
		@Override
		public void onTaskEnded(int result) {
			// The bitmap is stored and broadcast only after the server accepts it; a failed upload
			// leaves the photo visible but not saved.
			if (result == 0) {
				intent.putExtra("userphoto", Util.bitmaptoString(bitMap));
				getUserConfig().setBitmap(Util.bitmaptoString(bitMap));
				getUserConfig().save(mContext);
				mContext.sendBroadcast(intent);
			}
		}
	};

	@Override
	public void OnConfirm(Date date, String dateStr) {

		// Only the label changes; the birthday is saved when OK is pressed, since sendPerson reads
		// it from this label.
		settingBirthday.setMessageText(dateStr);
	}

	@Override
	public void OnConfirm(boolean isBoy) {

		// Gender is written to the store at once as "male" or "female", and sendPerson sends the
		// stored value rather than the label.
		if (isBoy) {
			getUserConfig().setGender("male");
			settingGender.setMessageText(getString(R.string.activity_personcenter_boy));
		} else {
			getUserConfig().setGender("female");
			settingGender.setMessageText(getString(R.string.activity_personcenter_girl));
		}
		getUserConfig().save(mContext);
	}

	@Override
	public void OnConfirm(String height) {
		// In English units the height arrives in inches and is saved at once; in metric only the
		// label changes, and sendPerson parses it back later.
		if(UserConfig.getInstance(mContext).isEnglishUnit()){
			UserConfig.getInstance(mContext).setHeightIn(height);
			UserConfig.getInstance(mContext).save(mContext);
			settingHeight.setMessageText(Integer.parseInt(height)/12+"f"+Integer.parseInt(height)%12 +"in");
		}else{
			settingHeight.setMessageText(height + "cm");
		}
	}

	@Override
	public void OnWeightConfirm(String weight) {
		if(UserConfig.getInstance(mContext).isEnglishUnit()){
			settingWeight.setMessageText(weight + "lbs");
			UserConfig.getInstance(mContext).setWeightIn(weight);
			UserConfig.getInstance(mContext).save(mContext);
		}else{
			// Metric input is also saved as pounds, so the stored pound value stays current
			// whichever unit system is shown.
			UserConfig.getInstance(mContext).setWeightIn( Utils.kgToLB(weight));
			UserConfig.getInstance(mContext).save(mContext);
			settingWeight.setMessageText(weight + "kg");
		}
	}
}
