/*
 * An accessibility service that asks for every event type once connected, then watches
 * notification-change events. When the posting package matches one of the two package names stored
 * in UserConfig, it sends a short label to the wristband. Each alert also needs a connected
 * WristBandDevice. ZeronerApplication.newAPI decides which of the two alert-write methods is used.
 */
package com.telrevio.common;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.telrevio.bluebooth.WristBandDevice;
import com.telrevio.moldel.UserConfig;

public class RecorderService extends AccessibilityService {
    static final String TAG = "RecorderService";
    
    @Override
    protected void onServiceConnected() {
        super.onServiceConnected();
        
        Log.v(TAG, "onServiceConnected");
        
        AccessibilityServiceInfo info = new AccessibilityServiceInfo();
        
        // Listen to all event types from all applications.
        info.flags = AccessibilityServiceInfo.DEFAULT | AccessibilityServiceInfo.FLAG_REPORT_VIEW_IDS;
        info.eventTypes = AccessibilityEvent.TYPES_ALL_MASK;
        
        // Set the type of feedback your service will provide.
        info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
        
        setServiceInfo(info);
    }
    
    int runMode;
    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Forward QQ and WeChat notifications to the wristband
        try {
			if(event.getEventType()==AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED)
			{
				// Only notifications that carry text are handled, which also keeps the get(0) in
				// the log line below within bounds.
				if(event.getText().size() > 0)
				{
					// If the package name is null, toString throws; the catch at the bottom
					// absorbs it and no alert is sent.
					if(event.getPackageName().toString().equalsIgnoreCase(UserConfig.getInstance(RecorderService.this).getQqPackageName())){
						if(WristBandDevice.getInstance(RecorderService.this).isConnected()){
							if(ZeronerApplication.newAPI){
								WristBandDevice.getInstance(RecorderService.this).writeWristBandSmsAlertNew(RecorderService.this,"QQ");
							}else{
								WristBandDevice.getInstance(RecorderService.this).writeWristBandSmsAlert(RecorderService.this,"QQ");
							}

						}
				
					}
					else if(event.getPackageName().toString().equalsIgnoreCase(UserConfig.getInstance(RecorderService.this).getWeiChatPackageName())){
						if(WristBandDevice.getInstance(RecorderService.this).isConnected()){
							if(ZeronerApplication.newAPI){
								// The second package gets a fixed label string instead of "QQ",
								// passed unchanged to whichever write method newAPI selects.
								WristBandDevice.getInstance(RecorderService.this).writeWristBandSmsAlertNew(RecorderService.this,"\u5bf0\ue1bb\u4fca");
							}else{
								WristBandDevice.getInstance(RecorderService.this).writeWristBandSmsAlert(RecorderService.this,"\u5bf0\ue1bb\u4fca");
							}
	
					}
				}
				Log.d("TAGGGGGGGG", event.getPackageName().toString() + "   " + event.getText().get(0).toString() + "===========");
        	}
			}
		} catch (Exception e) {
			Log.d("TAGGGGGGGG", "Some exception");
			e.printStackTrace();
		}
    }

    @Override
    public void onInterrupt() {
        Log.v(TAG, "onInterrupt");
    }
    
}
