/*
 * Works out from layout dimensions how far the sketch can scroll in the default layout and in
 * full-screen landscape, and keeps a current scroll offset for each. Setting either offset
 * recomputes the other in proportion, so both stay at the same relative position when the layout
 * switches. Both offsets start at their maximums.
 */
package com.almero.app.minisketch.manager;

import android.content.Context;

import com.almero.app.minisketch.R;

public class ScrollMgr {
	private static ScrollMgr mInstance = null;
	

	private int mDefaultScrlMax = 0;
	private int mFullLandModeScrlMax = 0;
	
	private int mCurSclValue = 0;
	private int mFullLandCurSclValue = 0;
	
	
	
	private ScrollMgr(Context context) {
		init(context);
	}
	
	public static ScrollMgr getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ScrollMgr(context);
		
		return mInstance;
	}
	
	public static void freeInstance() {
		mInstance = null; 
	}
	
	private void init(Context context) {
		
		// The maximum scroll is the sketch height minus the main height, where the main height
		// first has the scroll view margin taken off.
		mDefaultScrlMax = (context.getResources().getDimensionPixelSize(R.dimen.default_sketview_height) - 
		                     (context.getResources().getDimensionPixelSize(R.dimen.default_main_height) - 
		                      context.getResources().getDimensionPixelSize(R.dimen.scrollview_margin)));
		
		// Here the top margin is taken off twice, once for the top and once for the bottom.
		mFullLandModeScrlMax = (context.getResources().getDimensionPixelSize(R.dimen.full_land_sketview_height) - 
								(context.getResources().getDimensionPixelSize(R.dimen.full_land_main_height) - 
								 (context.getResources().getDimensionPixelSize(R.dimen.full_land_sketview_top_margin) * 2)));
	
		mCurSclValue = mDefaultScrlMax;
		mFullLandCurSclValue = mFullLandModeScrlMax;
	}
	
	public int getDefaultAmountScroll() {
		return mDefaultScrlMax;
	}
	
	public int getFullLandAmountScroll() {
		return mFullLandModeScrlMax;
	}
	
	public int getDefaultCurScrollValue() {
		return mCurSclValue;
	}
	
	public int getFullLandCurScrollValue() {
		return mFullLandCurSclValue;
	}
	
	public void setDefaultCurScrollValue(int value) {
		mCurSclValue = value;
		convertCurSclValue(value, true);
	}
	
	public void setFullLandCurScrollValue(int value) {
		mFullLandCurSclValue = value;
		convertCurSclValue(value, false);
	}

	/**
	 * Scales by the ratio of the two maximums. With maximums of 400 and 600 the ratio is 1.5, so a
	 * default value of 200 gives a full-land value of 300, and a full-land value of 300 gives a
	 * default value of 200. The int cast truncates any fraction.
	 */
	private void convertCurSclValue(int value, boolean isDefault) {
		float multiple = (float)mFullLandModeScrlMax / mDefaultScrlMax;
		if(isDefault) {
			mFullLandCurSclValue = (int) (value * multiple);
		}else {
			mCurSclValue = (int) (value / multiple);
		}
	}
}
