/*
 * Listens for status-bar notifications and forwards selected ones to a connected wristband through
 * WristBandDevice. Each time a notification is posted, updateCurrentNotifications takes a fresh
 * snapshot of all active notifications, stores it in the shared static fields, and walks it. It
 * first applies the SMS rules and then checks the package names configured in UserConfig for four
 * messaging apps. Text already forwarded is skipped, either through in-memory strings or through
 * values saved in UserConfig and rows in the SoftPushDAO table. The outgoing text is shortened to
 * fit the band and sent with a write call that depends on the API flag, the device model and the
 * font settings. A broadcast receiver lets other components cancel the most recent notification or
 * all of them.
 */
package com.telrevio.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.common.ZeronerApplication;
import com.telrevio.dao.DaoFactory;
import com.telrevio.dao.SoftPushDAO;
import com.telrevio.moldel.DateUtil;
import com.telrevio.moldel.FMdeviceInfo;
import com.telrevio.moldel.PushSoft;
import com.telrevio.moldel.UserConfig;
import com.telrevio.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A NotificationListenerService; the system binds it once the user grants notification access, and
 * then delivers posted and removed notifications to the callbacks below.
 */
public class NotificationMonitor extends NotificationListenerService{

    public static final String ACTION_NLS_CONTROL = "";
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives control commands
     * while the service is alive.
     */
    private CancelNotificationReceiver mReceiver = new CancelNotificationReceiver();
    
    /**
     * Static so that other components can read the latest posted and removed notification without
     * binding to the service; each callback overwrites the previous value.
     */
    public static StatusBarNotification mPostedNotification;
    public static StatusBarNotification mRemovedNotification;
    /**
     * Holds at most one element: slot 0 is replaced on every update with the latest
     * getActiveNotifications snapshot, and getCurrentNotifications reads that slot back.
     */
    public static List<StatusBarNotification[]> mCurrentNotifications = new ArrayList<StatusBarNotification[]>();
    /**
     * Length of the snapshot in slot 0, written together with it; the cancel receiver uses count
     * minus one to pick the newest entry.
     */
    public static int mCurrentNotificationsCounts = 0;
    private static final int EVENT_UPDATE_CURRENT_NOS = 0;
    private Context mContext;
    /*S M S consumption flag*/
    private String stringSms="";
    /*FACEBOOK consumption flag*/
    private String stringFacebook="Facebook";
    /*SKYPE consumption flag*/
    private String stringSkype="Skype";
    /**
     * Post time of the last notification whose text was sent on the newAPI path of its branch; a
     * notification that is not strictly newer is not resent.
     */
    private long skypeTime;
    /*WHATSAPP consumption flag*/
    private String stringWhatsapp="";
    /**
     * Post-time guard for the WhatsApp branch; unlike the Skype and Twitter timestamps, it is
     * checked before anything is saved or sent.
     */
    private long postTime;
    /*Twitter consumption flag*/
    private String stringTwitter="Twitter";
    private long twitterTime;
    /**
     * Parsed again from the stored device JSON every time a branch needs the model string, so it
     * always reflects the latest saved device info.
     */
    private FMdeviceInfo fMdeviceInfo;
    /**
     * DAO that records which messages were already pushed for a user, so the same text is not
     * stored or sent twice.
     */
    private SoftPushDAO softDao;
    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.i("onCreate..." );
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_NLS_CONTROL);
        registerReceiver(mReceiver, filter);
        mContext = this;
        // The first scan is posted to the handler instead of being called directly. It then runs
        // after onCreate returns, on the same thread, so softDao on the next line is already set
        // when updateCurrentNotifications uses it.
        mMonitorHandler.sendMessage(mMonitorHandler.obtainMessage(EVENT_UPDATE_CURRENT_NOS));
        softDao = (SoftPushDAO) DaoFactory.getInstance(
                mContext).getDAO(DaoFactory.SOFT_PUSH);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must balance the registerReceiver in onCreate; leaving the receiver registered after
        // destroy leaks it.
        unregisterReceiver(mReceiver);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        LogUtil.i("onBind..." );
        return super.onBind(intent);
    }
    
    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        // The snapshot is refreshed before anything else, so the scan also covers notifications
        // that were posted earlier and are still active. Repeats are kept out only by the
        // stored-text checks further down.
        updateCurrentNotifications();
        // Static handoff: the newest posted notification stays readable from outside the service
        // until the next post replaces it.
        mPostedNotification = sbn;
        LogUtil.i("" + sbn.getId() + "\t" 
        + sbn.getNotification().tickerText + "\t"
        + sbn.getPackageName() + "\t+ [tag]" + sbn.getTag()
        + "\t[notifation]" + sbn.getNotification().audioStreamType);
    }
    
    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        LogUtil.d("removed...");
        LogUtil.d("have " + mCurrentNotificationsCounts + " active notifications");
        // The active snapshot is not refreshed here, so the logged count is the one from the last
        // post, not the current number.
        mRemovedNotification = sbn;
    }

    @SuppressLint({"InlinedApi", "NewApi"})
    private void updateCurrentNotifications() {
        try {
            // Gets every notification currently shown for all apps, not only the one that was just
            // posted.
            StatusBarNotification[] activeNos  = getActiveNotifications();
            // The list starts empty, so a null placeholder is added once; after that, set(0, ...)
            // replaces the snapshot in place and the list never grows past one element.
            if (mCurrentNotifications.size() == 0)
                mCurrentNotifications.add(null);
            mCurrentNotifications.set(0, activeNos);
            // Must be written together with slot 0, because the cancel receiver indexes the
            // snapshot with this count.
            mCurrentNotificationsCounts = activeNos.length;
            StatusBarNotification[] notis = mCurrentNotifications.get(0);
            // With no active notifications there is nothing to forward, so the method returns
            // before any UserConfig or device lookups.
            if (notis.length == 0) {
                return;
            }
            // Each notification goes through two separate chains: first the SMS rules, then the
            // app-package branches. One notification can match in both.
            for (int i = 0; i < notis.length; i++) {
              try {
                // a message without ticker text is not sent as an SMS
                if(UserConfig.getInstance(mContext).getApkPackage()!=null&&notis[i].getNotification().tickerText!=null
                		&&notis[i].getPackageName().indexOf(UserConfig.getInstance(mContext).getApkPackage())>-1&&ZeronerApplication.smsAlert){
                	// Dedupe by the last forwarded SMS text, ignoring case. Because every post
                	// rescans all active notifications, without this check the same SMS would be
                	// sent to the band on every later post.
                	if(!stringSms.equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
    					stringSms = notis[i].getNotification().tickerText.toString();
    					showSms(notis[i]);
    				}                
                }else if(ZeronerApplication.smsAlert&&UserConfig.getInstance(mContext).getApkPackage()!=null&&notis[i].getNotification().tickerText!=null){
                	// This fallback matches any package whose name contains sms, SMS, mms or MMS
                	// in exactly those cases; a mixed case such as "Sms" does not match.
                	if((notis[i].getPackageName().indexOf("sms")>-1||notis[i].getPackageName().indexOf("SMS")>-1||notis[i].getPackageName().indexOf("MMS")>-1||notis[i].getPackageName().indexOf("mms")>-1)&&!stringSms.equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
    					stringSms = notis[i].getNotification().tickerText.toString();
    					showSms(notis[i]);
    				}
                	/*
                	 *	到时判断这是这种联系人的消息过来这个方法为联系人准备的“com.android.contacts”
                	 */
                	if(notis[i].getPackageName().indexOf("com.android.contacts")>-1&&!stringSms.equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
    					// The contacts-package match shares stringSms with the other SMS checks,
    					// so a ticker already sent by one of them is not sent again here.
    					stringSms = notis[i].getNotification().tickerText.toString();
    					showSms(notis[i]);
    				}
                	if(notis[i].getPackageName().indexOf("")>-1&&!stringSms.equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
    					stringSms = notis[i].getNotification().tickerText.toString();
    					showSms(notis[i]);
    				}
                }
                // The package comparison ignores case. The stored Facebook package comes from
                // UserConfig, so an unset or different value simply skips this branch.
                if(notis[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getMessageFacebook())){
                	// While the band is disconnected, this branch still issues a generic alert
                	// write with a fixed label, without the dedupe and storage steps.
                	if(WristBandDevice.getInstance(mContext).isConnected()){
                		if(notis[i].getNotification().tickerText != null){
                			// Dedupe here uses the text saved in UserConfig, not a field, so it
                			// survives a service restart. It is saved on the next lines before
                			// anything is sent.
                			if(!UserConfig.getInstance(mContext).getInfoFacebook().equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
                					stringFacebook = notis[i].getNotification().tickerText.toString();
                					UserConfig.getInstance(mContext).setInfoFacebook(notis[i].getNotification().tickerText.toString());
                					UserConfig.getInstance(mContext).save(mContext);
                					
                					 // A count above zero means this user already has a row with
                					 // this exact message, and nothing more is done. Otherwise a
                					 // new row is stored for today's date and the band is
                					 // notified.
                					 if(softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID()+"", stringFacebook)>0){
             							
             						}else{
             							 PushSoft pushsoft=new PushSoft();
          		                        DateUtil date=new DateUtil(new Date());
          		                        pushsoft.setUid(UserConfig.getInstance(mContext).getNewUID()+"");
          								 pushsoft.setYear(date.getYear());
          								 pushsoft.setMonth(date.getMonth());
          								 pushsoft.setDay(date.getDay());
          								 pushsoft.setMessage(stringFacebook);
          								 softDao.insert(pushsoft);
          								 // Runs right after the insert, with the same uid and the
          								 // date parts just stored.
          								 softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID()+"",date.getYear(),date.getMonth(),date.getDay());
          								 // newAPI selects the richer write calls. Without it, only
          								 // the fixed label is sent through writeWristBandSmsAlert.
          								 if(ZeronerApplication.newAPI){
          									 LogUtil.i(""+stringFacebook+"===="+(stringFacebook).length());
          									// Without saved device info the model cannot be
          									// checked, so only the fixed label is sent through
          									// writeWristBandSmsAlertNew.
          									if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
          										fMdeviceInfo=jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
          										if(fMdeviceInfo.getModel().indexOf("")!=-1){
          											int index=0;

													// Font library 2 allows a budget of 198 units, with
													// 3 units for each heavy character. Example: 66
													// upper-case letters use exactly 198; the 67th
													// reaches 201, and the text is cut to the first 66
													// characters.
													if(UserConfig.getInstance(mContext).getFont_lib()==2){
														for (int k = 0; k < stringFacebook.length(); k++) {
															// upper-case and non-ASCII characters take more room on the band
															if (stringFacebook.charAt(k) >= 64
																	&& (stringFacebook.charAt(k) >= 128 || stringFacebook.charAt(k) <= 96)) {
																// Characters below 64 (digits, space, most
																// punctuation) and 97 to 127 (lower case) count one
																// unit; '@', upper case, the symbols between '[' and
																// '`', and everything from 128 up count as heavy.
																index += 3;
															} else {
																index += 1;
															}
															// The check runs after the current character is
															// counted, and substring(0,k) drops that character.
															// The kept text therefore never goes over the
															// budget; for example "Hi!" costs 3+1+1 = 5 units
															// and is kept whole.
															if(index>198){
														        stringFacebook=stringFacebook.substring(0,k);
														        break;
														    }
														}
														// The payload is prefixed with a lower-case app tag
														// and '|', so the band receives something like
														// "facebook|text" on font-library channel 2.
														WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "facebook|"+stringFacebook);
													}else if(UserConfig.getInstance(mContext).getFont_lib()==1||UserConfig.getInstance(mContext).getFont_lib()==0) {
														if(UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")||UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")){
															for (int k = 0; k < stringFacebook.length(); k++) {
																// upper-case and non-ASCII characters take more room on the band
																if (stringFacebook.charAt(k) >= 64
																		&& (stringFacebook.charAt(k) >= 128 || stringFacebook.charAt(k) <= 96)) {
																	index += 3;
																} else {
																	index += 1;
																}
																if(index>198){
															        stringFacebook=stringFacebook.substring(0,k);
															        break;
															    }
															 }
															WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "facebook|"+stringFacebook);
														}else{
															// This path uses a much smaller budget: heavy
															// characters cost 2 and the limit is 32. Example: 16
															// upper-case letters use 32, and a 17th would make
															// 34, so at most 16 are kept.
															for (int k = 0; k < stringFacebook.length(); k++) {
																// upper-case and non-ASCII characters take more room on the band
																if (stringFacebook.charAt(k) >= 64
																		&& (stringFacebook.charAt(k) >= 128 || stringFacebook.charAt(k) <= 96)) {
																	index += 2;
																} else {
																	index += 1;
																}
																if(index>32){
															        stringFacebook=stringFacebook.substring(0,k);
															        break;
															    }
															}
															// The shortened text goes out through
															// writeWristBandMoreTimeNew without the app-tag
															// prefix.
															WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, stringFacebook);
														}
													}
          										}else{
          											// Used when the model check fails; only the fixed
          											// label is sent, not the message text.
          											WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Facebook");
          										}											
          									}else{
          										WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Facebook");	
          									}
          								}else{
          									WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext,"Facebook");	
          								}
         							}
                			}                			
                		}else{
                			
                		}
                	}else{
                			// Reached only when the band reports not connected; the alert write is
                			// still attempted with the fixed label.
                			WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Facebook");
                		}
						
                }else if(notis[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getMessageSkype())){
                	if(WristBandDevice.getInstance(mContext).isConnected()){
                		if(notis[i].getNotification().tickerText != null){
                			// Same persisted-text dedupe as the branch above, but against the
                			// Skype value stored in UserConfig.
                			if(!UserConfig.getInstance(mContext).getInfoSkype().equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
                					stringSkype = notis[i].getNotification().tickerText.toString();
                					UserConfig.getInstance(mContext).setInfoSkype(notis[i].getNotification().tickerText.toString());
                					UserConfig.getInstance(mContext).save(mContext);
                					
                					 // Same DAO check as the branch above: a stored row for this
                					 // uid and text ends processing for this notification.
                					 if(softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID()+"", stringSkype)>0){
             							
             						}else{
             							 PushSoft pushsoft=new PushSoft();
  		                        DateUtil date=new DateUtil(new Date());
  		                        pushsoft.setUid(UserConfig.getInstance(mContext).getNewUID()+"");
  								 pushsoft.setYear(date.getYear());
  								 pushsoft.setMonth(date.getMonth());
  								 pushsoft.setDay(date.getDay());
  								 pushsoft.setMessage(stringSkype);
  								 softDao.insert(pushsoft);
  								 softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID()+"",date.getYear(),date.getMonth(),date.getDay());
  								   if(ZeronerApplication.newAPI){
  									 LogUtil.i(""+stringSkype+"===="+(stringSkype).length()+"==="+UserConfig.getInstance(mContext).getFont_lib());
  									// On the newAPI path, only a notification posted strictly
  									// after the last one sent goes through. The timestamp is
  									// updated before sending, so a send that fails is not retried.
  									if(notis[i].getPostTime()>skypeTime){
  		                     		   skypeTime=notis[i].getPostTime();
  		     									if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
  		     										fMdeviceInfo=jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
  		     										// Only models whose string contains "5+" get the
  		     										// measured text; other models get just the app label
  		     										// through writeWristBandSmsAlertNew.
  		     										if(fMdeviceInfo.getModel().indexOf("5+")!=-1){
  		     											int index=0;
  			     										// The budgets are the same as in the first app
  			     										// branch: 198 units with weight 3 for font library 2
  			     										// and for the matching system-font case, and 32
  			     										// units with weight 2 otherwise.
  			     										if(UserConfig.getInstance(mContext).getFont_lib()==2){
  			     											for (int k = 0; k < stringSkype.length(); k++) {
  			     												// upper-case and non-ASCII characters take more room on the band
  			     												if (stringSkype.charAt(k) >= 64
  			     														&& (stringSkype.charAt(k) >= 128 || stringSkype.charAt(k) <= 96)) {
  			     													index += 3;
  			     												} else {
  			     													index += 1;
  			     												}
  			     												if(index>198){
  			     											        stringSkype=stringSkype.substring(0,k);
  			     											        break;
  			     											    }
  			     											}
  			     											// Sent as "skype|" plus the shortened text; the tag
  			     											// is not counted against the 198-unit budget.
  			     											WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "skype|"+stringSkype);
  			     										}else if(UserConfig.getInstance(mContext).getFont_lib()==1||UserConfig.getInstance(mContext).getFont_lib()==0) {
  			     											if(UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")||UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")){
  			     												for (int k = 0; k < stringSkype.length(); k++) {
  			     													// upper-case and non-ASCII characters take more room on the band
  			     													if (stringSkype.charAt(k) >= 64
  			     															&& (stringSkype.charAt(k) >= 128 || stringSkype.charAt(k) <= 96)) {
  			     														index += 3;
  			     													} else {
  			     														index += 1;
  			     													}
  			     													if(index>198){
  			     												        stringSkype=stringSkype.substring(0,k);
  			     												        break;
  			     												    }
  			     												 }
  			     												WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "skype|"+stringSkype);
  			     											}else{
  			     												// For example "HELLO world" costs 5×2 + 6×1 = 16
  			     												// units, under 32, so it is sent whole.
  			     												for (int k = 0; k < stringSkype.length(); k++) {
  			     													// upper-case and non-ASCII characters take more room on the band
  			     													if (stringSkype.charAt(k) >= 64
  			     															&& (stringSkype.charAt(k) >= 128 || stringSkype.charAt(k) <= 96)) {
  			     														index += 2;
  			     													} else {
  			     														index += 1;
  			     													}
  			     													if(index>32){
  			     												        stringSkype=stringSkype.substring(0,k);
  			     												        break;
  			     												    }
  			     												}
  			     												WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, stringSkype);
  			     											}
  			     										}
  		     										}else{
  		     											// Models other than "5+" receive only the fixed
  		     											// label.
  		     											WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Skype");
  		     										}											
  		     									
  		     								}else{
  		     									WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Skype");	
  		     								}		
  									}
  								}else{
  									// Without newAPI, the post-time guard is not applied; the
  									// label is sent after the DAO insert.
  									WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext,"Skype");	
  								}
         						}
                			}                			
                		}else{
                			
                		}
                	}
						
                }else if(notis[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getMessageTwitter())){
                	// When disconnected, this branch writes the label alert anyway, which the
                	// Skype branch does not do.
                	if(WristBandDevice.getInstance(mContext).isConnected()){
                		if(notis[i].getNotification().tickerText != null){
                			// Dedupe against the Twitter text saved in UserConfig; a
                			// case-insensitive match skips the notification entirely.
                			if(!UserConfig.getInstance(mContext).getInfoTwitter().equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
                					stringTwitter = notis[i].getNotification().tickerText.toString();
                					UserConfig.getInstance(mContext).setInfoTwitter(notis[i].getNotification().tickerText.toString());
                					UserConfig.getInstance(mContext).save(mContext);
                					
                					 if(softDao.queryMessagePush(UserConfig.getInstance(mContext).getNewUID()+"", stringTwitter)>0){
              							
              						}else{
              							 PushSoft pushsoft=new PushSoft();
           		                        DateUtil date=new DateUtil(new Date());
           		                        pushsoft.setUid(UserConfig.getInstance(mContext).getNewUID()+"");
           								 pushsoft.setYear(date.getYear());
           								 pushsoft.setMonth(date.getMonth());
           								 pushsoft.setDay(date.getDay());
           								 pushsoft.setMessage(stringTwitter);
           								 softDao.insert(pushsoft);
           								 softDao.deleteDatabyDate(UserConfig.getInstance(mContext).getNewUID()+"",date.getYear(),date.getMonth(),date.getDay());
           								 if(ZeronerApplication.newAPI){
           											// Same strictly-newer post-time guard as the Skype
           											// branch, tracked separately in twitterTime.
           											if(notis[i].getPostTime()>twitterTime){
           			                     		   twitterTime=notis[i].getPostTime();
           				     									if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
           				     										fMdeviceInfo=jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
           				     										// Model, font-library and budget rules match the
           				     										// Skype branch; only the tag "twitter|" differs.
           				     										if(fMdeviceInfo.getModel().indexOf("5+")!=-1){
           				     											int index=0;
           																if(UserConfig.getInstance(mContext).getFont_lib()==2){
           				     											for (int k = 0; k < stringTwitter.length(); k++) {
           				     												// upper-case and non-ASCII characters take more room on the band
           				     												if (stringTwitter.charAt(k) >= 64
           				     														&& (stringTwitter.charAt(k) >= 128 || stringTwitter.charAt(k) <= 96)) {
           				     													index +=3;
           				     												} else {
           				     													index += 1;
           				     												}
           				     												if(index>198){
           				     											        stringTwitter=stringTwitter.substring(0,k);
           				     											        break;
           				     											    }
           				     											}
           				     											WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "twitter|"+stringTwitter);
           				     										}else if(UserConfig.getInstance(mContext).getFont_lib()==1||UserConfig.getInstance(mContext).getFont_lib()==0) {
           				     											if(UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")||UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")){
           				     												for (int k = 0; k < stringTwitter.length(); k++) {
           				     													// upper-case and non-ASCII characters take more room on the band
           				     													if (stringTwitter.charAt(k) >= 64
           				     															&& (stringTwitter.charAt(k) >= 128 || stringTwitter.charAt(k) <= 96)) {
           				     														index+=3;
           				     													} else {
           				     														index += 1;
           				     													}
           				     													if(index>198){
           				     												        stringTwitter=stringTwitter.substring(0,k);
           				     												        break;
           				     												    }
           				     												 }
           				     												WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "twitter|"+stringTwitter);
           				     											}else{
           				     												for (int k = 0; k < stringTwitter.length(); k++) {
           				     													// upper-case and non-ASCII characters take more room on the band
           				     													if (stringTwitter.charAt(k) >= 64
           				     															&& (stringTwitter.charAt(k) >= 128 || stringTwitter.charAt(k) <= 96)) {
           				     														index+=2;
           				     													} else {
           				     														index += 1;
           				     													}
           				     													if(index>32){
           				     												        stringTwitter=stringTwitter.substring(0,k);
           				     												        break;
           				     												    }
           				     												}
           				     												WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, stringTwitter);
           				     											}
           						     										}
           				     										}else{
           				     											// Non-"5+" models get only the label.
           				     											WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Twitter");
           				     										}											
           				     									
           				     								}else{
           				     									WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Twitter");	
           				     								}		
           				     	                    	}
           									} else {
           										// The legacy write is used when newAPI is off; it
           										// sends a label, not message text.
           										WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext,"Twitter");	
           									}
              						}
                			}                			
                		}else{
                			
                		}
                	}else{
                		 // Disconnected case: the label alert is still written.
                		 WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"Twitter");
                	}
						
                }else if(notis[i].getPackageName().equalsIgnoreCase(UserConfig.getInstance(mContext).getMessageWhatsapp())){
                	// The WhatsApp branch has no DAO step, so repeats are held back only by the
                	// saved text and the post-time guard.
                	if(WristBandDevice.getInstance(mContext).isConnected()){
                		if(notis[i].getNotification().tickerText != null){
                			// First check: the text must differ from the saved WhatsApp text,
                			// ignoring case.
                			if(!UserConfig.getInstance(mContext).getInfoWhatsapp().equalsIgnoreCase(notis[i].getNotification().tickerText.toString())){
                				// Second check: the notification must be newer than the last one
                				// accepted. postTime, the field and UserConfig are all updated
                				// before any send.
                				if(notis[i].getPostTime()>postTime){
                				    postTime=notis[i].getPostTime();
                					stringWhatsapp = notis[i].getNotification().tickerText.toString();
                					// Saved and persisted immediately, so the next rescan sees
                					// this text as already handled even if the send below fails.
                					UserConfig.getInstance(mContext).setInfoWhatsapp(stringWhatsapp);
                					UserConfig.getInstance(mContext).save(mContext);
                				
                							// Unlike the other app branches, the text has not been
                							// stored in the DAO at this point.
                							if(ZeronerApplication.newAPI){
                								LogUtil.i(""+stringWhatsapp+"===="+(stringWhatsapp).length()+"==="+UserConfig.getInstance(mContext).getFont_lib());
                								if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
                									fMdeviceInfo=jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
                									// Only "5+" models get the measured text; others get
                									// the label through writeWristBandSmsAlertNew.
                									if(fMdeviceInfo.getModel().indexOf("5+")!=-1){
                		     											int index=0;
                		     									if(UserConfig.getInstance(mContext).getFont_lib()==2){
                		     										for (int k = 0; k < stringWhatsapp.length(); k++) {
                		     											// upper-case and non-ASCII characters take more room on the band
                		     											if (stringWhatsapp.charAt(k) >= 64
                		     													&& (stringWhatsapp.charAt(k) >= 128 || stringWhatsapp.charAt(k) <= 96)) {
                		     												index += 3;
                		     											} else {
                		     												index += 1;
                		     											}
                		     											if(index>198){
                		     										        stringWhatsapp=stringWhatsapp.substring(0,k);
                		     										        break;
                		     										    }
                		     										}
                		     										WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "Whatsapp|"+stringWhatsapp);
                		     									}else if(UserConfig.getInstance(mContext).getFont_lib()==1||UserConfig.getInstance(mContext).getFont_lib()==0) {
                		     											LogUtil.i("info", "");
                		     											if(UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")||UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")){
                		     											 	LogUtil.i("info", "");
                		     												// On this path, heavy characters cost 2 units
                		     												// against the 198 budget, not 3 as in the other
                		     												// branches. For example, 99 upper-case letters use
                		     												// exactly 198 and fit.
                		     												for (int k = 0; k < stringWhatsapp.length(); k++) {
                		     													// upper-case and non-ASCII characters take more room on the band
                		     													if (stringWhatsapp.charAt(k) >= 64
                		     															&& (stringWhatsapp.charAt(k) >= 128 || stringWhatsapp.charAt(k) <= 96)) {
                		     														// Weight 2 here allows up to 99 heavy characters,
                		     														// compared with 66 at weight 3.
                		     														index+=2;
                		     													} else {
                		     														index += 1;
                		     													}
                		     													if(index>198){
                		     												        stringWhatsapp=stringWhatsapp.substring(0,k);
                		     												        break;
                		     												    }
                		     												 }
                		     												WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "Whatsapp|"+stringWhatsapp);
                		     											}else{
                		     												// This path sends the full text with no length
                		     												// check.
                		     												WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2, stringWhatsapp);
                		     											}
                		     										}
                                                               }else{
                                                                   // Model without "5+": label only.
                                                                   WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"WhatsApp");
                                                               }                                                            
                                                      }else{
                                                          WristBandDevice.getInstance(mContext).writeWristBandSmsAlertNew(mContext,"WhatsApp");
                                                      }
                							}else{
                								// newAPI off: legacy label write.
                								WristBandDevice.getInstance(mContext).writeWristBandSmsAlert(mContext,"WhatsApp");
                							}
                				}
                			}                			
                		}else{
                			
                		}
                	}
						
                }
              } catch (Exception e) {
                // one notification that fails leaves the others to be sent
                e.printStackTrace();
              }
            }
        } catch (Exception e) {
            // Reached if anything before the loop throws, for example while reading the snapshot;
            // the whole scan for this post is then dropped.
            LogUtil.e("Should not be here!!");
            e.printStackTrace();
        }
    }
     /**
      * Parses the stored device-info JSON into FMdeviceInfo with Gson. Callers check for an empty
      * string first, and then read getModel() from the result.
      */
     private FMdeviceInfo jsonToFMdeviceInfo(String jsonString){
		Gson gson = new Gson();
		return gson.fromJson(jsonString, FMdeviceInfo.class);
	}
    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the service. The first scan from onCreate therefore runs on that thread.
     */
    private Handler mMonitorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The only message handled; any other what value is ignored.
                case EVENT_UPDATE_CURRENT_NOS: {
                    updateCurrentNotifications();
                }
                break;
            }
        }
    };
    /**
     * Returns a copy of str with every occurrence of ch removed. For example, "a-b-c" with '-'
     * gives "abc"; an empty string gives an empty result.
     */
    public String remove(String str, char ch) {
        // 遍历字符串
        StringBuffer newStr = new StringBuffer();
        // Checks each character on its own, so consecutive copies of ch are all removed.
        for (int i = 0; i < str.length(); i++) {
            // 提取字符并判断是不是需要删除的字符
            char c = str.charAt(i);
            if (c == ch) {
                continue;
            }
            newStr.append(c);
        }
        return newStr.toString();
    }
    /**
     * Sends an SMS alert to the band. The sender is taken from the part of the ticker before the
     * first ':' unless the model is "5+". The text is then cut to fit the API, model and font
     * settings.
     */
    private void showSms(StatusBarNotification sbn){
    	// When smsFlag is 1, nothing is sent; otherwise it is set to 2 before sending.
    	if(ZeronerApplication.smsFlag!=1){
			
			ZeronerApplication.smsFlag=2;
		    String ticker=sbn.getNotification().tickerText.toString().trim();
		    LogUtil.i("info"+ticker);
		    // For a ticker "Sender: hello there", arr[0] is "Sender" after trimming. A ticker
		    // without ':' gives a one-element array holding the whole ticker.
		    String[] arr=ticker.split(":");
			String subString=arr[0].trim();
			//如果发送人的信息包含:那么我们就从所有的信息里取得发送人并且判断是哪个机型
			if(arr!=null&&arr.length!=0){
				if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
					fMdeviceInfo=jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
					if(fMdeviceInfo.getModel().indexOf("5+")!=-1){			
						subString=ticker.trim();
					}else{
						subString=arr[0].trim();
					}			
				}
			}else{
				subString=ticker.trim();
			}
			
			//去除国家号码
			if(arr!=null&&arr.length!=0&&subString.startsWith("+86")||subString.startsWith("+")){
				 subString=subString.substring(3, subString.length());
			}
			// alleng decides the legacy cut lengths below: 11 characters for all-ASCII text, 6
			// otherwise.
			boolean alleng = true;
			for(int i=0;i<subString.length();i++){
				// any non-ASCII character
				if(subString.charAt(i)>=128){
					alleng=false;
				}
			}
		
	    // If the band is not connected, nothing is sent. The smsFlag change and the parsing above
	    // still take effect.
	    if(WristBandDevice.getInstance(this).isConnected()){
	    	if(ZeronerApplication.newAPI){
	    		if(!TextUtils.isEmpty(UserConfig.getInstance(mContext).getDevicesInfo())){
					fMdeviceInfo=jsonToFMdeviceInfo(UserConfig.getInstance(mContext).getDevicesInfo());
					if(fMdeviceInfo.getModel().indexOf("5+")!=-1){	
						// SMS uses weight 2 for heavy characters against 198 units in both
						// measured paths. For example, 99 upper-case letters fit exactly, and a
						// 100th would be dropped.
						int index=0;
						// Font library 2 sends "sms|" plus the trimmed text on channel 2.
						if(UserConfig.getInstance(mContext).getFont_lib()==2){
							for (int k = 0; k < subString.length(); k++) {
								// upper-case and non-ASCII characters take more room on the band
								if (subString.charAt(k) >= 64
										&& (subString.charAt(k) >= 128 || subString.charAt(k) <= 96)) {
									index += 2;
								} else {
									index++;
								}
								// When the budget is exceeded, the text is cut before the
								// character that went over, and trim() afterwards may shorten it
								// further.
								if(index>198){
							        subString=subString.substring(0,k);
							        break;
							    }
							}
							LogUtil.i(subString+"");
							WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "sms|"+subString.trim());
						}else if(UserConfig.getInstance(mContext).getFont_lib()==1||UserConfig.getInstance(mContext).getFont_lib()==0) {
							if(UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")||UserConfig.getInstance(mContext).getSysFont().equalsIgnoreCase("")){
								for (int k = 0; k < subString.length(); k++) {
									// upper-case and non-ASCII characters take more room on the band
									if (subString.charAt(k) >= 64
											&& (subString.charAt(k) >= 128 || subString.charAt(k) <= 96)) {
										index +=2;
									} else {
										index++;
									}
									if(index>198){
								        subString=subString.substring(0,k);
								        break;
								    }
								 }
								LogUtil.i(subString+"");
								WristBandDevice.getInstance(mContext).writeWristBandFontLibrary(mContext, 2, "sms|"+subString.trim());
							}else{							
								// This branch has no length check; the trimmed sender text goes
								// out through writeWristBandMoreTimeNew.
								WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2,  subString.trim());
							}
						}else{
							// Font library values other than 0, 1 or 2 also send the unmeasured
							// text.
							WristBandDevice.getInstance(mContext).writeWristBandMoreTimeNew(mContext, 2,  subString.trim());
						}
					}else{
						// Non-"5+" models get a plain cut by character count instead of the
						// weighted budget.
						if(alleng){
							// For example, an all-ASCII sender of 14 characters is cut to its
							// first 11; a 5-character one is sent whole.
							if(subString.length()>=11){
								WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, subString.substring(0,11).trim());
							}else{
								WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, subString.substring(0,subString.length()).trim());
							}
						}else{
							// Text with any character of code 128 or above is cut to 6 characters
							// instead of 11.
							if(subString.length()>=6){
								WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, subString.substring(0,6).trim());
			    				}else{
			    					WristBandDevice.getInstance(this).writeWristBandSmsAlertNew(this, subString.substring(0,subString.length()).trim());
			    				}
						}
					}
				}
	    	}else{
	    		// The legacy path without newAPI uses the same 11 and 6 character cuts, but
	    		// through writeWristBandSmsAlert.
	    		if(alleng){
					if(subString.length()>=11){
						WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, subString.substring(0,11).trim());
	    				}else{
							WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, subString.substring(0,subString.length()).trim());
	    				}
				}else{
    				if(subString.length()>=6){
						WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, subString.substring(0,6).trim());
    				}else{
    					WristBandDevice.getInstance(this).writeWristBandSmsAlert(this, subString.substring(0,subString.length()).trim());
    				}
				}
	    	}			

	    }
	}
}
    
	/**
	 * Returns the last snapshot taken by updateCurrentNotifications, or null if no scan has run
	 * yet. The returned array is the one stored in the list.
	 */
	public static StatusBarNotification[] getCurrentNotifications() {
        StatusBarNotification[] sbn = null;
        // The list is empty only before the first update; after that, slot 0 always holds a
        // snapshot.
        if (mCurrentNotifications.size() == 0) {
            LogUtil.i("mCurrentNotifications size is ZERO!!");
        } else {
            sbn = mCurrentNotifications.get(0);
        }
        return sbn;
    }
    
    /**
     * Handles control broadcasts by reading a "command" string extra.
     */
    class CancelNotificationReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores intents without an action, so the equals call below cannot fail on null.
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (intent.getAction().equals(ACTION_NLS_CONTROL)) {
                // TextUtils.equals accepts null, so a broadcast without the extra matches neither
                // command and does nothing.
                String command = intent.getStringExtra("command");
                if (TextUtils.equals(command, "cancel_last")) {
                    // A count of zero means there is nothing to cancel.
                    if (mCurrentNotifications != null
                            && mCurrentNotificationsCounts >= 1) {
                        // Takes the last element of the snapshot as the one to cancel. For
                        // example, with 3 active notifications it cancels index 2; notifications
                        // posted after the last scan are not seen.
                        StatusBarNotification lastNotification = getCurrentNotifications()[mCurrentNotificationsCounts-1];
                        cancelNotification(lastNotification.getPackageName(), lastNotification.getTag(), lastNotification.getId());
                    }
                } else if (TextUtils.equals(command, "cancel_all")) {
                    // Asks the system to clear every notification this listener may cancel,
                    // regardless of the stored snapshot.
                    cancelAllNotifications();
                }
            }
        }
    }
}
