/*
 * Keeps whether pen transparency is on and its alpha value, both stored in the "mini_Pen"
 * preferences. On creation it restores the flag, and it restores the saved alpha only when the
 * flag is set. Callers get 255 whenever transparency is off, so the stored alpha matters only
 * while it is enabled. The flag is saved synchronously and the alpha on a background thread.
 */
package com.almero.app.minisketch.manager;

import android.content.Context;
import android.content.SharedPreferences;

public class TransparentMgr {
	private static TransparentMgr mInstance = null;
	
	/**
	 * Alpha used when nothing is saved and after every toggle of the flag.
	 */
	private final int DEFAULT_VALUE = 30;
	
	private SharedPreferences mPreferences;
	private Context mContext;
	
	private boolean mIsEnable;
	private int mTransValue;
	
	private final String preferences_name = "mini_Pen"; 
	private final String preKey_isEnableTrans = "EnableTransparent";
	private final String preKey_transparentValue = "TransparentValue";
	
	
	private TransparentMgr(Context context) {
		init(context);
	}
	
	private void init(Context context) {
		mContext = context;
		mIsEnable = getIsEnableTrans();
		if(mIsEnable) {
			mTransValue = getTransparentValue();
		} else {
			mTransValue = 255;
		}
	}
	
	public static TransparentMgr getInstance(Context context) {
		if (mInstance == null)
			mInstance = new TransparentMgr(context);
		
		return mInstance;
	}
	
	public static void freeInstance() {
		mInstance = null;
	}
	
	/**
	 * Toggling either way resets the alpha to 30 and saves it, so any earlier custom alpha is
	 * lost.
	 */
	public void setEnable(boolean isEnable) {
		mIsEnable = isEnable;
		saveIsEnableTrans();
		mTransValue = DEFAULT_VALUE;
		saveTransparentValue();
	}
	
	public boolean isEnable() {
		return mIsEnable;
	}
	
	public void setValue(int value) {
		mTransValue = value;
		saveTransparentValue();
	}
	
	/**
	 * 255 is fully opaque for an 8-bit alpha.
	 */
	public int getValue() {
		return mIsEnable ? mTransValue : 255; 
	}
	
	/**
	 * commit blocks the caller until the flag is written.
	 */
	private void saveIsEnableTrans() {
		mPreferences = mContext.getSharedPreferences(preferences_name, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPreferences.edit();
		editor.putBoolean(preKey_isEnableTrans, mIsEnable);
		editor.commit();
	}
	
	private boolean getIsEnableTrans() {
		mPreferences = mContext.getSharedPreferences(preferences_name, Context.MODE_PRIVATE);
		return mPreferences.getBoolean(preKey_isEnableTrans, false);
	}
	
	/**
	 * Each call starts a new daemon thread, and SaveThread puts their writes in sequence.
	 */
	private void saveTransparentValue() {
		Thread thread = new SaveThread();
		thread.setDaemon(true);
	    thread.start();
	}
	
	private int getTransparentValue() {
		mPreferences = mContext.getSharedPreferences(preferences_name, Context.MODE_PRIVATE);
		return mPreferences.getInt(preKey_transparentValue, DEFAULT_VALUE);
	}
	
	class SaveThread extends Thread {

		@Override
		public void run() {
			// One save at a time, each reading the value when it commits, so the last commit holds
			// the latest value.
			synchronized (TransparentMgr.class) {
				mPreferences = mContext.getSharedPreferences(preferences_name, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = mPreferences.edit();
				editor.putInt(preKey_transparentValue, mTransValue);
				editor.commit();
			}
		}
	}
}
