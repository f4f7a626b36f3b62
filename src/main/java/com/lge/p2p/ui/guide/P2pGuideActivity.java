/*
 * Shows a dimmed popup that walks the user through a paged guide, with one dot per page and two
 * buttons whose labels and actions follow the current page. onCreate builds the views and gives a
 * PagerAdapterClass to the ViewPager; the adapter inflates each page and fills it through
 * selectGuideScreen, and page changes update the buttons and dots. getMaxGuideNumber hides unused
 * dots as a side effect, and getModifiedPosition reads those visibilities to map a pager position
 * to a GUIDE_ id, so the count must be taken before any position is mapped. Leaving from the first
 * page, the last page or with Back sets RESULT_OK on an ATT tablet whose soft phone status is on.
 */
package com.lge.p2p.ui.guide;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.p2p.R;
import com.lge.p2p.properties.Properties;
import com.lge.p2p.properties.local.DeviceProperties;
import com.lge.p2p.ui.displaysize.DisplaySize;
import com.lge.p2p.utils.Utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class P2pGuideActivity extends Activity {

	/**
	 * Dim applied behind the popup window, on the platform scale where 0 is no dim and 1 is fully
	 * dark.
	 */
	private static final float DIM_VALUE = 0.6f;
	/**
	 * Logical page ids that getModifiedPosition maps pager positions onto; indicator field
	 * mGuideIndicateN stands for id N-1.
	 */
	private static final int GUIDE_CALL = 0;
	private static final int GUIDE_MESSAGE = 1;
	private static final int GUIDE_SNS = 2;
	private static final int GUIDE_QMEMO = 3;
	private static final int GUIDE_INTERNET = 4;
	private static final int GUIDE_STICKER = 5;
	private static final int GUIDE_COMPATIBILITY = 6;

	private ViewPager mPager;

	private TextView mTitleView;
	private TextView mContentView;

	private TextView mCenterButton;
	private TextView mRightButton;

	private ImageView mGuideImage;

	private ImageView mGuideIndicate1;
	private ImageView mGuideIndicate2;
	private ImageView mGuideIndicate3;
	private ImageView mGuideIndicate4;
	private ImageView mGuideIndicate5;
	private ImageView mGuideIndicate6;
	private ImageView mGuideIndicate7;

	private PagerAdapterClass mPagerAdapter;

	/**
	 * Null when Utils finds no quick memo app; the quick memo page and its dot are then dropped
	 * from the guide.
	 */
	private String mQuickMemoAppName;
	
	private String mAppName = null; 

	/**
	 * Cached result of the reflection lookup; selectGuideScreen reads it to pick the call page
	 * text.
	 */
	private boolean mIsSupportHFPClient = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if((Build.VERSION.SDK_INT > 22) && Properties.getRevokePermission(getApplicationContext())){
			finish();
		}		
		if(!DisplaySize.isSupported(this)){
			finish();
		} else {
			// A fresh LayoutParams replaces the window attributes with only the dim flag and
			// DIM_VALUE set.
			WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
			lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			lpWindow.dimAmount = DIM_VALUE;
			getWindow().setAttributes(lpWindow);
	        setContentView(R.layout.p2p_guide_popup_layout);
	        TextView mainTitleView = (TextView) findViewById(R.id.p2p_guide_main_title);
	        // Label of this application, inserted into the main title here and into the
	        // compatibility page later.
	        mAppName = getString(getApplicationContext().getApplicationInfo().labelRes);
	        mainTitleView.setText(String.format(getString(R.string.p2p_howtouse_SHORT), mAppName));
	
	        mCenterButton = (TextView) findViewById(R.id.guide_command_btn_left);
	        setTextAndTalkback(mCenterButton, R.string.p2p_skip_SHORT);
	
	        mRightButton = (TextView) findViewById(R.id.guide_command_btn_right);
	        setTextAndTalkback(mRightButton, R.string.p2p_next_SHORT);
	
	        mGuideIndicate1 = (ImageView) findViewById(R.id.p2p_guide_indicate_call);
	        mGuideIndicate2 = (ImageView) findViewById(R.id.p2p_guide_indicate_message);
	        mGuideIndicate3 = (ImageView) findViewById(R.id.p2p_guide_indicate_sns);
	        mGuideIndicate4 = (ImageView) findViewById(R.id.p2p_guide_indicate_qmemo);
	        mGuideIndicate5 = (ImageView) findViewById(R.id.p2p_guide_indicate_internet);
	    	mGuideIndicate6 = (ImageView) findViewById(R.id.p2p_guide_indicate_sticker);
	    	mGuideIndicate7 = (ImageView) findViewById(R.id.p2p_guide_indicate_compatibility);
	
	    	// The right button moves forward and the center button moves back or leaves, per the
	    	// listeners below.
	    	setClickListener(mRightClickListener, mCenterClickListener);
	    	mQuickMemoAppName = Utils.getQmemoAppName(getApplicationContext());
	
			mPager = (ViewPager) findViewById(R.id.guide_pager);
			mPager.setOnPageChangeListener(mPageChangeListener);
			mPager.setCurrentItem(0);
	
			mPagerAdapter = new PagerAdapterClass(getApplicationContext());
			mPagerAdapter.notifyDataSetChanged();
			mPager.setAdapter(mPagerAdapter);
			// Edge glow tinting is only applied above API level 19.
			if(Build.VERSION.SDK_INT > 19) {
				Utils.setPageEdgeGlowColor(getApplicationContext(), mPager, getResources().getColor(R.color.color_accent));
			}
	
			mIsSupportHFPClient = isHfpClientSupported();
		}
	}

	@Override
	protected void onDestroy() {
		mPager = null;
		mPagerAdapter = null;
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Leaving with Back reports RESULT_OK under the same ATT tablet soft phone condition as
		// the two buttons.
		if (DeviceProperties.isTabletForATT(getApplicationContext()) && Properties.getSoftPhoneStatus(getApplicationContext())) {
			setResult(Activity.RESULT_OK);
		}
		super.onBackPressed();
	}

	private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override		
		public void onPageSelected(int position) {
			// Button labels and the highlighted dot both follow the selected position.
			changeStringCommandButton(position);
			setGuideIndicateImg(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	};

	/**
	 * Starts from the last id, 6, and subtracts one per hidden page: the internet and sticker dots
	 * are always hidden, and the quick memo dot only when no quick memo app was found. The result
	 * is the last valid pager index, 4 with quick memo or 3 without, giving 5 or 4 pages. It also
	 * sets the dot visibilities that getModifiedPosition depends on.
	 */
	private int getMaxGuideNumber() {
		int nResult = GUIDE_COMPATIBILITY;
		if(mQuickMemoAppName == null) {
			mGuideIndicate4.setVisibility(View.GONE);
			nResult = nResult - 1;
		} 
		mGuideIndicate5.setVisibility(View.GONE);
		nResult = nResult - 1;
		mGuideIndicate6.setVisibility(View.GONE);
		nResult = nResult - 1;
		return nResult;
	}

	/**
	 * Resets every dot to off, then turns on only the dot for the mapped page id.
	 */
	private void setGuideIndicateImg(int position) {
		initializeGuideIndicateImg();

		switch (getModifiedPosition(position)) {
		case GUIDE_CALL:				// 0
			mGuideIndicate1.setImageResource(R.drawable.pageview_on);
			break;

		case GUIDE_MESSAGE:				// 1
			mGuideIndicate2.setImageResource(R.drawable.pageview_on);
			break;

		case GUIDE_SNS:					// 2
			mGuideIndicate3.setImageResource(R.drawable.pageview_on);
			break;

		case GUIDE_QMEMO:				// 3
			mGuideIndicate4.setImageResource(R.drawable.pageview_on);
			break;

		case GUIDE_INTERNET:			// 4
			mGuideIndicate5.setImageResource(R.drawable.pageview_on);
			break;

		case GUIDE_STICKER:				// 5
			mGuideIndicate6.setImageResource(R.drawable.pageview_on);
			break;

		case GUIDE_COMPATIBILITY:		// 6
			mGuideIndicate7.setImageResource(R.drawable.pageview_on);
			break;			
		}
	}	

	/**
	 * Shifts the position past each hidden page id in turn. Without quick memo, position 3 becomes
	 * 4, then 5, then 6 (compatibility); with quick memo, 3 stays 3 (quick memo) and 4 becomes 5,
	 * then 6. Positions 0 to 2 never shift, so the result is only ever 0, 1, 2, 3 or 6.
	 */
	private int getModifiedPosition(int position) {
		if(mGuideIndicate4.getVisibility() == View.GONE && position > 2){
			position = position + 1;
		}
		if(mGuideIndicate5.getVisibility() == View.GONE && position > 3){
			position = position + 1;
		}
		if(mGuideIndicate6.getVisibility() == View.GONE && position > 4){
			position = position + 1;
		}
		return position;
	}

	private void initializeGuideIndicateImg() {
		mGuideIndicate1.setImageResource(R.drawable.pageview_off);
		mGuideIndicate2.setImageResource(R.drawable.pageview_off);
		mGuideIndicate3.setImageResource(R.drawable.pageview_off);
		mGuideIndicate4.setImageResource(R.drawable.pageview_off);
		mGuideIndicate5.setImageResource(R.drawable.pageview_off);
		mGuideIndicate6.setImageResource(R.drawable.pageview_off);
		mGuideIndicate7.setImageResource(R.drawable.pageview_off);
	}

	/**
	 * The center button reads Skip on the first page and Previous elsewhere; the right button
	 * reads Done only on the last index from getMaxGuideNumber.
	 */
	private void changeStringCommandButton(int position) {
		if (position > 0) {
			setTextAndTalkback(mCenterButton, R.string.p2p_previous_SHORT);
		} else {
			setTextAndTalkback(mCenterButton, R.string.p2p_skip_SHORT);
		}

		if (position < getMaxGuideNumber()) {
			setTextAndTalkback(mRightButton, R.string.p2p_next_SHORT);
		} else {
			setTextAndTalkback(mRightButton, R.string.p2p_done_SHORT);
		}

	}

	private View.OnClickListener mRightClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Before the last index this pages forward; on the last page it closes the guide.
			if (mPager.getCurrentItem() < getMaxGuideNumber()) {
				mPager.setCurrentItem(mPager.getCurrentItem() + 1);
				mPagerAdapter.notifyDataSetChanged();
			} else {
				if ((DeviceProperties.isTabletForATT(getApplicationContext()) && Properties.getSoftPhoneStatus(getApplicationContext()))) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		}
	};

	private View.OnClickListener mCenterClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// After the first page this pages back; on the first page it acts as Skip and closes
			// the guide.
			if (mPager.getCurrentItem() > 0) {
				mPager.setCurrentItem(mPager.getCurrentItem() - 1);
				mPagerAdapter.notifyDataSetChanged();
			} else {
				if ((DeviceProperties.isTabletForATT(getApplicationContext()) && Properties.getSoftPhoneStatus(getApplicationContext()))) {
					setResult(Activity.RESULT_OK);
				}
				finish();
			}
		}
	};

	private void setClickListener(View.OnClickListener right, View.OnClickListener center) {
		mCenterButton.setOnClickListener(center);
		mRightButton.setOnClickListener(right);
	}

	/**
	 * Pages are inflated on demand and not saved, so saveState returns null and restoreState
	 * ignores what it is given.
	 */
	private class PagerAdapterClass extends PagerAdapter {

		public PagerAdapterClass(Context c) {
		}

		@Override
		public int getCount() {
			// One page per index from 0 to the last index, so 5 pages with quick memo and 4
			// without.
			return getMaxGuideNumber() + 1;
		}

		@Override
		public Object instantiateItem(ViewGroup pager, int position) {
			View view = getLayoutInflater().inflate(R.layout.p2p_guide_main_layout, pager, false);
			// The page views are written to activity fields before selectGuideScreen fills them,
			// so those fields always point at the most recently inflated page.
			mTitleView = (TextView) view.findViewById(R.id.p2p_guide_title);
			mContentView = (TextView) view.findViewById(R.id.p2p_guide_desc);
			mGuideImage = (ImageView) view.findViewById(R.id.guide_main_image);
			selectGuideScreen(position);
			ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollView); 
			if(Build.VERSION.SDK_INT > 19) { 
				Utils.setScrollEdageEffectColor(getApplicationContext(), scrollView, getResources().getColor(R.color.color_accent)); 
			}

			// The inflated view itself is the key object ViewPager keeps, which isViewFromObject
			// and destroyItem rely on.
			pager.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup pager, int position, Object view) {

			pager.removeView((View) view);

		}

		@Override
		public boolean isViewFromObject(View pager, Object view) {

			// Holds because instantiateItem returns the page view as its own key.
			return pager == view;

		}

		@Override
		public Parcelable saveState() {

			return null;

		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

	}

	/**
	 * Fills the page from the mapped id; ids 4 and 5 never come from getModifiedPosition, so only
	 * these five cases are reached. The call and message texts vary with HFP client support and
	 * the VZW tablet check.
	 */
	private void selectGuideScreen(int position) {
		switch (getModifiedPosition(position)) {
		case GUIDE_CALL:
			mTitleView.setText(R.string.p2p_guide_title_1);
			if (mIsSupportHFPClient) {
				mContentView.setText(R.string.p2p_guide_desc_1_call_send);
			} else {
				mContentView.setText(R.string.p2p_guide_desc_1);
			}
			mGuideImage.setImageResource(R.drawable.img_notification_call);
			break;
		case GUIDE_MESSAGE:
			mTitleView.setText(R.string.p2p_guide_title_2);
			if(DeviceProperties.isTabletForVzwOperator()) {
				mContentView.setText(R.string.p2p_guide_desc_2_VZW);				
			} else {
				mContentView.setText(R.string.p2p_guide_desc_2);
			}
			mGuideImage.setImageResource(R.drawable.img_notification_message);
			break;
		case GUIDE_SNS:
			mTitleView.setText(R.string.p2p_guide_title_3);
			mContentView.setText(R.string.p2p_guide_desc_3);
			mGuideImage.setImageResource(R.drawable.img_notification_social);
			break;
		case GUIDE_QMEMO:
			mTitleView.setText(String.format(getString(R.string.p2p_guide_title_4), mQuickMemoAppName));
			mContentView.setText(String.format(getString(R.string.p2p_guide_desc_4), mQuickMemoAppName));
			mGuideImage.setImageResource(R.drawable.img_notification_capture);
			break;
		case GUIDE_COMPATIBILITY:
			mTitleView.setText(String.format(getString(R.string.p2p_guide_title_7), mAppName));
			mContentView.setText(String.format(getString(R.string.p2p_guide_desc_7_display_size_policy), mAppName));
			mGuideImage.setImageResource(R.drawable.img_notification_compatibility);
			break;
		}
	}

	/**
	 * Calls a static isDeviceSupported("HFP_CLIENT") through reflection, so this class loads on
	 * devices without that Bluetooth config class; any missing class, missing method, access or
	 * argument failure, or non-Boolean result yields false.
	 */
	private static boolean isHfpClientSupported() {
		boolean result;
		try {
			Class<?> c = Class.forName("com.lge.bluetooth.LGBluetoothDeviceConfig");
			Method m = c.getMethod("isDeviceSupported", String.class);
			result = (Boolean) m.invoke(null, "HFP_CLIENT");
		} catch (ClassNotFoundException e) {
			result = false;
		} catch (LinkageError e) {
			result = false;
		} catch (NoSuchMethodException e) {
			result = false;
		} catch (IllegalAccessException e) {
			result = false;
		} catch (IllegalArgumentException e) {
			result = false;
		} catch (InvocationTargetException e) {
			result = false;
		} catch (ClassCastException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Sets the label and a spoken description that adds the button word after it, e.g. the Next
	 * text followed by the button string; a null view is skipped.
	 */
	private void setTextAndTalkback(TextView textView, int resId){
		if(textView != null){
			textView.setText(resId);
			textView.setContentDescription(getString(resId)+" "+getString(R.string.sp_button_NORMAL));
		}
	}
}
