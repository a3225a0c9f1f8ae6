/*
 * Holds the app's user, device and reminder settings in memory as one shared object that the rest
 * of the app reads and changes through getters and setters. The first getInstance call builds the
 * object, and its constructor hands it to UserConfigDAO.readUserConfig to fill its fields from
 * storage. Setters change only the in-memory fields; save passes the whole object back to
 * UserConfigDAO.saveUserConfig, and clear asks UserConfigDAO to clear storage. Several settings
 * are kept twice, once as a string and once as numbers or flags, and no method here keeps the two
 * forms in step, so callers must update both.
 */
package com.telrevio.moldel;

import android.content.Context;

import com.telrevio.dao.UserConfigDAO;

public class UserConfig {

	/**
	 * Defaults to 0xff. The constructor body runs after the field initializers, so any value
	 * readUserConfig assigns replaces this default. setWeek does not touch strweek, so the two can
	 * disagree.
	 */
	private int week = 0xff;

	/**
	 * Starts at 0xff and is replaced by whatever readUserConfig assigns. It is held apart from
	 * strWeekrepeat, and setRepeatWeek does not update that string.
	 */
	private int repeatWeek = 0xff;

	private int startHour;

	private int endHour;

	private boolean reflush;

	/**
	 * Starts as "male" and stays so unless readUserConfig or setGender assigns another value.
	 */
	private String gender = "male";

	private String photoURL;

	private String bitmap;

	/**
	 * Starts at 37 and keeps that value unless readUserConfig or setAppVision replaces it.
	 */
	private int appVision = 37;

	/**
	 * Only the getter and setter below read or write this string; nothing here checks its format.
	 */
	private String sedentaryTime;

	// sleep sit time

	public String getSedentaryTime() {
		return sedentaryTime;
	}

	public void setSedentaryTime(String sedentaryTime) {
		this.sedentaryTime = sedentaryTime;

	}

	public int getAppVision() {
		return appVision;
	}

	public void setAppVision(int appVision) {
		this.appVision = appVision;
	}

	/**
	 * These three fields are declared between methods, but Java member order has no effect. They
	 * start null until readUserConfig or a setter assigns them.
	 */
	private String url;

	private String ver;

	private String updateDetail;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getVer() {
		return ver;
	}

	public void setVer(String ver) {
		this.ver = ver;
	}

	public String getUpdateDetail() {
		return updateDetail;
	}

	public void setUpdateDetail(String updateDetail) {
		this.updateDetail = updateDetail;
	}

	public boolean isSpalish() {
		return spalish;
	}

	public void setSpalish(boolean spalish) {
		this.spalish = spalish;
	}

	/**
	 * nightSleepTime and morningWakeupTime hold strings, while nightHour, nightMin, morningHour
	 * and morningMin hold the same kind of setting as ints. No setter derives one form from the
	 * other, so a caller that changes one must change the other.
	 */
	private boolean sendaryOpenorclose;

	private String nightSleepTime;

	private String morningWakeupTime;

	private String dailyTime;

	/**
	 * The field name starts with a capital letter, so setBind can assign it without this, because
	 * the lower-case parameter does not shadow it.
	 */
	private boolean Bind;

	private boolean searching;

	private boolean powerSaving;

	private boolean firstLogin;

	/**
	 * These strings are held apart from the int week and repeatWeek fields, and nothing in this
	 * class converts between them.
	 */
	private String strWeekrepeat;
	private String strweek;
	private int nightHour;
	private int nightMin;
	private int morningHour;
	private int morningMin;

	private boolean openOrClose;
	private String targetWeight;

	private int weightProgressbar;

	/**
	 * The "Temp" fields and the plain scaleDate and scaleTime are separate slots. No method here
	 * copies one into the other; callers decide when to do that.
	 */
	private String scaleDateTemp;

	private String scaleTimeTemp;

	private String scaleDate;

	private String scaleTime;

	private float preNumberProgressTemp;

	private float preNumberProgressbar;

	private String weightAddress;

	private String weightName;

	/**
	 * Daily totals are kept as strings, while temporaryStep, temporaryDistance and temporaryCalory
	 * below are ints. Parsing or formatting between them is left to callers.
	 */
	private String dailyStep;

	private String dailycalory;

	private String dailydistance;

	private String connectOk;

	private String sessId;
	private String dailySport;
	private String userInfo;

	private String userName;

	/**
	 * The value is held exactly as set and is passed to UserConfigDAO along with every other field
	 * when save runs.
	 */
	private String password;

	private int progressStatue;

	private String taget_step;

	/**
	 * A long, so ids beyond the int range fit without overflow.
	 */
	private long newUID;

	public long getNewUID() {
		return newUID;
	}

	public void setNewUID(long newUID) {
		this.newUID = newUID;
	}

	/**
	 * A separate flag from firstLogin; isFirst and setFirst touch only this field.
	 */
	private boolean isFirst;

	private int level;
	private int grade;

	/**
	 * switchPhone and switchWristband are longs that only their getters and setters touch.
	 */
	private long switchPhone;

	private long switchWristband;

	private String devicesInfo;

	/**
	 * heightIn starts as the string "60", while weightIn starts null. Code that parses weightIn
	 * must handle null until it has been set or loaded.
	 */
	private String heightIn = "60";
	private String weightIn;

	/**
	 * Starts true, so the 24-hour setting is on unless stored data or setIs24Hours turns it off.
	 */
	private boolean is24Hours = true;
	private boolean isEnglishUnit;

	private String fmVersionInfo;

	private int isRequest;

	private String apkName;

	private String apkPackage;

	private int phoneStepTime;

	/**
	 * Starts true. light, declared below, starts false as a Java boolean default.
	 */
	private boolean gesture = true;
	
	private boolean light;

	/**
	 * The explicit null is the same as Java's default for an object field.
	 */
	private String hxPassword = null;

	// is qq login
	private boolean isQQLogin;

	private String qqToken;
	private String qqOpenId;

	private String power;

	private boolean isGsensor;
	/*
	 * if auto = true it auto sleep, if auto = false it don't auto sleep
	 */
	private boolean autoSleep = false;

	/**
	 * The four message strings start empty instead of null, so their getters give non-null values
	 * until a setter or readUserConfig assigns null.
	 */
	private String messageSkype = "";
	private String messageFacebook = "";
	private String messageTwitter = "";
	private String messageWhatsapp = "";
	private int font_lib = 1;

	/**
	 * Each entry starts with its own fixed string and keeps it unless readUserConfig or its setter
	 * replaces it.
	 */
	private String infoSkype = "skype";
	private String infoFacebook = "facebook";
	private String infoTwitter = "twiteer";
	private String infoWhatsapp = "whatsapp";

	private boolean facebookopen;
	private boolean skypeopen;
	private boolean twitteropen;
	private boolean whatsappopen;

	/**
	 * An int flag starting at 1, kept apart from the boolean spalistConnect below. Nothing here
	 * keeps the two in agreement.
	 */
	private int spalistConnectflag = 1;

	private boolean spalistConnect; // 是否连接手环

	private boolean qqOpen;
	private boolean weiChatOpen;

	private String qqPackageName;

	private String weiChatPackageName;

	private boolean spalish;
	private boolean isUpadate;
	private float updateRatio;
	private float calorieForUpdate;

	/**
	 * sysFont is declared below this getter; a field's position in the class does not matter for
	 * access.
	 */
	public String getSysFont() {
		return sysFont;
	}

	public void setSysFont(String sysFont) {
		this.sysFont = sysFont;
	}

	private String sysFont;

	private long syncTimestep;

	private int temporaryStep;
	private int temporaryDistance;
	private int temporaryCalory;
	private String readSportTime;

	private String derviceName;
	private String derviceAddress;

	/**
	 * The one cached object handed out by getInstance. It stays set for as long as the class is
	 * loaded, because clear does not reset it.
	 */
	private static UserConfig instance;

	/**
	 * Private, so getInstance is the only way to get an object. Passing this lets UserConfigDAO
	 * assign fields directly, and because this runs after the field initializers, loaded values
	 * override defaults such as gender "male" or heightIn "60".
	 */
	private UserConfig(Context context) {
		UserConfigDAO.readUserConfig(context, this);
	}

	public int getFont_lib() {
		return font_lib;
	}

	public void setFont_lib(int font_lib) {
		this.font_lib = font_lib;
	}

	public String getInfoSkype() {
		return infoSkype;
	}

	public void setInfoSkype(String infoSkype) {
		this.infoSkype = infoSkype;
	}

	public String getInfoFacebook() {
		return infoFacebook;
	}

	public void setInfoFacebook(String infoFacebook) {
		this.infoFacebook = infoFacebook;
	}

	public String getInfoTwitter() {
		return infoTwitter;
	}

	public void setInfoTwitter(String infoTwitter) {
		this.infoTwitter = infoTwitter;
	}

	public String getInfoWhatsapp() {
		return infoWhatsapp;
	}

	public void setInfoWhatsapp(String infoWhatsapp) {
		this.infoWhatsapp = infoWhatsapp;
	}

	public boolean isFacebookopen() {
		return facebookopen;
	}

	public void setFacebookopen(boolean facebookopen) {
		this.facebookopen = facebookopen;
	}

	public boolean isSkypeopen() {
		return skypeopen;
	}

	public void setSkypeopen(boolean skypeopen) {
		this.skypeopen = skypeopen;
	}

	public boolean isTwitteropen() {
		return twitteropen;
	}

	public void setTwitteropen(boolean twitteropen) {
		this.twitteropen = twitteropen;
	}

	public boolean isWhatsappopen() {
		return whatsappopen;
	}

	public void setWhatsappopen(boolean whatsappopen) {
		this.whatsappopen = whatsappopen;
	}

	public String getMessageSkype() {
		return messageSkype;
	}

	public void setMessageSkype(String messageSkype) {
		this.messageSkype = messageSkype;
	}

	public String getMessageFacebook() {
		return messageFacebook;
	}

	public void setMessageFacebook(String messageFacebook) {
		this.messageFacebook = messageFacebook;
	}

	public String getMessageTwitter() {
		return messageTwitter;
	}

	public void setMessageTwitter(String messageTwitter) {
		this.messageTwitter = messageTwitter;
	}

	public String getMessageWhatsapp() {
		return messageWhatsapp;
	}

	public void setMessageWhatsapp(String messageWhatsapp) {
		this.messageWhatsapp = messageWhatsapp;
	}

	public String getWeightIn() {
		return weightIn;
	}

	public void setWeightIn(String weightIn) {
		this.weightIn = weightIn;
	}

	public String getHeightIn() {
		return heightIn;
	}

	public void setHeightIn(String heightIn) {
		this.heightIn = heightIn;
	}

	public boolean isAutoSleep() {
		return autoSleep;
	}

	public void setAutoSleep(boolean autoSleep) {
		this.autoSleep = autoSleep;
	}

	public String getPower() {
		return power;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public String getDevicesInfo() {
		return devicesInfo;
	}

	public void setDevicesInfo(String devicesInfo) {
		this.devicesInfo = devicesInfo;
	}

	public boolean isIs24Hours() {
		return is24Hours;
	}

	public void setIs24Hours(boolean is24Hours) {
		this.is24Hours = is24Hours;
	}

	// true english unit
	public boolean isEnglishUnit() {
		return isEnglishUnit;
	}

	/**
	 * The parameter shares the field's name, so the this qualifier is needed; without it the
	 * assignment would write the parameter to itself and leave the field unchanged.
	 */
	public void setEnglishUnit(boolean isEnglishUnit) {
		this.isEnglishUnit = isEnglishUnit;
	}

	public String getFmVersionInfo() {
		return fmVersionInfo;
	}

	public void setFmVersionInfo(String fmVersionInfo) {
		this.fmVersionInfo = fmVersionInfo;
	}

	public int getPhoneStepTime() {
		return phoneStepTime;
	}

	public void setPhoneStepTime(int phoneStepTime) {
		this.phoneStepTime = phoneStepTime;
	}

	public int getIsRequest() {
		return isRequest;
	}

	public void setIsRequest(int isRequest) {
		this.isRequest = isRequest;
	}

	public String getApkName() {
		return apkName;
	}

	public void setApkName(String apkName) {
		this.apkName = apkName;
	}

	public String getApkPackage() {
		return apkPackage;
	}

	public void setApkPackage(String apkPackage) {
		this.apkPackage = apkPackage;
	}

	public boolean isGesture() {
		return gesture;
	}

	public void setGesture(boolean gesture) {
		this.gesture = gesture;
	}

	public boolean isLight() {
		return light;
	}

	public void setLight(boolean light) {
		this.light = light;
	}

	public String getHxPassword() {
		return hxPassword;
	}

	public void setHxPassword(String hxPassword) {
		this.hxPassword = hxPassword;
	}

	public boolean isQQLogin() {
		return isQQLogin;
	}

	/**
	 * Writes isQQLogin. qqToken and qqOpenId are set separately, and this setter does not check
	 * that they match the login state.
	 */
	public void setQQLogin(boolean isQQLogin) {
		this.isQQLogin = isQQLogin;
	}

	public String getQqToken() {
		return qqToken;
	}

	public void setQqToken(String qqToken) {
		this.qqToken = qqToken;
	}

	public String getQqOpenId() {
		return qqOpenId;
	}

	public void setQqOpenId(String qqOpenId) {
		this.qqOpenId = qqOpenId;
	}

	public long getSwitchWristband() {
		return switchWristband;
	}

	public void setSwitchWristband(long switchWristband) {
		this.switchWristband = switchWristband;
	}

	public int getGrade() {
		return grade;
	}

	public long getSwitchPhone() {
		return switchPhone;
	}

	public void setSwitchPhone(long switchPhone) {
		this.switchPhone = switchPhone;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public float getCalorieForUpdate() {
		return calorieForUpdate;
	}

	public void setCalorieForUpdate(float calorieForUpdate) {
		this.calorieForUpdate = calorieForUpdate;
	}

	public float getUpdateRatio() {
		return updateRatio;
	}

	public void setUpdateRatio(float updateRatio) {
		this.updateRatio = updateRatio;
	}

	public boolean isUpadate() {
		return isUpadate;
	}

	/**
	 * The parameter shadows the field, so this.isUpadate is needed to reach the field.
	 */
	public void setUpadate(boolean isUpadate) {
		this.isUpadate = isUpadate;
	}

	public int getSpalistConnectflag() {
		return spalistConnectflag;
	}

	public void setSpalistConnectflag(int spalistConnectflag) {
		this.spalistConnectflag = spalistConnectflag;
	}

	public boolean isSpalistConnect() {
		return spalistConnect;
	}

	public String getQqPackageName() {
		return qqPackageName;
	}

	public void setQqPackageName(String qqPackageName) {
		this.qqPackageName = qqPackageName;
	}

	public String getWeiChatPackageName() {
		return weiChatPackageName;
	}

	public void setWeiChatPackageName(String weiChatPackageName) {
		this.weiChatPackageName = weiChatPackageName;
	}

	public boolean isQqOpen() {
		return qqOpen;
	}

	public void setQqOpen(boolean qqOpen) {
		this.qqOpen = qqOpen;
	}

	public boolean isWeiChatOpen() {
		return weiChatOpen;
	}

	public void setWeiChatOpen(boolean weiChatOpen) {
		this.weiChatOpen = weiChatOpen;
	}

	/**
	 * The only writer of spalistConnect; it leaves spalistConnectflag as it is.
	 */
	public void setSpalistConnect(boolean spalistConnect) {
		this.spalistConnect = spalistConnect;
	}

	public boolean isGsensor() {
		return isGsensor;
	}

	public void setGsensor(boolean isGsensor) {
		this.isGsensor = isGsensor;
	}

	public String getBitmap() {
		return bitmap;
	}

	public void setBitmap(String bitmap) {
		this.bitmap = bitmap;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getPhotoURL() {
		return photoURL;
	}

	public void setPhotoURL(String photoURL) {
		this.photoURL = photoURL;
	}

	public boolean isReflush() {
		return reflush;
	}

	public void setReflush(boolean reflush) {
		this.reflush = reflush;
	}

	public String getNightSleepTime() {
		return nightSleepTime;
	}

	public void setNightSleepTime(String nightSleepTime) {
		this.nightSleepTime = nightSleepTime;
	}

	public String getMorningWakeupTime() {
		return morningWakeupTime;
	}

	public void setMorningWakeupTime(String morningWakeupTime) {
		this.morningWakeupTime = morningWakeupTime;
	}

	public String getDailyTime() {
		return dailyTime;
	}

	public void setDailyTime(String dailyTime) {
		this.dailyTime = dailyTime;
	}

	public boolean isBind() {
		return Bind;
	}

	/**
	 * Bind is assigned without this because the capitalized field name differs from the lower-case
	 * parameter name.
	 */
	public void setBind(boolean bind) {
		Bind = bind;
	}

	public boolean isSearching() {
		return searching;
	}

	public void setSearching(boolean searching) {
		this.searching = searching;
	}

	public boolean isPowerSaving() {
		return powerSaving;
	}

	public void setPowerSaving(boolean powerSaving) {
		this.powerSaving = powerSaving;
	}

	public int getStartHour() {
		return startHour;
	}

	public void setStartHour(int startHour) {
		this.startHour = startHour;
	}

	public int getEndHour() {
		return endHour;
	}

	public void setEndHour(int endHour) {
		this.endHour = endHour;
	}

	public int getRepeatWeek() {
		return repeatWeek;
	}

	public void setRepeatWeek(int repeatWeek) {
		this.repeatWeek = repeatWeek;
	}

	public String getStrWeekrepeat() {
		return strWeekrepeat;
	}

	public void setStrWeekrepeat(String strWeekrepeat) {
		this.strWeekrepeat = strWeekrepeat;
	}

	public boolean isSendaryOpenorclose() {
		return sendaryOpenorclose;
	}

	public void setSendaryOpenorclose(boolean sendaryOpenorclose) {
		this.sendaryOpenorclose = sendaryOpenorclose;
	}

	public String getStrweek() {
		return strweek;
	}

	public void setStrweek(String strweek) {
		this.strweek = strweek;
	}

	public int getWeek() {
		return week;
	}

	/**
	 * Stores the int as given with no range check, so any int value is accepted and kept,
	 * including zero or a negative number.
	 */
	public void setWeek(int week) {
		this.week = week;
	}

	public int getNightHour() {
		return nightHour;
	}

	/**
	 * nightHour and nightMin are stored as given, with no check that they form a valid time, for
	 * example 25 or 61 are kept unchanged.
	 */
	public void setNightHour(int nightHour) {
		this.nightHour = nightHour;
	}

	public int getNightMin() {
		return nightMin;
	}

	public void setNightMin(int nightMin) {
		this.nightMin = nightMin;
	}

	public int getMorningHour() {
		return morningHour;
	}

	public void setMorningHour(int morningHour) {
		this.morningHour = morningHour;
	}

	public int getMorningMin() {
		return morningMin;
	}

	public void setMorningMin(int morningMin) {
		this.morningMin = morningMin;
	}

	public boolean isOpenOrClose() {
		return openOrClose;
	}

	public void setOpenOrClose(boolean openOrClose) {
		this.openOrClose = openOrClose;
	}

	public String getTargetWeight() {
		return targetWeight;
	}

	public void setTargetWeight(String targetWeight) {
		this.targetWeight = targetWeight;
	}

	public int getWeightProgressbar() {
		return weightProgressbar;
	}

	public void setWeightProgressbar(int weightProgressbar) {
		this.weightProgressbar = weightProgressbar;
	}

	public String getScaleDateTemp() {
		return scaleDateTemp;
	}

	public void setScaleDateTemp(String scaleDateTemp) {
		this.scaleDateTemp = scaleDateTemp;
	}

	public String getScaleTimeTemp() {
		return scaleTimeTemp;
	}

	public void setScaleTimeTemp(String scaleTimeTemp) {
		this.scaleTimeTemp = scaleTimeTemp;
	}

	public String getScaleDate() {
		return scaleDate;
	}

	public void setScaleDate(String scaleDate) {
		this.scaleDate = scaleDate;
	}

	public String getScaleTime() {
		return scaleTime;
	}

	public void setScaleTime(String scaleTime) {
		this.scaleTime = scaleTime;
	}

	public float getPreNumberProgressTemp() {
		return preNumberProgressTemp;
	}

	public void setPreNumberProgressTemp(float preNumberProgressTemp) {
		this.preNumberProgressTemp = preNumberProgressTemp;
	}

	public float getPreNumberProgressbar() {
		return preNumberProgressbar;
	}

	/**
	 * preNumberProgressbar and preNumberProgressTemp are plain floats; nothing here clamps them to
	 * a progress range.
	 */
	public void setPreNumberProgressbar(float preNumberProgressbar) {
		this.preNumberProgressbar = preNumberProgressbar;
	}

	public String getWeightAddress() {
		return weightAddress;
	}

	public void setWeightAddress(String weightAddress) {
		this.weightAddress = weightAddress;
	}

	public String getWeightName() {
		return weightName;
	}

	public void setWeightName(String weightName) {
		this.weightName = weightName;
	}

	public String getDailyStep() {
		return dailyStep;
	}

	public void setDailyStep(String dailyStep) {
		this.dailyStep = dailyStep;
	}

	public String getDailycalory() {
		return dailycalory;
	}

	public void setDailycalory(String dailycalory) {
		this.dailycalory = dailycalory;
	}

	public String getDailydistance() {
		return dailydistance;
	}

	public void setDailydistance(String dailydistance) {
		this.dailydistance = dailydistance;
	}

	public String getConnectOk() {
		return connectOk;
	}

	public void setConnectOk(String connectOk) {
		this.connectOk = connectOk;
	}

	public int getProgressStatue() {
		return progressStatue;
	}

	public void setProgressStatue(int progressStatue) {
		this.progressStatue = progressStatue;
	}

	public String getTaget_step() {
		return taget_step;
	}

	/**
	 * Stored as a string; no numeric parsing happens in this class.
	 */
	public void setTaget_step(String taget_step) {
		this.taget_step = taget_step;
	}

	public String getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(String userInfo) {
		this.userInfo = userInfo;
	}

	public boolean isFirstLogin() {
		return firstLogin;
	}

	public void setFirstLogin(boolean firstLogin) {
		this.firstLogin = firstLogin;
	}

	public String getSessId() {
		return sessId;
	}

	public void setSessId(String sessId) {
		this.sessId = sessId;
	}

	public String getDailySport() {
		return dailySport;
	}

	public void setDailySport(String dailySport) {
		this.dailySport = dailySport;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public boolean isFirst() {
		return isFirst;
	}

	/**
	 * Writes isFirst only; firstLogin is changed through setFirstLogin.
	 */
	public void setFirst(boolean isFirst) {
		this.isFirst = isFirst;
	}

	public long getSyncTimestep() {
		return syncTimestep;
	}

	/**
	 * A long, so a millisecond timestamp or any other long value fits; nothing here checks it.
	 */
	public void setSyncTimestep(long syncTimestep) {
		this.syncTimestep = syncTimestep;
	}

	public int getTemporaryStep() {
		return temporaryStep;
	}

	public void setTemporaryStep(int temporaryStep) {
		this.temporaryStep = temporaryStep;
	}

	public int getTemporaryDistance() {
		return temporaryDistance;
	}

	public void setTemporaryDistance(int temporaryDistance) {
		this.temporaryDistance = temporaryDistance;
	}

	public int getTemporaryCalory() {
		return temporaryCalory;
	}

	/**
	 * The three temporary counters are plain ints with no overflow or sign checks.
	 */
	public void setTemporaryCalory(int temporaryCalory) {
		this.temporaryCalory = temporaryCalory;
	}

	public String getReadSportTime() {
		return readSportTime;
	}

	public void setReadSportTime(String readSportTime) {
		this.readSportTime = readSportTime;
	}

	public String getDerviceName() {
		return derviceName;
	}

	public void setDerviceName(String derviceName) {
		this.derviceName = derviceName;
	}

	public String getDerviceAddress() {
		return derviceAddress;
	}

	/**
	 * Held as given; nothing here checks the address format.
	 */
	public void setDerviceAddress(String derviceAddress) {
		this.derviceAddress = derviceAddress;
	}

	// single shared instance, loaded from storage on first use
	public static synchronized UserConfig getInstance(Context context) {
		// synchronized ensures that two threads calling at once on first use cannot both build an
		// object and load storage twice. Only the context from the first call is used for loading;
		// every later call ignores its context argument and returns the cached object.
		if (instance == null) {
			// This is the one place readUserConfig runs, so stored values are read once per loaded
			// class. A later change to storage by other code is not seen in this object.
			instance = new UserConfig(context);
		}
		return instance;
	}

	/**
	 * No setter calls UserConfigDAO, so changes reach storage only through this method. It passes
	 * the whole object, so every field, including ones never changed this session, is written as
	 * currently held.
	 */
	public void save(Context context) {
		UserConfigDAO.saveUserConfig(context, this);
	}

	/**
	 * Clears only what UserConfigDAO holds. The cached instance and its field values stay as they
	 * were, so getInstance keeps returning the same values, and a later save writes them all back.
	 */
	public void clear(Context context) {
		UserConfigDAO.clearUserConfig(context);
	}

}
