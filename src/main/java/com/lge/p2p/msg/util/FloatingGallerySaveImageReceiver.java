/*
 * Takes the gallery's save broadcast and, on tablets only, marks the intent with
 * isFloatingGallery=true and passes it to AttachmentUtils.saveMmsImage with the application
 * context; on other devices, or with a null context, it only logs.
 */
package com.lge.p2p.msg.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class FloatingGallerySaveImageReceiver extends BroadcastReceiver {
	
    private static final String TAG = "FloatingGallerySaveImageReceiver";
    
	private Context mContext;
	
	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		
		if(mContext != null){
			if(CommonUtil.isTablet(mContext)){
				Log.v(TAG, "intent received from floating gallery to save image");
				intent.putExtra("isFloatingGallery", true);
				AttachmentUtils.saveMmsImage(mContext.getApplicationContext(), intent);
			} else{
				Log.v(TAG, "intent received, but not tablet --> ignore it.");
			}
		}else{
			Log.e(TAG, "null context");
		}
	}

}
