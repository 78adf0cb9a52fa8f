/*
 * Holds constants shared across the sketch app: a log tag, orientation codes, the saved image's
 * folder and file name, a default transparency value, and the preferences file name with its keys.
 */
package com.almero.app.minisketch.main;

public final class miniSketchData{
    public static final String TAG = "miniSketch";
    public static final boolean USE_X_PEN = false;
    
    public interface RotationState {
        public static final int PORTRAIT = 0;
        public static final int LANDSCAPE = 1;
    }
    
    public static final String SAVE_PATH = "/Vnote/";
    public static final String SAVE_FILE_NAME = "AOT_Draw.png";
    
    public static final int DEFAULT_TRANS_VALUE = 70;
    
    public static final String PREFERENCES_NAME = "mini_sketch";
    /**
     * Keys read and written within the preferences file named above.
     */
    public static final String PREKEY_COLOR_INDEX = "ColorIndex";
    public static final String PREKEY_TUTORIAL = "VisibleTutorial";
    public static final String PREKEY_ISMINIMODE = "IsMiniMode";
    public static final String PREKEY_ISFULLSIZE = "IsFullSize";
}
