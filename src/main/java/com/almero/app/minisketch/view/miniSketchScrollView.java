/*
 * Scroll view that decides for each touch whether to scroll the sketch or leave the touch to
 * drawing. In view mode any touch scrolls. In edit mode only touches with two or more fingers
 * start a scroll, which then goes on through single-finger moves until the finger lifts.
 * isScrolling and isInvalidTouch expose this state, and scroll changes are passed to one optional
 * listener.
 */
package com.almero.app.minisketch.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.almero.app.minisketch.main.miniSketch;
import com.almero.app.minisketch.manager.StateMgr;

public class miniSketchScrollView extends ScrollView{
	private static final String TAG = "miniSketch";
	private OnScrollChangeListener mListener;
	/**
	 * True from the first scrolling touch until ACTION_UP, and while it is set, single-finger
	 * moves in edit mode keep scrolling.
	 */
	private Boolean mScrollByDrag = false;
	private Boolean mInvalidTouch = false;
	private Rect mRect;

	public miniSketchScrollView(Context context) {
		super(context);
	}
	
	public miniSketchScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public miniSketchScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public boolean onDragEvent(DragEvent event) {
		Log.d(TAG, "Drag");
		return super.onDragEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks every event against the view's own bounds. Leaving them flags the touch invalid,
		// and only a new ACTION_DOWN inside the bounds clears the flag, so one stray move marks
		// the rest of that gesture.
		mRect = new Rect(0, 0, getWidth(), getHeight());
		int action = ev.getAction();
		if(!mRect.contains((int)ev.getX(), (int)ev.getY())) {
			mInvalidTouch = true;
		} else if(action == MotionEvent.ACTION_DOWN){
			mInvalidTouch = false;
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	boolean handled = false;
    	int action = ev.getAction();
  	
    	Log.d(TAG, "ScrollView Touch Action = " + Integer.toString(action));
    	Log.d(TAG, "ScrollView Touch Count = " + Integer.toString(ev.getPointerCount()));
    	Log.d(TAG, "ScrollView Touch mScrollByDrag = " + Boolean.toString(mScrollByDrag));
    	
    	// A cancelled gesture makes the buttons clickable again and reports the event as
    	// unhandled.
    	if (action == MotionEvent.ACTION_CANCEL) {
			miniSketch.setAllBtnClickable(true);
			return handled;
		}
    	
    	if (miniSketch.mStateMgr.getCurState() == StateMgr.StateType.VIEW){
    		if (action == MotionEvent.ACTION_UP) {
    			mScrollByDrag = false;
	    	} else {
	    		mScrollByDrag = true;
	    	}	
    		// handled comes from ScrollView, so its drag tracking sees every event.
    		handled = super.onTouchEvent(ev);
    	} else {
    		// In edit mode only a multi-finger touch scrolls the view
    		if (ev.getPointerCount() >= 2) {
    			mScrollByDrag = true;
    			handled = (super.onTouchEvent(ev));
    		} else {
    			// The result is dropped here, so these moves scroll the view but report false
    			// unless they end the gesture below.
    			if (mScrollByDrag == true) {
        			super.onTouchEvent(ev);
        		}
    			
    			// getAction is compared whole, so only the last finger's lift ends the drag and
    			// makes the buttons clickable again.
    			if (action == MotionEvent.ACTION_UP) {
    					mScrollByDrag = false;
    					miniSketch.setAllBtnClickable(true);
    					handled = super.onTouchEvent(ev);
    			}
    		}
    	}
        return handled;
    }
    
    public Boolean isScrolling() {
		return mScrollByDrag;
	}
    
    public Boolean isInvalidTouch() {
    	return mInvalidTouch;
    }
		
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		Log.d(TAG, "onScrollChanged " + Integer.toString(getScrollY()));
		super.onScrollChanged(l, t, oldl, oldt);
		// Called after super, so the listener sees the view's new scroll position.
		if (mListener != null) {
			mListener.onScrollChanged(l, t, oldl, oldt);
		}
	}
	
	public void setOnScrollChangeListener(OnScrollChangeListener l) {
		mListener = l;
	}
	
	public interface OnScrollChangeListener {
		public void onScrollChanged(int l, int t, int oldl, int oldt);
	}

}
