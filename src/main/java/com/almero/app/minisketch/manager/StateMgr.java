/*
 * Holds whether the app is in edit or view mode, in a static field read through a singleton.
 */
package com.almero.app.minisketch.manager;

public class StateMgr {
	
	private static StateMgr mInstance = null;
	
	private static int mCurState = StateType.EDIT;
	
	public interface StateType {
		int EDIT = 0;
		int VIEW = 1;
		int STATE_TYPE_MAX = 2;
	}
	

	
	private StateMgr() {
		init();
	}	  
	
	/**
	 * Creating an instance, including after freeInstance, resets the mode to EDIT.
	 */
	private void init() {
		mCurState = StateType.EDIT;
	}
	
	public static StateMgr getInstance() {
		if(mInstance == null) 
			mInstance = new StateMgr();
		
		return mInstance;
	}
	
	public static void freeInstance() {
		mInstance = null;
	}
	
	/**
	 * Values outside 0 to 1 are ignored and leave the mode unchanged.
	 */
	public void setCurState(int state) {
		if((state >= StateType.EDIT) && (state < StateType.STATE_TYPE_MAX))
			mCurState = state;
	}
	
	public int getCurState() {
		return mCurState;
	}
	
}
