/*
 * Runs a floating always-on-top sketch pad as a service. Touches on the sketch view are recorded
 * as stroke vertices in VertexMgr, which renders a separate bitmap for each layout type. Edit/view
 * state, colour, transparency and scroll position live in singleton managers held in static
 * fields, so they outlive each rebuild of the view. getCurVerType combines orientation with the
 * full-size flag, and that decides which bitmap, scroll value and scroll view apply. onCreate must
 * create the managers before onCreateAlwaysOnView wires the views. A save writes a PNG to external
 * storage and passes it to another app by intent.
 */
package com.almero.app.minisketch.main;

import android.alwaysontopservice.AlwaysOnTopService;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.almero.app.minisketch.R;
import com.almero.app.minisketch.manager.ColorTableMgr;
import com.almero.app.minisketch.manager.ScrollMgr;
import com.almero.app.minisketch.manager.StateMgr;
import com.almero.app.minisketch.manager.TransparentMgr;
import com.almero.app.minisketch.manager.VertexMgr;
import com.almero.app.minisketch.view.miniSketchMainView;
import com.almero.app.minisketch.view.miniSketchScrollView;
import com.almero.app.minisketch.view.verticalseekbar.VerticalSeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class miniSketch extends AlwaysOnTopService{
	private final static String TAG = "miniSketch";
	
	// mOriStat values
	private static final int		ORI_PORTRAIT		= 0;
	private static final int		ORI_LANDSCAPE		= 1;
	
	// StateMgr states
	private static final int		STATE_EDIT			= 0;
	private static final int		STATE_VIEW			= 1;
	
	// Vertex types
	private static final int		VER_PORTRAIT_MIN_SIZE	= 1;
	/**
	 * getCurVerType returns one of these three types from mOriStat and mIsFullSize. Only
	 * VER_PORTRAIT_FULL_SIZE is laid out without a scroll view.
	 */
	private static final int		VER_PORTRAIT_FULL_SIZE	= 2;
	private static final int		VER_LANDSCAPE_FULL_SIZE	= 3;
	
	//Context
	private Context					mContext			= null;
	
	//Manager
	public 	static VertexMgr 		 mVertexMgr 		= null;
	/**
	 * Manager references are static and are freed only in onDestroy when no restore is pending.
	 * Because of that, strokes, colour and scroll values survive every rebuild of the view.
	 */
	public 	static ColorTableMgr	 mColorTblMgr 		= null;
	public 	static TransparentMgr 	 mTransMgr 			= null;
	public 	static StateMgr 		 mStateMgr 			= null;
	public 	static ScrollMgr 		 mScrollMgr 		= null;
	
	// Rotation variable
	private static int				mOriStat			= ORI_PORTRAIT;
	
	// full size mode
	private static boolean 			mIsFullSize 		= false;
	
	//width & height variable
	private static int 				mTitleWidth 		= 0;
	/**
	 * The title bar sizes are read from dimension resources in onCreate. getTitleWidth and
	 * getTitleHeight pick among them by mini mode, full size and orientation.
	 */
	private static int 				mTitleHeight 		= 0;
	private static int 				mMinTitleWidth 		= 0;
	private static int 				mMinTitleHeight 	= 0;
	private static int 				mFullPortModeTitleWidth = 0;
	private static int 				mFullLandModeTitleWidth = 0;
	/**
	 * Right margin given to the min, save and mini-mode max buttons. The last title button gets
	 * mTitleLastBtnRightMargin instead.
	 */
	private static int              mTitleBtnRightMargin  	= 0;
	private static int				mTitleLastBtnRightMargin 	= 0;
	
	//preference
	private SharedPreferences   	mPreferences 		= null;
	
	//Animation
	private Animation            	mOpenAni 			= null;
	private Animation            	mCloseAni 			= null;
	
	//UI
	private View 					mMainView 			= null;
	private LinearLayout			mConfigView			= null;
	private miniSketchMainView 		mSketchView 		= null;
	private miniSketchScrollView	mScrollView			= null;
	private TextView				mTutorialView		= null;
	private ImageView				mMainBG				= null;
	private ImageView				mSketchViewBG		= null;
	
	//Control
	private static ImageButton 		mActionBtn 			= null;
	/**
	 * Title and bottom buttons are static so the static setAllBtnClickable can reach them.
	 * onDestroy nulls them, and setAllBtnClickable skips any null one.
	 */
	private static ImageButton 		mCloseBtn 			= null;
	private static ImageButton 		mMinBtn 			= null;
	private static ImageButton 		mSaveBtn 			= null;
	private VerticalSeekBar			mScrollBar			= null;
	
	//Bottom Button
	private static ImageButton		mConfigBtn	 		= null;
	private static ImageButton		mSizeBtn			= null;
	private static ImageButton		mUndoBtn			= null;
	private ImageButton				mCloseConfigBtn		= null;
	private Button					mEraseAllBtn		= null;
	private Switch					mTransSwitchBtn		= null;
	/**
	 * Indexed by ColorTableMgr.AOTColor value, so its length is AOTColor.MAX.value(). setColorBtn
	 * fills each slot from the layout.
	 */
	private ImageButton[] 			mColorBtnArr 		= new ImageButton[ColorTableMgr.AOTColor.MAX.value()];
	/**
	 * Frame layouts around the colour buttons, on the same indexes as mColorBtnArr.
	 * setFocusColorBtn swaps their backgrounds to show the selection.
	 */
	private LinearLayout[] 			mColorBtnLayArr 	= new LinearLayout[ColorTableMgr.AOTColor.MAX.value()];
	
	//boolean
	private boolean					mIsRestore			= false;
	/**
	 * Set when the current gesture must not draw: multi-touch, view state, or a touch that only
	 * closed the config popup. Every later event of that gesture is then consumed without adding
	 * vertices, until ACTION_UP or ACTION_CANCEL clears it.
	 */
	private boolean					mInvalidTouch		= false;
	/**
	 * Lets only the first event that the scroll view reports as invalid be turned into ACTION_UP,
	 * ending the stroke. Later invalid events are swallowed until a valid event clears the flag.
	 */
	private boolean					mFirstInvalidTouch	= false;
	/**
	 * Holds the mini-mode value only across OnSaveState and OnRestoreState. Live checks call
	 * isMiniMode() instead.
	 */
	private boolean					mIsMiniMode			= false;
	/**
	 * Whether the tutorial text is showing. The first ACTION_DOWN on the sketch hides it, and
	 * OnSaveState/OnRestoreState carry it across a restore.
	 */
	private boolean					mVisibleTutorial 	= false;
	/**
	 * True while a programmatic scroll to the top is under way. onProgressChanged then skips its
	 * own scrolling and clears the flag once the bar progress reaches the scroll amount.
	 */
	private boolean					mIsInitScroll		= false;
	/**
	 * Set once the action button hands the drawing to the external editor. Repeated clicks are
	 * then ignored and onDestroy skips its auto-save; only a failed hand-off resets it.
	 */
	private boolean					mCallAPP 			= false;
	
	//Scroll information
	private int						mDefaultScrollMax	= 0;
	/**
	 * Maximum scroll amounts loaded from ScrollMgr in onCreate. getAmountScroll returns
	 * mFullLandScrollMax only for full-size landscape, and mDefaultScrollMax otherwise.
	 */
	private int						mFullLandScrollMax	= 0;
	
	View.OnClickListener mListener_ConfigBtnListener = new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
			Log.d(TAG,"click ConfigBtn");
			// The config button toggles the popup. openConfigPop and closeConfigPop also switch
			// the clickability of the other bottom buttons.
			if(mConfigView.getVisibility() == View.VISIBLE)
				closeConfigPop();
			else
				openConfigPop();
		}
    };
    
    View.OnClickListener mListener_SizeBtnListener = new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
			  Log.d(TAG,"click SizeBtn");
			  // Size changes are ignored while the config popup is open, because the popup has
			  // made the size button unclickable.
			  if(mConfigView.getVisibility() == View.VISIBLE)
				  return;
			  
			if(mIsFullSize){
				setFullSizeMode(false);
			}else{
				setFullSizeMode(true);
			}
			// Flipping mIsFullSize changes getCurVerType, so the view is refreshed with the layout
			// and bitmap for the new type.
			updateAlwaysOnView();
		}
    };
    View.OnClickListener mListener_UndoBtnListener = new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
			Log.d(TAG,"click UndoBtn");
			// Undo removes recorded vertices in VertexMgr, so the whole bitmap for the current
			// type is redrawn rather than one line rectangle.
			mVertexMgr.actionUndo();
			drawSketch();
		}
    };
    
    
    
	View.OnClickListener mListener_ActionBtn = new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
			Log.d(TAG,"click ActionBtn");
            // Guards against a second hand-off. mCallAPP stays true after a hand-off, so later
            // clicks only log; a failed one resets it for another try.
            if(mCallAPP) {
    			Log.d(TAG,"mCallAPP = " + Boolean.toString(mCallAPP));
            }
            else {
            	mCallAPP = true;
            	// Buttons and sketch touches are disabled before saving so nothing can change the
            	// drawing while the file is written and the external editor starts.
            	setAllBtnClickable(false);
            	if(mSketchView != null)
            		mSketchView.setOnTouchListener(null);
            	// callSkyPen true skips the empty-drawing check and launches the editor activity;
            	// closeApp true suppresses the no-drawing toast.
            	if(!actionSave(true,true))
            		mCallAPP = false;
            	// Handed off or not, the pad takes buttons and touches again.
            	setAllBtnClickable(true);
            	if(mSketchView != null)
            		mSketchView.setOnTouchListener(mListener_SketchViewTouchListener);
            }
		}
    };
    
    
    View.OnClickListener mListener_SaveBtnListener = new View.OnClickListener() {
		@Override
    	public void onClick(View v) {
			// The save button is disabled while the config popup is open, and this check also
			// ignores clicks that still arrive.
			if(mConfigView.getVisibility() == View.VISIBLE)
				return;
			
			  Log.d(TAG,"click SaveBtn");
			  if(mStateMgr.getCurState() == STATE_EDIT){
                  // In edit state the drawing is saved without closing, and the state switches to
                  // view only if actionSave returns true. An empty drawing, unmounted storage, a
                  // failed write or a failed startService keeps the user in edit state.
                  if(actionSave(false,false))
                                                setState(STATE_VIEW);
			  }
			  else if(mStateMgr.getCurState() == STATE_VIEW){
                  // In view state the button starts a new sketch: state back to edit, strokes
                  // cleared, and the scroll reset to the top.
                  setState(STATE_EDIT);
                  mSketchView.clearAll();
                  mVertexMgr.clearResource();
                  // Without a scroll view (portrait full size), only the stored value is reset.
                  // Storing the maximum progress corresponds to scroll y 0, since scroll y is
                  // amount minus progress.
                  if(getCurVerType() == VER_PORTRAIT_FULL_SIZE){
                      mIsInitScroll = false;
                      setScrollValue(mDefaultScrollMax);
                  }
                  else{
                      // With a scroll view, scrolling to y 0 fires onScrollChanged, which pushes
                      // the progress up to the amount. mIsInitScroll keeps onProgressChanged from
                      // scrolling again on the way there; already at the top, no scroll comes.
                      mIsInitScroll = getCurrentScrollY() != getAmountScroll();
                      moveScrollView(0);
                  }
			  }
		}
    };
    
    
    View.OnClickListener mListener_ColorBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	
        	// Each branch maps a view id to one AOTColor, which is both selected in ColorTableMgr
        	// and used as the index for the highlight frame. An id matching no branch leaves index
        	// 0 highlighted and changes no selection.
        	int colorIndex = 0;
        	
    		if(v.getId() == R.id.colorTbl_black){
    			mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.BLACK);
    			colorIndex = ColorTableMgr.AOTColor.BLACK.value();
    			Log.d(TAG,"click ColorBtn : BLACK");
    		}
    		else 
    			if(v.getId() == R.id.colorTbl_gray){
    				mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.GRAY);
    				colorIndex = ColorTableMgr.AOTColor.GRAY.value();
    				Log.d(TAG,"click ColorBtn : GRAY");
    			}
    			else 
    				if(v.getId() == R.id.colorTbl_green){
    					mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.GREEN);
    					colorIndex = ColorTableMgr.AOTColor.GREEN.value();
    					Log.d(TAG,"click ColorBtn : GREEN");
    				}
    				else 
    					if(v.getId() == R.id.colorTbl_pink){
    						mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.PINK);
    						colorIndex = ColorTableMgr.AOTColor.PINK.value();
    						Log.d(TAG,"click ColorBtn : PINK");
    					}
    					else 
    						if(v.getId() == R.id.colorTbl_red){
    							mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.RED);
    							colorIndex = ColorTableMgr.AOTColor.RED.value();
    							Log.d(TAG,"click ColorBtn : RED");
    						}
    						else 
    							if(v.getId() == R.id.colorTbl_white){
    								mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.WHITE);
    								colorIndex = ColorTableMgr.AOTColor.WHITE.value();
    								Log.d(TAG,"click ColorBtn : WHITE");
    							}else
    								if(v.getId() == R.id.colorTbl_blue){
    									mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.BLUE);
    									colorIndex = ColorTableMgr.AOTColor.BLUE.value();
    									Log.d(TAG,"click ColorBtn : BLUE");
    								}
    								else 
    									if(v.getId() == R.id.colorTbl_oragne){
    										mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.ORANGE);
    										colorIndex = ColorTableMgr.AOTColor.ORANGE.value();
    										Log.d(TAG,"click ColorBtn : ORANGE");
    									}
    		
    		// A click selects and highlights the colour but leaves the popup open. The key
    		// listener below closes it.
    		setFocusColorBtn(colorIndex);
        }
    };
    
    View.OnFocusChangeListener mFocusListener_ColorBtnListener = new View.OnFocusChangeListener() {	
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Focus only moves the highlight frame to the focused colour; the selection in
			// ColorTableMgr changes on click or Enter.
			int colorIndex = 0;
			if(hasFocus) {
				if(v.getId() == R.id.colorTbl_black){
					colorIndex = ColorTableMgr.AOTColor.BLACK.value();
					Log.d(TAG,"Color Btn Focus : BALCK");
				}
				else 
					if(v.getId() == R.id.colorTbl_gray){
						colorIndex = ColorTableMgr.AOTColor.GRAY.value();
						Log.d(TAG,"Color Btn Focus : GRAY");
					}
					else 
						if(v.getId() == R.id.colorTbl_green){
							colorIndex = ColorTableMgr.AOTColor.GREEN.value();
							Log.d(TAG,"Color Btn Focus : GREEN");
						}
						else 
							if(v.getId() == R.id.colorTbl_pink){
								colorIndex = ColorTableMgr.AOTColor.PINK.value();
								Log.d(TAG,"Color Btn Focus : PINK");
							}
							else 
								if(v.getId() == R.id.colorTbl_red){
									colorIndex = ColorTableMgr.AOTColor.RED.value();
									Log.d(TAG,"Color Btn Focus : RED");
								}
								else 
									if(v.getId() == R.id.colorTbl_white){
										colorIndex = ColorTableMgr.AOTColor.WHITE.value();
										Log.d(TAG,"Color Btn Focus : WHITE");
									}else
										if(v.getId() == R.id.colorTbl_blue){
											colorIndex = ColorTableMgr.AOTColor.BLUE.value();
											Log.d(TAG,"Color Btn Focus : BLUE");
										}
										else 
											if(v.getId() == R.id.colorTbl_oragne){
												colorIndex = ColorTableMgr.AOTColor.ORANGE.value();
												Log.d(TAG,"Color Btn Focus : ORANGE");
											}
				setFocusColorBtn(colorIndex);
			}
		}
	};
	
	View.OnKeyListener mKeyListener_ColorBtnListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean isKeyPress = false;
			// Enter or D-pad centre on a colour selects it and closes the popup, and the key is
			// reported as handled. Any other key returns false so normal focus movement still
			// happens.
			if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER || 
			   event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER){
				if(v.getId() == R.id.colorTbl_black){
					mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.BLACK);
				}
				else 
					if(v.getId() == R.id.colorTbl_gray){
						mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.GRAY);
					}
					else 
						if(v.getId() == R.id.colorTbl_green){
							mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.GREEN);
						}
						else 
							if(v.getId() == R.id.colorTbl_pink){
								mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.PINK);
							}
							else 
								if(v.getId() == R.id.colorTbl_red){
									mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.RED);
								}
								else 
									if(v.getId() == R.id.colorTbl_white){
										mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.WHITE);
									}else
										if(v.getId() == R.id.colorTbl_blue){
											mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.BLUE);
										}
										else 
											if(v.getId() == R.id.colorTbl_oragne){
												mColorTblMgr.setSelColor(ColorTableMgr.AOTColor.ORANGE);
											}
				closeConfigPop();
				isKeyPress = true;
			}
		
			return isKeyPress;
		}
	};
	
	View.OnClickListener mListener_EraseAllBtnListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Log.d(TAG,"click EraseAll Button");
			// Both the on-screen bitmap and the recorded vertices are cleared, so a later undo or
			// redraw cannot bring the strokes back.
			mSketchView.clearAll();
			mVertexMgr.clearResource();
		}
	};
	
	CompoundButton.OnCheckedChangeListener mListener_TransSwitchBtnListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// TransparentMgr stores the on/off state. setAlpha then applies the manager's current
			// value to both backgrounds.
			if(isChecked){
				mTransMgr.setEnable(true);
			}
			else{
				mTransMgr.setEnable(false);
			}
			Log.d(TAG,"Change Tranparent = " + Boolean.toString(isChecked));
			setAlpha();
		}
	};
	
	View.OnKeyListener mListener_KeyDownListener = new View.OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			
			boolean isKeydown = false;
			
			// Only the key-down of D-pad down is handled; every other key or key-up returns false.
			if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN && event.getAction() == KeyEvent.ACTION_DOWN){
				isKeydown = true;
				
				// D-pad down from a title button moves focus to the first visible bottom control.
				// That is the popup's close button when the popup is open, the size button in view
				// state where the config button is hidden, and the config button in edit state.
				if(mConfigView.getVisibility() == View.VISIBLE){
					mCloseConfigBtn.requestFocus();
				}
				else{
					if(mStateMgr.getCurState() == STATE_VIEW){
						mSizeBtn.requestFocus();
					}
					else{
						mConfigBtn.requestFocus();
					}
				}
			}
			return isKeydown;
		}
	};
	
	
	
    VerticalSeekBar.OnSeekBarChangeListener mListener_ScrollBarChangeListener = new VerticalSeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(VerticalSeekBar seekBar) {
			Log.d(TAG,"Stop Move ScrollBar : value=" + Integer.toString(seekBar.getVerticalScrollbarPosition()));
		}
		
		@Override
		public void onStartTrackingTouch(VerticalSeekBar seekBar) {
			Log.d(TAG,"Start Move ScrollBar");
		}
		
		@Override
		public void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser) {
			// Bar progress is the inverse of the scroll position: scroll y = amount − progress.
			// For example, with amount 1000 and progress 700 the view scrolls to y 300.
			if(mScrollView != null){
				// The move is skipped while the scroll view is already scrolling, because that
				// scroll drives the bar through onScrollChanged and moving it here would feed back
				// into it.
				if(!mScrollView.isScrolling() && !mIsInitScroll){
					moveScrollView( (getAmountScroll() - progress));
					setScrollValue(progress);
				}
        		// Ends the programmatic reset started by the save listener once the bar reaches
        		// the amount, which means scroll y is 0.
        		if(mIsInitScroll && getAmountScroll() == progress)
        			mIsInitScroll = false;
			}
		}
	};
	
	miniSketchScrollView.OnScrollChangeListener mListener_ScrollChangeListener = new miniSketchScrollView.OnScrollChangeListener() {
		@Override
		public void onScrollChanged(int x, int y, int oldX, int oldY) {
        	// Keeps the bar and the stored value in step with a scroll started by the user, using
        	// the inverted mapping amount − y.
        	setScrollY(getAmountScroll() - y);
		}
	};
      
	View.OnTouchListener mListener_SketchViewTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			float pointX = 0;
			float pointY = 0;
			// Every vertex is added with this fixed size. vertexAct tells VertexMgr the stroke
			// phase: down, move or up.
			int vertexSize = 10;
			int vertexAct = VertexMgr.VertexActType.VERTEX_ACT_DOWN;
			
			// After onDestroy frees the managers, touches are consumed without drawing.
			if(mVertexMgr == null){
				return true;
			}
			
			// In scrollable layouts a multi-finger touch is given to the parent scroll view and
			// the gesture is marked invalid. Portrait full size has no scroll view and carries on
			// below.
			if(event.getPointerCount() >= 2){
				if(getCurVerType() != VER_PORTRAIT_FULL_SIZE){
					mSketchView.getParent().requestDisallowInterceptTouchEvent(false);
		    		mInvalidTouch = true;
		    		return false;
				}
			}
			
			// In view state nothing is drawn. Scrollable layouts let the parent scroll; portrait
			// full size simply consumes the touch.
			if(mStateMgr.getCurState() == STATE_VIEW){
				if(getCurVerType() != VER_PORTRAIT_FULL_SIZE){
					mSketchView.getParent().requestDisallowInterceptTouchEvent(false);
		    		mInvalidTouch = true;
		    		return false;
				}
				else{
					return true;
				}
			}

			int action = event.getAction();
			pointX = event.getX();
			pointY = event.getY();
			
			if(getCurVerType() != VER_PORTRAIT_FULL_SIZE){
				// During single-finger drawing the parent scroll view must not take the gesture,
				// or the stroke would scroll the page.
				mSketchView.getParent().requestDisallowInterceptTouchEvent(true);
				
				// first touch rejected by the scroll view is handled as UP
				if(mScrollView.isInvalidTouch()){
					if(!mFirstInvalidTouch){
						mFirstInvalidTouch = true;
						action = MotionEvent.ACTION_UP;
					}
					else
						return true;
				}
				else{
					mFirstInvalidTouch = false;
				}
			}
			
			switch(action){
			
			  //down
		      case MotionEvent.ACTION_DOWN:
                Log.d(TAG,"SketchView Touch : action = DOWN");
                
                mInvalidTouch = false;
                
                // Title and bottom buttons are disabled for the whole stroke and enabled again on
                // ACTION_UP or ACTION_CANCEL.
                miniSketch.setAllBtnClickable(false);
                
                
                if(mVisibleTutorial){
                	mVisibleTutorial = false;
                	mTutorialView.setVisibility(View.GONE);
                }
                
                // A touch that lands while the popup is open only closes it. The gesture is marked
                // invalid so its move and up events draw nothing.
                if(mConfigView.getVisibility() == View.VISIBLE){
                	closeConfigPop();
                	mInvalidTouch = true;
                	return true;
                }
                
                break;      
              //move
	          case MotionEvent.ACTION_MOVE:
                if(mInvalidTouch)
                	return true;
                
				// A single-finger move becomes a stroke point (VERTEX_ACT_MOVE). A move with more
				// fingers marks the gesture invalid, and it stays invalid until it ends.
				if(event.getPointerCount() == 1){
					vertexAct = VertexMgr.VertexActType.VERTEX_ACT_MOVE;
				}
				else{
			        Log.d(TAG,"onTouch x=" + Integer.toString( (int)pointX) + " y=" + Integer.toString( (int)pointY) + " Move pointerCount=" + Integer.toString(event.getPointerCount()));
		        	mInvalidTouch = true;
					return true;
				}
		        break; 
		        //up
	          case MotionEvent.ACTION_UP:
                // Buttons are enabled again even when the gesture was invalid, so a swallowed
                // stroke cannot leave them disabled.
                miniSketch.setAllBtnClickable(true);
                if(mInvalidTouch){
                    mInvalidTouch = false;
                    return true;
                }
                
                Log.d(TAG,"SketchView Touch : action = UP");
                // The up point closes the stroke (VERTEX_ACT_UP) and goes through addVertex like
                // the other points.
                vertexAct = VertexMgr.VertexActType.VERTEX_ACT_UP;
                break; 
	                
	          //cancel
	          case MotionEvent.ACTION_CANCEL:
                Log.d(TAG,"SketchView Touch : action = CANCEL");
                miniSketch.setAllBtnClickable(true);
                mInvalidTouch = false;
                return true;
	          //pointer down
	          case MotionEvent.ACTION_POINTER_2_DOWN:
                // A second finger going down makes the rest of the gesture invalid instead of
                // drawing.
                Log.d(TAG,"SketchView Touch : action = 2-DOWN");
                mInvalidTouch = true;
                return true;
			     
	           // Any other action value is consumed without adding a vertex.
	           default:
                Log.d(TAG,"SketchView Touch : action = " + Integer.toString(action));
                return true;
	        };
	        
	        // The vertex is recorded for the current type, passing the colour currently selected
	        // in ColorTableMgr.
	        mVertexMgr.addVertex(pointX,pointY,mColorTblMgr.getSelColor(),vertexSize,0,vertexAct,false,getCurVerType());
			// if mini mode...Not draw
			if(isMiniMode())
				return true;
			
			// Only the rectangle of the newest line segment is redrawn, not the whole bitmap, as
			// drawSketch does.
			Rect rect = mVertexMgr.getLastLineRect(getCurVerType());
			
			mSketchView.drawView(mVertexMgr.getBitmap(getCurVerType()),rect);
			
			return true;
		}
	};
	
	
	//Life cycle
    @Override
    public void onCreate() {

        super.onCreate();
        Log.d(TAG,"onCreate");

        mContext = this;
        
        // Manager load
        mVertexMgr 	= VertexMgr.getInstance(this);
        mColorTblMgr 	= ColorTableMgr.getInstance(this);
        mTransMgr 	= TransparentMgr.getInstance(this);
        mStateMgr	= StateMgr.getInstance();
        mScrollMgr	= ScrollMgr.getInstance(this);
        setAnimation();
        // Each start begins in normal size, and OnRestoreState can switch to full size afterwards.
        // setAmountScroll needs mScrollMgr, so it runs after the manager is created.
        setFullSizeMode(false);
        setAmountScroll();
        // Reads the display rotation once; onConfigurationChanged keeps mOriStat current after
        // that.
        setRotation();
        
        mVisibleTutorial = false;
        mTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.default_title_height);
        mTitleWidth = mContext.getResources().getDimensionPixelSize(R.dimen.default_main_width);
        mMinTitleHeight = mContext.getResources().getDimensionPixelSize(R.dimen.mini_mode_title_height);
        mMinTitleWidth = mContext.getResources().getDimensionPixelSize(R.dimen.mini_mode_width);
        mFullPortModeTitleWidth = mContext.getResources().getDimensionPixelSize(R.dimen.full_port_main_widht);
        mFullLandModeTitleWidth = mContext.getResources().getDimensionPixelSize(R.dimen.full_land_main_width);
        mTitleBtnRightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.title_button_right_margin);
        mTitleLastBtnRightMargin = mContext.getResources().getDimensionPixelSize(R.dimen.title_last_button_right_margin);     
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG,"onDestroy : isRestore=" + Boolean.toString(mIsRestore));
        
        // Manager release
        if(mSketchView != null)
        	mSketchView.clearResource();
        
        // mIsRestore is set only in OnSaveState. When it is set, the singletons and their data are
        // kept for the restored instance; otherwise the service is really closing.
        if(!mIsRestore){
        	
        	setFullSizeMode(false);
        	setFullScreenMode(false);
        
        	// A closing service auto-saves a non-empty drawing made in edit state, unless it was
        	// already handed to the external editor through the action button.
        	if(!isEmpty() && mStateMgr.getCurState() == STATE_EDIT && !mCallAPP){
                actionSave(false,true);
            }
        
        	// freeInstance runs before each static reference is nulled, so the next getInstance
        	// call builds a fresh manager.
        	VertexMgr.freeInstance();
        	mVertexMgr 	= null;
        
        	ColorTableMgr.freeInstance();
        	mColorTblMgr 	= null; 
        
        	TransparentMgr.freeInstance();
        	mTransMgr 	= null;

        	StateMgr.freeInstance();
        	mStateMgr	= null;
        
        	ScrollMgr.freeInstance();
        	mScrollMgr 	= null;
        }
       
        // Static button references are always cleared, because they point into views of this
        // instance that go away with it.
        mActionBtn 	= null;
        mMinBtn 	= null;
        mCloseBtn 	= null;
        mSaveBtn 	= null;
        
        mConfigBtn 	= null;
        mSizeBtn	= null;
        mUndoBtn	= null;
    }
    
    public View onCreateAlwaysOnView() {

        Log.d(TAG,"onCreateAlwaysOnView : mIsFullSize=" + Boolean.toString(mIsFullSize));
        
       setBGColor(Color.TRANSPARENT); 
       
       // The touch flags are reset because a rebuilt view starts with no gesture in progress.
       mInvalidTouch = false;
       mFirstInvalidTouch = false;
        
        // Full size uses the max_size layout, which has a scroll view only in landscape; portrait
        // full size nulls mScrollView and mScrollBar. Normal size uses the main layout, which
        // always scrolls.
        if(mIsFullSize){
            setFullScreenMode(true);
        	mMainView = getLayoutInflater(R.layout.max_size);
        	if(mOriStat == ORI_LANDSCAPE){
        		setScrollView();
        		setScrollBar();
        	}
        	else{
        		mScrollView = null;
        		mScrollBar = null;
        	}
        }
        else{
	    	setFullScreenMode(false);
        	mMainView = getLayoutInflater(R.layout.main);
        	setScrollView();
        	setScrollBar();
        }

        setSketchView();
        setConfigView();
        setTutorialView();
        
        // setMaxTitleBar creates mSaveBtn, and setBtnListener and setConfigBtns look up the bottom
        // buttons, all of which setState uses. So this order must hold before setState runs.
        setMaxTitleBar();
        setBtnListener();
        setConfigBtns();

        // A rebuilt view always starts with the popup hidden; closeConfigPop does nothing unless
        // the popup is visible.
        closeConfigPop();
        setState(mStateMgr.getCurState() );
        
        setAlpha();
                
        if(getCurVerType() == VER_PORTRAIT_FULL_SIZE){
        	drawSketch();
        }
        else{
        	// The scroll is posted to run after layout, so scrollTo sees the measured child. It
        	// restores y = amount − stored value, then draws the full bitmap for the current type.
        	mScrollView.post(new Runnable() {
				@Override
				public void run() {
					if(mScrollView != null) {
    					Log.d(TAG,"onCreateAlwaysOnView start scroll thread");
						mScrollView.scrollTo(0, (getAmountScroll() - getCurrentScrollY()));
						drawSketch();
    					Log.d(TAG,"onCreateAlwaysOnView end scroll thread");
					}
				}
			});
        }
        
        return mMainView;
    }
     
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG,"onConfigurationChanged");
        
        // The orientation flag is updated before the rebuild so getCurVerType and getTitleWidth
        // pick the new layout type.
        if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
        	if(mOriStat != ORI_PORTRAIT)
        		mOriStat = ORI_PORTRAIT;
        }
        else{
        	if(mOriStat != ORI_LANDSCAPE)
        		mOriStat = ORI_LANDSCAPE;
        }
        Log.i(TAG,"mOriStat = " + Integer.toString(mOriStat));
        Log.i(TAG,"isMiniMode = " + Boolean.toString(isMiniMode()));
        
        if(mVisibleTutorial){
        	// The tutorial text is loaded again so it uses the resources for the new
        	// configuration.
        	mTutorialView.setText(R.string.tutorial);
        }
        
        // In mini mode only the mini title bar is laid out again; otherwise the whole view is
        // refreshed for the new orientation.
        if(!isMiniMode())
        	updateAlwaysOnView();
        else{
        	setMiniTitleBar();
        }
    }
    
    @Override
    public void onChangeModeAlwaysOnView(boolean isMiniMode) {
        
        Log.d(TAG,"onChangeModeAlwaysOnView : isMiniMode=" + Boolean.toString(isMiniMode));
        
        super.onChangeModeAlwaysOnView(isMiniMode);
        // Entering mini mode restyles the mini title, leaves full screen, calls
        // setMoveVisibleWindow(false), clears the background and hides the popup. Leaving it calls
        // setMoveVisibleWindow(true) again only when full size is on, matching setFullSizeMode.
        if(isMiniMode){
        	setMiniTitleBar();
        	setFullScreenMode(false);
        	setMoveVisibleWindow(false);
        	setBGColor(Color.TRANSPARENT);
        	closeConfigPop();
        }
        else{
        	if(mIsFullSize){
            	setMoveVisibleWindow(true);
            }
        }
    }
    
    
    // Save or Restore
    public void OnSaveState(){
    	Log.d(TAG,"OnSaveState");
    	// Writes mini-mode, tutorial and size flags to the private "mini_sketch" preferences.
    	// Setting mIsRestore makes onDestroy keep the managers.
    	mPreferences = this.getSharedPreferences(miniSketchData.PREFERENCES_NAME, Context.MODE_PRIVATE);
    	mIsRestore = true;
    	SharedPreferences.Editor edit = mPreferences.edit();
    	
    	mIsMiniMode = isMiniMode();
    	edit.putBoolean(miniSketchData.PREKEY_ISMINIMODE, mIsMiniMode);
    	edit.putBoolean(miniSketchData.PREKEY_TUTORIAL, mVisibleTutorial);
    	edit.putBoolean(miniSketchData.PREKEY_ISFULLSIZE, mIsFullSize);
    	edit.commit();
    	
    	Log.d(TAG,"mIsMiniMode = " + Boolean.toString(mIsMiniMode));
    	Log.d(TAG,"mVisibleTutorial = " + Boolean.toString(mVisibleTutorial));
    	Log.d(TAG,"mIsFullSize = " + Boolean.toString(mIsFullSize));
    }
    public void OnRestoreState(){
    	Log.d(TAG,"OnRestoreState");
    	mPreferences = this.getSharedPreferences(miniSketchData.PREFERENCES_NAME, Context.MODE_PRIVATE);
    	
    	// Defaults are false when a key is missing. IsMiniMode is written back as false right
    	// after it is read, so only this restore uses the stored value.
    	mIsMiniMode = mPreferences.getBoolean(miniSketchData.PREKEY_ISMINIMODE, false);
    	mVisibleTutorial = mPreferences.getBoolean(miniSketchData.PREKEY_TUTORIAL, false);
    	mIsFullSize = mPreferences.getBoolean(miniSketchData.PREKEY_ISFULLSIZE, false);
    	
    	Log.d(TAG,"mIsMiniMode = " + Boolean.toString(mIsMiniMode));
    	Log.d(TAG,"mVisibleTutorial = " + Boolean.toString(mVisibleTutorial));
    	Log.d(TAG,"mIsFullSize = " + Boolean.toString(mIsFullSize));
    	
    	SharedPreferences.Editor edit = mPreferences.edit();
    	edit.putBoolean(miniSketchData.PREKEY_ISMINIMODE, false);
    	edit.commit();
    	// full view or mini mode
    	if(mIsMiniMode)
    		setMiniMode(true);
    	
    	// Goes through setFullSizeMode so the base window setting is applied together with the
    	// flag.
    	if(mIsFullSize){
    		setFullSizeMode(true);	
    	}
    	else{
    		setFullSizeMode(false);
    	}
    }

    
    @Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// When the window loses focus the popup is closed, so it is not left open underneath
		// another window.
		if(!hasFocus){
			if(mConfigView != null){
				if(mConfigView.getVisibility() == View.VISIBLE){
					closeConfigPop();					
				}
			}
		}
	}

   
    @Override
    public boolean dispatchKeyEvent(KeyEvent e){
    	
        boolean result = true;
        // Back key-up in full size, outside mini mode, shrinks to normal size and refreshes the
        // view, returning true to consume the key. In every other case the base class handles the
        // event.
        if(e.getKeyCode() == KeyEvent.KEYCODE_BACK && 
            e.getAction() == KeyEvent.ACTION_UP){
            Log.d(TAG,"dispatchKeyEvent : KEYCODE_BACK");
            if(mIsFullSize){
            	if(!isMiniMode()){
            		mIsFullSize = false;
            		setFullSizeMode(false);
                	updateAlwaysOnView();
            	}
                else{
		            result = super.dispatchKeyEvent(e);        
	               }
            }
            else{
	            result = super.dispatchKeyEvent(e);        
               }
          }
        else{
	        result = super.dispatchKeyEvent(e);        
           }
        return result;
     }
    
    
	//Get function
	public static int getOriState(){
		return mOriStat;
	}
	
	private void setMaxTitleBar(){
		// set title 
		setTitleText(R.string.title);
		// The title text gets a 12sp white label with a light shadow and a 7dip left margin.
		TextView text = (TextView)getTitleView();
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		text.setTextColor(Color.WHITE);
		text.setShadowLayer(0.1f, 1.0f, 2.0f, Color.parseColor("#73000000"));
		LinearLayout.LayoutParams textLayParam = (LinearLayout.LayoutParams) text.getLayoutParams();
		textLayParam.setMargins(getPxFromDip(7), 0, 0, 0);
				
		// set title bar
		LinearLayout tleLay = (LinearLayout)getTitleBar();
		// The title bar size comes from getTitleWidth and getTitleHeight, so it follows mini mode,
		// full size and orientation.
		tleLay.setLayoutParams(new LinearLayout.LayoutParams(getTitleWidth()	, getTitleHeight() ));
		getTitleBar().setBackgroundResource(R.drawable.aot_pen_title_bg);
				
		// Set Action Btn
		mActionBtn = (ImageButton)getActionBtn();
        LinearLayout.LayoutParams actionBtnLayParam = (LinearLayout.LayoutParams) mActionBtn.getLayoutParams();
        actionBtnLayParam.leftMargin = getPxFromDip(5);
        mActionBtn.setLayoutParams(actionBtnLayParam);
        mActionBtn.setImageResource(R.drawable.aot_icon_actoin);
        setActionBtnVisibility(View.VISIBLE);
        setActionBtnOnClickListener(mListener_ActionBtn);
        mActionBtn.setOnKeyListener(mListener_KeyDownListener);
        
        // Set min Btn
        mMinBtn = (ImageButton)tleLay.getChildAt(3);
		LinearLayout.LayoutParams minBtnLayParam = (LinearLayout.LayoutParams) mMinBtn.getLayoutParams();
		minBtnLayParam.rightMargin = mTitleBtnRightMargin;  
		mMinBtn.setImageResource(R.drawable.aot_icon_min);
		mMinBtn.setOnKeyListener(mListener_KeyDownListener);
        
        // Set Close Btn
        mCloseBtn = (ImageButton)getCloseBtn();
        LinearLayout.LayoutParams closeBtnLayParam = (LinearLayout.LayoutParams) mCloseBtn.getLayoutParams();
        closeBtnLayParam.rightMargin = mTitleLastBtnRightMargin;
        mCloseBtn.setImageResource(R.drawable.aot_icon_del);
        mCloseBtn.setOnKeyListener(mListener_KeyDownListener);
        
		// set ex view
		setTitleBarExView(getSaveBtnView());
				
        LinearLayout.LayoutParams saveBtnLayParam = (LinearLayout.LayoutParams) mSaveBtn.getLayoutParams();
        saveBtnLayParam.rightMargin = mTitleBtnRightMargin;
        // An 18dip square save button; at density 2.0 that is 36 by 36 px.
        saveBtnLayParam.height = getPxFromDip(18);
        saveBtnLayParam.width = getPxFromDip(18);
        mSaveBtn.setOnKeyListener(mListener_KeyDownListener);
	}
	
	private void setMiniTitleBar(){
		TextView text = (TextView)getMiniTitleView();
		text.setText(R.string.title);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		text.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		text.setTextColor(Color.WHITE);
		text.setShadowLayer(0.1f, 1.0f, 2.0f, Color.parseColor("#73000000"));
		LinearLayout.LayoutParams textLayParam = (LinearLayout.LayoutParams) text.getLayoutParams();
        textLayParam.setMargins(getPxFromDip(9), 0, 0, 0);
		
		LinearLayout tleMinLay = (LinearLayout)getMiniTitleBar();
		tleMinLay.setLayoutParams(new LinearLayout.LayoutParams(getTitleWidth(), getTitleHeight()));
		tleMinLay.setBackgroundResource(R.drawable.aot_pen_title_bg_minimum);
		
		ImageButton maxBtn;
        // The max and close buttons are found by child position 1 and 2 in the mini title bar. The
        // max button takes focus so the D-pad lands on it in mini mode.
        maxBtn = (ImageButton)tleMinLay.getChildAt(1);
        LinearLayout.LayoutParams maxBtnLayParam = (LinearLayout.LayoutParams) maxBtn.getLayoutParams();
        maxBtnLayParam.rightMargin = mTitleBtnRightMargin;
        maxBtn.setImageResource(R.drawable.aot_icon_max);
        maxBtn.requestFocus();
        
        ImageButton miniCloseBtn = (ImageButton)tleMinLay.getChildAt(2);
        LinearLayout.LayoutParams closeBtnLayParam = (LinearLayout.LayoutParams) miniCloseBtn.getLayoutParams();
        closeBtnLayParam.rightMargin = mTitleLastBtnRightMargin;
        miniCloseBtn.setImageResource(R.drawable.aot_icon_del);
	}
	
    
    
    private void setAnimation(){
    	// Animation load
    	mOpenAni = AnimationUtils.loadAnimation(this, R.anim.button_open_ani);
        mCloseAni = AnimationUtils.loadAnimation(this, R.anim.button_close_ani);
    }
    
    private void setSketchView(){
    	// Touch drawing is wired to the newly inflated sketch view. The two background images are
    	// kept for setAlpha.
    	mSketchView = mMainView.findViewById(R.id.mainView);
    	mSketchView.setOnTouchListener(mListener_SketchViewTouchListener);
    	mMainBG = mMainView.findViewById(R.id.bgImg);
    	mSketchViewBG = mMainView.findViewById(R.id.sketchBG);
    }
    
    private void setScrollView(){
    	mScrollView = mMainView.findViewById(R.id.mainScrollView);
    	// The scroll view's own scrollbar is hidden; position is shown and controlled through the
    	// VerticalSeekBar instead.
    	mScrollView.setOnScrollChangeListener(mListener_ScrollChangeListener);
    	mScrollView.setVerticalScrollBarEnabled(false);
    	mScrollView.setNextFocusRightId(R.id.configBtn);
    }
    
    private void setConfigView(){
    	mConfigView = mMainView.findViewById(R.id.configPop_lay);
    	// The popup consumes all touches, so taps on it never reach the sketch view underneath.
    	mConfigView.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
    }
    
    private void setTutorialView(){
    	mTutorialView = mMainView.findViewById(R.id.tutorialView);
    	mTutorialView.setText(R.string.tutorial);
    	// Tutorial visibility follows mVisibleTutorial, which is restored from preferences and
    	// cleared on the first drawing touch.
    	if(mVisibleTutorial)
    		mTutorialView.setVisibility(View.VISIBLE);
    	else
    		mTutorialView.setVisibility(View.GONE);
    }
    
    private void setScrollBar(){
    	mScrollBar  = mMainView.findViewById(R.id.scrollBar);
    	// The bar's range is the current scroll amount, and its progress is the stored value,
    	// which equals amount − scroll y.
    	mScrollBar.setMax(getAmountScroll());
    	mScrollBar.setProgress(getCurrentScrollY());
    	mScrollBar.setOnSeekBarChangeListener(mListener_ScrollBarChangeListener);
    	mScrollBar.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touches on the bar are consumed, and dragging blocked, while the scroll view is
				// still moving.
				if(mScrollView != null && mScrollView.isScrolling()){
					return true;
				}
				return false;
			}
		});
    }
    
    
    
    private void setCloseConfigBtn(){
        if(mMainView != null){
        	mCloseConfigBtn = mMainView.findViewById(R.id.configCloseBtn);
        }
    }
    private void setCloseConfigBtnListener(){
    	if(mCloseConfigBtn != null){
    		mCloseConfigBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.d(TAG,"Click CloseConfigBtn");
					closeConfigPop();
				}
			});
    	}
    }
    
    private void setColorBtnLay(){
        if(mMainView != null){
	        mColorBtnLayArr[ColorTableMgr.AOTColor.BLACK.value()] =  		 	mMainView.findViewById(R.id.colorTbl_blackLay);
	        mColorBtnLayArr[ColorTableMgr.AOTColor.GRAY.value()] =  		 	mMainView.findViewById(R.id.colorTbl_grayLay);
	        mColorBtnLayArr[ColorTableMgr.AOTColor.GREEN.value()] = 		 	mMainView.findViewById(R.id.colorTbl_greenLay);
	        mColorBtnLayArr[ColorTableMgr.AOTColor.PINK.value()] = 			 	mMainView.findViewById(R.id.colorTbl_pinkLay);
	        mColorBtnLayArr[ColorTableMgr.AOTColor.RED.value()] = 			 	mMainView.findViewById(R.id.colorTbl_redLay);
	        mColorBtnLayArr[ColorTableMgr.AOTColor.WHITE.value()] = 		 	mMainView.findViewById(R.id.colorTbl_whiteLay);
	        mColorBtnLayArr[ColorTableMgr.AOTColor.BLUE.value()] =  		 	mMainView.findViewById(R.id.colorTbl_blueLay);
	        mColorBtnLayArr[ColorTableMgr.AOTColor.ORANGE.value()] = 		 	mMainView.findViewById(R.id.colorTbl_orangeLay);
        }
    }
    
    private void setColorBtn(){
        if(mMainView != null){
	        mColorBtnArr[ColorTableMgr.AOTColor.BLACK.value()] =  		 	mMainView.findViewById(R.id.colorTbl_black);
	        mColorBtnArr[ColorTableMgr.AOTColor.GRAY.value()] =  		 	mMainView.findViewById(R.id.colorTbl_gray);
	        mColorBtnArr[ColorTableMgr.AOTColor.GREEN.value()] = 		 	mMainView.findViewById(R.id.colorTbl_green);
	        mColorBtnArr[ColorTableMgr.AOTColor.PINK.value()] = 			mMainView.findViewById(R.id.colorTbl_pink);
	        mColorBtnArr[ColorTableMgr.AOTColor.RED.value()] = 			 	mMainView.findViewById(R.id.colorTbl_red);
	        mColorBtnArr[ColorTableMgr.AOTColor.WHITE.value()] = 		 	mMainView.findViewById(R.id.colorTbl_white);
	        mColorBtnArr[ColorTableMgr.AOTColor.BLUE.value()] =  		 	mMainView.findViewById(R.id.colorTbl_blue);
	        mColorBtnArr[ColorTableMgr.AOTColor.ORANGE.value()] = 		 	mMainView.findViewById(R.id.colorTbl_oragne);
        }
    }
    
    private void setEraseAllBtn(){
    	if(mMainView != null){
    		mEraseAllBtn = mMainView.findViewById(R.id.clearAllBtn);
    	}
    }
    
    private void setTransSwitchBtn(){
    	if(mMainView != null){
    		mTransSwitchBtn = mMainView.findViewById(R.id.transSwitch);
            // The switch is set from TransparentMgr before setTransSwitchBtnListener attaches its
            // listener, so this initial setChecked does not call setAlpha again.
            mTransSwitchBtn.setChecked(mTransMgr.isEnable());
    	}
    }

    private void setBtnListener(){
        if(mMainView != null){
	        mConfigBtn = mMainView.findViewById(R.id.configBtn);
	        mConfigBtn.setOnClickListener(mListener_ConfigBtnListener);
			mSizeBtn = mMainView.findViewById(R.id.sizeBtn);
			mSizeBtn.setOnClickListener(mListener_SizeBtnListener);
	        mUndoBtn = mMainView.findViewById(R.id.undoBtn);
	        mUndoBtn.setOnClickListener(mListener_UndoBtnListener);
	        // Focus stays on the undo button when D-pad down is pressed on it.
	        mUndoBtn.setNextFocusDownId(R.id.undoBtn);
        }
    }
    
    private void setConfigBtns(){
    	setCloseConfigBtn();
    	setCloseConfigBtnListener();
    	setColorBtnLay();
    	setColorBtn();
    	setColorBtnListener();
    	setEraseAllBtn();
    	setEraseAllBtnListener();
    	setTransSwitchBtn();
    	setTransSwitchBtnListener();
    }
    
    private void setColorBtnListener(){
    	// The loop stops at the first null slot, so a missing colour button leaves every later one
    	// without listeners.
    	for(int i=0; i<mColorBtnArr.length && mColorBtnArr[i] != null ;i++){
    		mColorBtnArr[i].setOnClickListener(mListener_ColorBtnListener);
    		mColorBtnArr[i].setOnFocusChangeListener(mFocusListener_ColorBtnListener);
    		mColorBtnArr[i].setOnKeyListener(mKeyListener_ColorBtnListener);
    	}
    }
    
    private void setEraseAllBtnListener(){
    	if(mEraseAllBtn != null)
    		mEraseAllBtn.setOnClickListener(mListener_EraseAllBtnListener);
    }
    
    private void setTransSwitchBtnListener(){
    	if(mTransSwitchBtn != null)
    		mTransSwitchBtn.setOnCheckedChangeListener(mListener_TransSwitchBtnListener);
    }
    
    private void setFullSizeMode(boolean isFullSize){
    	Log.d(TAG,"setFullSizeMode FullSize = " + Boolean.toString(isFullSize));
    	// The size flag is always changed together with the base window's setMoveVisibleWindow;
    	// this method does not rebuild the view.
    	if(isFullSize){
    		mIsFullSize = true;
        	setMoveVisibleWindow(true);    	
    	}
    	else{
    		mIsFullSize = false;
        	setMoveVisibleWindow(false);	
    	}
    }
    
    private void setAmountScroll(){
    	// The maximum scroll amounts are fixed for the service's life; they are loaded once in
    	// onCreate.
    	mDefaultScrollMax = mScrollMgr.getDefaultAmountScroll();
    	mFullLandScrollMax = mScrollMgr.getFullLandAmountScroll();
    }
    
    private void setScrollY(int value){
    	// Setting the bar's progress can call onProgressChanged, which skips scrolling while the
    	// scroll view is still moving.
    	mScrollBar.setProgress(value);
    	setScrollValue(value);
    }
    
    private int getAmountScroll(){
    	if(getOriState() == ORI_LANDSCAPE && mIsFullSize)
    		return mFullLandScrollMax;
    	else
    		return mDefaultScrollMax;
    }
    
    private void setScrollValue(int value){
    	// Normal size and portrait full size share the default scroll value; only landscape full
    	// size keeps its own.
    	if(mScrollMgr != null){
	    	if(getCurVerType() == VER_PORTRAIT_MIN_SIZE)
	    		mScrollMgr.setDefaultCurScrollValue(value);
	    	else if(getCurVerType() == VER_LANDSCAPE_FULL_SIZE)
	    		mScrollMgr.setFullLandCurScrollValue(value);
	    	else
	    		mScrollMgr.setDefaultCurScrollValue(value);
    	}
    }
    
    private int getCurrentScrollY(){
    	if(mScrollMgr == null)
    		return 0;
    	else{
        	// Reads the same split as setScrollValue, testing orientation and mIsFullSize
        	// directly. After onDestroy frees ScrollMgr it returns 0.
        	if(getOriState() == ORI_LANDSCAPE && mIsFullSize)
        		return mScrollMgr.getFullLandCurScrollValue();
        	else
	    		return mScrollMgr.getDefaultCurScrollValue();
    	}
    	
    }
    
    public static int getCurVerType(){
    	
    	// For example, landscape with full size gives VER_LANDSCAPE_FULL_SIZE and portrait with
    	// full size gives VER_PORTRAIT_FULL_SIZE. Every normal-size case, in either orientation,
    	// gives VER_PORTRAIT_MIN_SIZE.
    	if(mOriStat == ORI_LANDSCAPE && mIsFullSize)
    		return VER_LANDSCAPE_FULL_SIZE;
    	if(mOriStat == ORI_PORTRAIT && mIsFullSize)
    		return VER_PORTRAIT_FULL_SIZE;

    	return VER_PORTRAIT_MIN_SIZE;
    }
    
    private void setBGColor(int color){
    	View bgView =  getAlwaysOnTopBG();
    	bgView.setBackgroundColor(color);
    }
    
    private void setBGImg(){
    	getAlwaysOnTopBG();
    }
    
    private void setRotation(){
    	// Get Rotation value
    	WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
      	int rotate = wm.getDefaultDisplay().getRotation();
      	// The 0 and 180 degree rotations count as portrait and the two others as landscape.
      	if(rotate == Surface.ROTATION_0 || rotate == Surface.ROTATION_180){
      		mOriStat = ORI_PORTRAIT;
      	}
      	else{
      		mOriStat = ORI_LANDSCAPE;
      	}
      	Log.d(TAG,"setRotation : OriStat=" + Integer.toString(mOriStat));
    }
    
    private void setDigitalPen(){
    	
    }
    
    private void registerIntercept(){
    	
    }
    
    private void unregisterIntercept(){
    	
    }
    
    
    private void setState(int curState){
    	
    	// View state swaps the save icon to "new", hides config and undo, and makes erase-all
    	// unclickable. Edit state reverses all of these.
    	if(curState == STATE_VIEW){
       	  Log.d(TAG,"setState : VIEW");
    	  mStateMgr.setCurState(STATE_VIEW);
		  
		  // Change Save Btn Icon
		  mSaveBtn.setBackgroundResource(R.drawable.aot_icon_new);
		  
		  // Set BottomBtns
		  if(mIsFullSize)
			  mSizeBtn.setBackgroundResource(R.drawable.size_btn_to_small_on_view);
		  else
			  mSizeBtn.setBackgroundResource(R.drawable.size_btn_to_big_on_view);
		  mConfigBtn.setVisibility(View.GONE);
		  mUndoBtn.setVisibility(View.GONE);
		  
		  mEraseAllBtn.setClickable(false);
		}
		else if(curState == STATE_EDIT){
		  Log.d(TAG,"setState : EDIT");
		  mStateMgr.setCurState(STATE_EDIT);
		  
		  // Change Save Btn Icon
		  mSaveBtn.setBackgroundResource(R.drawable.aot_icon_save);

		  // Set BottomBtns
		  if(mIsFullSize)
			  mSizeBtn.setBackgroundResource(R.drawable.size_btn_to_small_on_edit);
		  else
			  mSizeBtn.setBackgroundResource(R.drawable.size_btn_to_big_on_edit);
		  mEraseAllBtn.setClickable(true);
		  mConfigBtn.setVisibility(View.VISIBLE);
		  mUndoBtn.setVisibility(View.VISIBLE);
		}
    }
    
    private void setFocusColorBtn(int index){
    	Log.d(TAG,"setFocusColorBtn colorIndex = " + Integer.toString(index));
    	// An index at or past the array length is ignored. Otherwise all frames are reset to
    	// normal, then the chosen one is marked pressed and its button takes focus.
    	if(index < mColorBtnLayArr.length){
    		for(int i=0;i < ColorTableMgr.AOTColor.MAX.value();i++){
    			mColorBtnLayArr[i].setBackgroundResource(R.drawable.btn_color_frame_nor);
    		}
    		mColorBtnLayArr[index].setBackgroundResource(R.drawable.btn_color_frame_pressed);
    		mColorBtnArr[index].requestFocus();
    	}
    }
 
    private void setAlpha(){
    	// The same transparency value is applied to the sketch background and the main background.
    	mSketchViewBG.getBackground().setAlpha(mTransMgr.getValue());
    	mMainBG.getBackground().setAlpha(mTransMgr.getValue());
    }
    
   private void drawSketch(){
        if(mVertexMgr == null || mSketchView == null){
        	return;
        }
		
		// The whole bitmap for the current type is redrawn with a null rectangle. The switch
		// matches getCurVerType for both full-size orientations.
		if(mIsFullSize){
			switch(mOriStat){
			case ORI_PORTRAIT:
				mSketchView.drawView(mVertexMgr.getBitmap(VER_PORTRAIT_FULL_SIZE),null);
				break;
				
			case ORI_LANDSCAPE:
				mSketchView.drawView(mVertexMgr.getBitmap(VER_LANDSCAPE_FULL_SIZE),null);
				break;
			}
		}
		else{
			mSketchView.drawView(mVertexMgr.getBitmap(VER_PORTRAIT_MIN_SIZE),null);
		}
    }
    
    private boolean isEmpty(){
    	return mVertexMgr.isClear();
    }

    private boolean actionSave(boolean callSkyPen, boolean closeApp) {
        FileOutputStream fos = null;
        Bitmap bitmap = mVertexMgr.getOriBitmap();
        Log.d(TAG,"actionSave : callSketchpad = " + Boolean.toString(callSkyPen));

        // An empty drawing is refused for a plain save, with a toast unless the app is closing. A
        // hand-off to the editor goes ahead even when empty.
        if (mVertexMgr.isClear() && !callSkyPen){
            Log.d(TAG,"actionSave : No Data");
            if(!closeApp)
                    Toast.makeText(mContext, R.string.no_drawing, Toast.LENGTH_SHORT).show();
            return false;
        }
        String storageState = Environment.getExternalStorageState();
        // Nothing is written unless external storage reports MEDIA_MOUNTED.
        if (!storageState.equals(Environment.MEDIA_MOUNTED)) {
                Log.e(TAG,"Save error : ExternalStorageState is not MEDIA_MOUNTED");
                return false;
        }
        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        File vnoteDir = new File(sdPath + miniSketchData.SAVE_PATH);
        vnoteDir.mkdir();
        // Every save writes to the same fixed file name, replacing the previous image.
        File file = new File(sdPath + miniSketchData.SAVE_PATH + miniSketchData.SAVE_FILE_NAME);
        try {
                file.createNewFile();
        } catch (IOException e1) {
                Log.e(TAG,"Save error : createNewFile IOException");
                e1.printStackTrace();
        }

        try {
                if (bitmap != null) {
                        fos = new FileOutputStream(file);
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                        // The data is flushed and synced to the device before the file is closed,
                        // so the receiving app reads a complete PNG.
                        fos.getFD().sync();
                }
        } catch (FileNotFoundException e) {
                Log.e(TAG,"Save error : FileNotFoundException");
                e.printStackTrace();
                return false;
        } catch (IOException e) {
                Log.e(TAG,"Save error : IOException");
                e.printStackTrace();
                return false;
        } finally {
                if (fos != null) {
                        try {
                                fos.close();
                        } catch (IOException e) {
                                e.printStackTrace();
                        }
                }
        }

        if (callSkyPen){
                Intent intent = new Intent();
                // The editor activity is started in a new task by explicit class name, with the
                // PNG's file URI. A missing activity shows an error toast and keeps the drawing.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setClassName("com.almero.app.skypen",
                "com.almero.app.skypen.page.SkyPenLauncher");
                intent.setAction("com.almero.app.skypen.action.EDIT_DRAW");
                intent.setDataAndType(Uri.fromFile(file), "image/png");
                try {
                        startActivity(intent);
                } catch (ActivityNotFoundException e) {
                        Toast.makeText(this, R.string.error_excute_skypen, Toast.LENGTH_SHORT).show();
                        return false;
                }

                // after saving to skypen clear draw view
                mSketchView.clearAll();
                mVertexMgr.clearResource();
        } else {
                Intent intent = new Intent();
                intent.setAction("com.almero.app.skypen.action.AOT_SAVE");
                intent.setPackage("com.almero.app.skypen");
                intent.setDataAndType(Uri.fromFile(file),"image/png");
                // A plain save asks a service to take the file. startService returns null when no
                // matching service exists; the method then shows an error and returns false, so
                // the save listener stays in edit state.
                if(startService(intent) == null){
                        Toast.makeText(this, R.string.error_excute_skypen, Toast.LENGTH_SHORT).show();
                        return false;
                }
        }
        return true;
    }
    
    
    private void moveScrollView(int amount){
    	if(mScrollView != null){
    		mScrollView.smoothScrollTo(0, amount);
    	}
    }
       
    private View getSaveBtnView(){
    	// A new ImageButton is created on each view build, starting with the "new" icon. setState
    	// sets the correct icon afterwards.
    	mSaveBtn = new ImageButton(this);
        mSaveBtn.setBackgroundResource(R.drawable.aot_icon_new);
        mSaveBtn.setOnClickListener(mListener_SaveBtnListener);
    	return mSaveBtn;
    }
           
    private int getTitleWidth(){
    	// Mini mode takes priority. Then full size picks the portrait or landscape width, and
    	// normal size uses the default width.
    	if(isMiniMode())
    		return mMinTitleWidth;
    	else{
    		if(mIsFullSize){
    			if(mOriStat == ORI_PORTRAIT){
    	    		return mFullPortModeTitleWidth;
    			}
    			else
    				return mFullLandModeTitleWidth;
    		}
    		else{
    			return mTitleWidth;
    		}
    	}
    }
    
    private int getTitleHeight(){
    	if(isMiniMode())
    		return mMinTitleHeight;
    	else
    		return mTitleHeight;
    }

    
    private int getPxFromDip(float dipValue){    	  
        float scale = getResources().getDisplayMetrics().density;     
        // The result is truncated, not rounded: at density 1.5, 5dip gives 7.5 and becomes 7 px.
        return (int) (dipValue * scale);
    }
    
    
    private void closeConfigPop(){
    	// Does nothing unless the popup is visible. Closing enables the bottom and save buttons
    	// again and returns focus to the config button.
    	if(mConfigView != null && mConfigView.getVisibility() == View.VISIBLE){
    		mConfigView.setVisibility(View.GONE);
    		mConfigView.startAnimation(mCloseAni);

    		mSizeBtn.setClickable(true);
    		mUndoBtn.setClickable(true);
	    	mSaveBtn.setClickable(true);
	    	mConfigBtn.requestFocus();
	    	Log.d(TAG,"close Config Popup");
    	}
    }
    
    private void openConfigPop(){
    	if(mConfigView != null){
	    	mConfigView.setVisibility(View.VISIBLE);
	    	mConfigView.startAnimation(mOpenAni);

    		// The size, undo and save buttons are disabled while the popup is open, and the stored
    		// colour is highlighted and focused.
    		mSizeBtn.setClickable(false);
    		mUndoBtn.setClickable(false);
	    	mSaveBtn.setClickable(false);
	    	setFocusColorBtn(mColorTblMgr.getSelColorIndex());
	    	Log.d(TAG,"open Config Popup");
    	}
    }
    
    private boolean isEnablePoint(int mode, float pointX, float pointY){
    	boolean bResult = false;
    	
    	switch(mode){
    		
    	// Mode 0 accepts a point inside the original sketch view size, from 0 up to but not
    	// including the width and height resources. Every other mode returns false.
    	case 0:
    		
            if( (pointX >= 0 && pointX < getResources().getDimensionPixelSize(R.dimen.original_sketview_width))
    			&&
    			(pointY >= 0 && pointY < getResources().getDimensionPixelSize(R.dimen.original_sketview_height))
	    		){
	    		bResult = true;
	    	}
    		break;
    		
    		
    	default:
    		break;  	
    	}
    	
    	
    	return bResult;
    }
    
    
    /**
     * Static, so it can be called from the touch listener to switch every title and bottom button
     * at once. Buttons that are not created yet, or already released, are skipped.
     */
    public static void setAllBtnClickable(boolean bClick){
    	if(mActionBtn != null)
    		mActionBtn.setClickable(bClick);
    	if(mSaveBtn != null)
    		mSaveBtn.setClickable(bClick);
    	if(mCloseBtn != null)
    		mCloseBtn.setClickable(bClick);
    	if(mMinBtn != null)
    		mMinBtn.setClickable(bClick);
    	if(mConfigBtn != null)
    		mConfigBtn.setClickable(bClick);
    	if(mSizeBtn != null)
    		mSizeBtn.setClickable(bClick);
    	if(mUndoBtn != null)
    		mUndoBtn.setClickable(bClick);
    	Log.d(TAG,"setAllBtnClickable = " + Boolean.toString(bClick));
    }
}
