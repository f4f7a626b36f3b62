package com.lge.p2pclients.sns;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.widget.RemoteViews;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SnsUtils {
    private static final String TAG = "SnsUtils";
    public static final int BASE_NOTIFICATION_ID = 421;    
    private static final String SNS_SERVICE_CLASS_NAME = "com.lge.p2pclients.sns.SnsService";
    static final String[] NOTIFICATION_TYPE = {"title","message", "number"};
    
    public static boolean isTablet(Context context) {
        /**
         * Currently, tablet has no telephony, so use telephony manager to check 
         * whether tablet or not. But there exists a possibility to have telephony 
         * in tablet too. Then need to find other way to check whether tablet or not.
         */
        TelephonyManager telephonyManager = 
                (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        
        return (telephonyManager == null) || (telephonyManager.getPhoneType() == 
                TelephonyManager.PHONE_TYPE_NONE);   
    }

    public static void checkInstalledPackage(Context context, String[] packages) {
        
        List<ApplicationInfo> installedPpackages =
                context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
        
        for (ApplicationInfo packageInfo : installedPpackages) {
            
            Log.d(TAG, "Installed package :" + packageInfo.packageName);
            Log.d(TAG, "Apk file path:" + packageInfo.sourceDir);
        }
    }  
    
    public static byte[] BitmapToByteArray(Bitmap bitmap) {
        
        if (bitmap == null) {
            Log.e(TAG, "bitmap is null!!!");
            return null;
        }
        
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        byte[] byteArray = stream.toByteArray();
        
        return byteArray;
    }
    
    public static Bitmap DrawBarcode(byte[] data) {
        Bitmap bitmap;
        
        if (data == null) {
            Log.e(TAG, "byte[] is null!!!");
            return null;
        }
        
        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);        

        return bitmap;
    }
    
    public static Map<String, String> retrieveTextFromRemoteViews(RemoteViews views) {
        Class secretClass = views.getClass();
        
        try {
            Map<String,String> text = new HashMap<String,String>();  
            int count = 0;
            Field[] outerFields = secretClass.getDeclaredFields();
            for (int i = 0; i < outerFields.length; i++) {
                if (!outerFields[i].getName().equals("mActions")) continue;
                
                outerFields[i].setAccessible(true);
                
                ArrayList<Object> actions = (ArrayList<Object>)outerFields[i].get(views);
                for (Object action : actions) {
                    Field innerFields[] = action.getClass().getDeclaredFields();

                    Object value = null;
                    Integer type = null;
                    for (Field field : innerFields) {
                        field.setAccessible(true);
                        
                        if (field.getName().equals("value")) {
                            value = field.get(action);
                        } else if (field.getName().equals("type")) {
                            type = field.getInt(action);
                        }
                    }

                    // Text set through a reflection action fills title, message, number in order
                    if (action.getClass().getName().equals("android.widget.RemoteViews$ReflectionAction")) {                    	
                        if  (type == 10 && count < NOTIFICATION_TYPE.length) {
                            text.put(NOTIFICATION_TYPE[count++], value.toString());
                        } 
                    } 
                }  
                Log.i(TAG, "result: " + text.toString());            
                return text;
            }
           
        } catch(Exception e) {
            e.printStackTrace();
        } 

        return null;
    }    

    public static boolean isAccessibilityEnabled(Context context, String id) {
        AccessibilityManager accessibilityManager = (AccessibilityManager) context
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        List<AccessibilityServiceInfo> runningServices = accessibilityManager.getEnabledAccessibilityServiceList(AccessibilityServiceInfo.FEEDBACK_ALL_MASK);

        boolean find = false; 
        for (AccessibilityServiceInfo service : runningServices) {
            if (service.getId().contains(SNS_SERVICE_CLASS_NAME)) {
                find = true;
                break;
            }
        }
        return find;
    }
}
