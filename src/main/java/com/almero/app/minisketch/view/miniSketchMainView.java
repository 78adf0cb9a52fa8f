/*
 * Image view that paints a whole sketch bitmap at its top-left corner and, on top of it, a cursor
 * bitmap at stored coordinates. drawView swaps in a new bitmap and repaints only the given
 * rectangle when one is passed, or the whole view when the rectangle is null. clearAll removes the
 * bitmap.
 */
package com.almero.app.minisketch.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.almero.app.minisketch.manager.VertexMgr;

public class miniSketchMainView extends ImageView {
	private static final String TAG = "miniSketch";
	
	private Bitmap mBitmap;
	private Bitmap mCursorBitmap;
	
	private float mCursorX;
	private float mCursorY;
	
	private VertexMgr mVertexMgr;
	
	private void init() {
		mVertexMgr = VertexMgr.getInstance();
	}
	
	public miniSketchMainView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		init();
	}

	public miniSketchMainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		init();
	}
	
	public miniSketchMainView(Context context) {
		super(context);
		
		init();
	}
    
    @Override
	protected void onDraw(Canvas canvas) {
		if(mBitmap != null)
			canvas.drawBitmap(mBitmap, 0, 0, null);
		
		// A negative coordinate is how hideCursor marks the cursor as hidden.
		if((mCursorBitmap != null) && (mCursorX >= 0 && mCursorY >= 0)) {
			canvas.drawBitmap(mCursorBitmap, mCursorX, mCursorY, null);
			}
	}
    
	public void drawView(Bitmap bitmap, Rect rect) {
		mBitmap = bitmap;
		
		if(rect != null)
			this.invalidate(rect);
		else
			invalidate();
	}
	
	public void clearAll() {
		mBitmap = null;
		invalidate();
	}
	
	public void clearResource() {
		
	}
	
	/**
	 * Only stores the position, so the cursor appears after the next invalidate, such as one from
	 * drawView.
	 */
	public void showCursor(float x, float y) {
		setCursorXY(x, y);
	}
	
	public void hideCursor() {
		setCursorXY(-1, -1);
	}
	
	private void setCursorXY(float x, float y) {
		mCursorX = x;
		mCursorY = y;
	}
}
