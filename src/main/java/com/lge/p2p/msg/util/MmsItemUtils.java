/*
 * Helpers for MMS attachment items: one replaces characters that are invalid in file names with
 * underscores, and the other opens a vCalendar or vCard item in a viewer. selectVObjectItem routes
 * by the item's MIME type, builds an ACTION_VIEW intent in a new task, and launches it through
 * CommonUtil.startAnyActivity.
 */
package com.lge.p2p.msg.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.lge.p2p.msg.vobject.VobjectItem;

import java.io.File;

public class MmsItemUtils {
	private static final String TAG = "MmsItemUtils";

	public static final String VCARD_MIME = "text/x-vcard";
	public static final String VCALENDAR_MIME = "text/x-vcalendar";

	/**
	 * Each of the nine characters : \ < > / | ? * " becomes an underscore, so "a:b?c" becomes
	 * "a_b_c" and the length stays the same. displayName must be non-null.
	 */
	public static String getConvertInvaildChar(String displayName) {
		displayName = displayName.replace(":", "_");
		displayName = displayName.replace("\\", "_");
		displayName = displayName.replace("<", "_");
		displayName = displayName.replace(">", "_");
		displayName = displayName.replace("/", "_");
		displayName = displayName.replace("|", "_");
		displayName = displayName.replace("?", "_");
		displayName = displayName.replace("*", "_");
		displayName = displayName.replace("\"", "_");
		return displayName;
	}


	/**
	 * Returns false only for a null context or item, or a URI without a path. It returns true even
	 * when the type is unsupported or a NullPointerException was caught and logged.
	 */
	public static boolean selectVObjectItem(Context context, VobjectItem vitem) {
	    try{
    		if (context == null || vitem == null) {
    		    return false;
    		}
    		Uri uri = vitem.getUri();
    		String realPath = uri.getPath();
    
    		if (realPath == null) {
    		    return false;
    		}
    
    		// A vCalendar is always opened as a file URI built from the path. If the first start
    		// call returns false, the same intent is tried again wrapped in a chooser.
    		if (vitem.getType().equalsIgnoreCase(VCALENDAR_MIME)) {
        		Uri fileUri = Uri.fromFile(new File(realPath));
        
        		if (fileUri != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(
                            fileUri, VCALENDAR_MIME);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("floating.window.lowprofile", true);
            
                    if (!CommonUtil.startAnyActivity(context, intent,
                                -1, false)) {
                        CommonUtil.startAnyActivity(context, Intent.createChooser(intent, null),
                                -1, true);
                    }
        		}
    		} else if (vitem.getType().equalsIgnoreCase(VCARD_MIME)) {
        		Intent intent = new Intent(Intent.ACTION_VIEW);
        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("floating.window.lowprofile", true);
        
        		// Only file-scheme URIs are rebuilt from the path; other schemes are passed
        		// through unchanged. A null scheme throws here and ends in the catch.
        		if (uri.getScheme().equals("file")) {
        		    Uri fileUri = Uri.fromFile(new File(realPath));
            		intent.setDataAndType(fileUri, VCARD_MIME);
        		} else {
            		intent.setDataAndType(vitem.getUri(), VCARD_MIME);
        		}
        
        		intent.putExtra("mms_vcardname", vitem.getName());
        		// addFlags keeps the earlier FLAG_ACTIVITY_NEW_TASK and adds
        		// CLEAR_TOP.
        		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        		CommonUtil.startAnyActivity(context, intent,
        					-1, true);
    		} else {
    		    Log.v(TAG, "Not support View!");
    		}
	    } catch(NullPointerException npe) {
            Log.e(TAG, "NullPointerException:" + npe);
	    }
		
		return true;
	}
}
