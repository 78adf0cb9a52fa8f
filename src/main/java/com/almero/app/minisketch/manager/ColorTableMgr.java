/*
 * Keeps a single table that maps each drawing colour constant to an opaque ARGB int, and tracks
 * which colour is selected. Construction fills the table first and then restores the selection
 * from shared preferences, so the table must exist before getSavedColor reads from it. The
 * selection lives in a static field. setSelColor stores it and writes its index to preferences on
 * a background thread, while getSelColor turns it back into a colour value.
 */
package com.almero.app.minisketch.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.almero.app.minisketch.main.miniSketchData;

public class ColorTableMgr {
	private static final String TAG = "miniSketch";
	
	/**
	 * Each constant's value is its slot in mColorTable, and MAX is not a colour but the table
	 * size, 8.
	 */
	public enum AOTColor {
    	
    	BLACK		(0),
    	GRAY		(1),
    	GREEN		(2),
    	PINK		(3),
    	RED			(4),
    	WHITE		(5),
    	BLUE		(6),
    	ORANGE		(7),
    	
    	MAX (8);

        private final int value;

        private AOTColor(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }
    }
	
	class ColorElement {
		AOTColor mColor;
		int mColorValue;
	} 
	
	/**
	 * Indexed by AOTColor.value, so for each of the eight colours mColorTable[c.value].mColor is
	 * c.
	 */
	public ColorElement [] mColorTable = new ColorElement[AOTColor.MAX.value];
	
	private static ColorTableMgr mInstance = null;
	private SharedPreferences mPreferences;
	private Context mContext;
	public static AOTColor mSelColor;
	
	private ColorTableMgr(Context context) {
		Log.d(TAG, "Create intance ColorTableMgr");
		init(context);      
	}
	
	private void init(Context context) {
		
		mContext = context;
		
		mColorTable[AOTColor.BLACK.value] = new ColorElement();
		mColorTable[AOTColor.BLACK.value].mColor = AOTColor.BLACK;
		mColorTable[AOTColor.BLACK.value].mColorValue = 0xFF000000;
		
		mColorTable[AOTColor.GRAY.value] = new ColorElement();
		mColorTable[AOTColor.GRAY.value].mColor = AOTColor.GRAY;
		mColorTable[AOTColor.GRAY.value].mColorValue = 0xFF9A9A9A;
		
		mColorTable[AOTColor.GREEN.value] = new ColorElement();
		mColorTable[AOTColor.GREEN.value].mColor = AOTColor.GREEN;
		mColorTable[AOTColor.GREEN.value].mColorValue = 0xFF85D403;
		
		mColorTable[AOTColor.PINK.value] = new ColorElement();
		mColorTable[AOTColor.PINK.value].mColor = AOTColor.PINK;
		mColorTable[AOTColor.PINK.value].mColorValue = 0xFFFF00FF;
		
		mColorTable[AOTColor.RED.value] = new ColorElement();
		mColorTable[AOTColor.RED.value].mColor = AOTColor.RED;
		mColorTable[AOTColor.RED.value].mColorValue = 0xFFFF0008;
		
		mColorTable[AOTColor.WHITE.value] = new ColorElement();
		mColorTable[AOTColor.WHITE.value].mColor = AOTColor.WHITE;
		mColorTable[AOTColor.WHITE.value].mColorValue = 0xFFFFFFFF;
		
		mColorTable[AOTColor.BLUE.value] = new ColorElement();
		mColorTable[AOTColor.BLUE.value].mColor = AOTColor.BLUE;
		mColorTable[AOTColor.BLUE.value].mColorValue = 0xFF005ED2;
		
		mColorTable[AOTColor.ORANGE.value] = new ColorElement();
		mColorTable[AOTColor.ORANGE.value].mColor = AOTColor.ORANGE;
		mColorTable[AOTColor.ORANGE.value].mColorValue = 0xFFFF7E00;
		
		// Runs last because getSavedColor looks the stored index up in the table filled above.
		mSelColor = getSavedColor();
	}
	
	/**
	 * Once an instance exists, the context passed on later calls is ignored. After freeInstance,
	 * the next call builds a new table and rereads the saved colour.
	 */
	public static ColorTableMgr getInstance(Context context) {
		if (mInstance == null)
			mInstance = new ColorTableMgr(context);
		
		return mInstance;
	}
	
	public static void freeInstance() {
		mInstance = null; 
		
		Log.d(TAG, "Free intance ColorTableMgr");
	}
	
	public void setSelColor(AOTColor color) {
		mSelColor = color;
		saveColorIndex();
	}
	
	public int getSelColor() {
		return mColorTable[mSelColor.value].mColorValue;
	}
	
	public int getSelColorIndex() {
		return mSelColor.value;
	}
	
	/**
	 * The write happens off the calling thread, and as a daemon thread it may not finish if the
	 * process exits first.
	 */
	private void saveColorIndex() {
		Thread thread = new SaveThread();
		thread.setDaemon(true);
	    thread.start();
	}
	
	private AOTColor getSavedColor() {
		mPreferences = mContext.getSharedPreferences(miniSketchData.PREFERENCES_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the index defaults to BLACK (0), so the first run starts in black.
		int index = mPreferences.getInt(miniSketchData.PREKEY_COLOR_INDEX, AOTColor.BLACK.value);
		
		return mColorTable[index].mColor;
	}
	
	class SaveThread extends Thread {

		@Override
		public void run() {
			mPreferences = mContext.getSharedPreferences(miniSketchData.PREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPreferences.edit();
			// Reads mSelColor when the thread runs, not when it was started, so it saves whatever
			// selection is current at that moment.
			editor.putInt(miniSketchData.PREKEY_COLOR_INDEX, mSelColor.value);
			editor.commit();
			
			Log.d(TAG, "ColorTableMgr : save color=" + Integer.toString(mSelColor.value));
		}
	}
}
