/*
 * Reads the default display's size in pixels and converts density-independent pixels to pixels.
 * Both size getters return 0 if getting the window service or the display size throws.
 */
package com.lge.p2p.msg.util;

import android.content.Context;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

public class GraphicUtil {
	
	public static int getResolutionWidth(Context context){
		int width = 0;
		
		try {
			Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			width = size.x;

		} catch(Exception e) {
			e.printStackTrace();
		}
        
        return width;
	}
	
	public static int getResolutionHeight(Context context){
		int height = 0;
		
		try {
			Display display = ((WindowManager)context.getSystemService("window")).getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			height = size.y;

		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return height;
	}
	
	/**
	 * Uses the context's display metrics and truncates toward zero, e.g. 3dp at density 1.5 gives
	 * 4.5 and returns 4.
	 */
	public static int dipToPx(Context context, float dp) {
	    return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
	}
}
