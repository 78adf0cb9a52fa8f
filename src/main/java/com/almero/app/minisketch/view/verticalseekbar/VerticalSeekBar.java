/*
 * An upright seek bar built on SeekBar: the base class measures, sizes and draws as a horizontal
 * bar whose length is this view's height, and the drawing is rotated so the maximum sits at the
 * top. Touches never reach the base class. onTouchEvent turns each touch's y into a progress
 * value, marks a drag while the finger is down, and calls this class's own listener interface for
 * start and stop. Progress changes come back from the base SeekBar through an adapter, which
 * reports them as from the user for the whole drag.
 */
package com.almero.app.minisketch.view.verticalseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned upright: its maximum is at the top. Dragging along its height changes the
 * progress and tells the listener with fromUser true, between onStartTrackingTouch and
 * onStopTrackingTouch.
 */
public class VerticalSeekBar extends SeekBar {
	/**
	 * Set only through setOnSeekBarChangeListener and null until then; onTouchEvent checks it
	 * before calling start and stop.
	 */
	private OnSeekBarChangeListener mListener;
	/**
	 * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL. Progress set through setProgress
	 * reaches the base listener with fromUser false, so this flag is what marks drag changes as
	 * the user's.
	 */
	private boolean mIsDragging = false;

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);
		void onStartTrackingTouch(VerticalSeekBar seekBar);
		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	public VerticalSeekBar(Context context) {
		super(context);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Stores the listener and puts an adapter on the base SeekBar for progress changes. The
	 * adapter's start and stop callbacks are empty because onTouchEvent sends those itself.
	 */
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		mListener = l;
		super.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				mListener.onProgressChanged(VerticalSeekBar.this, progress, fromUser || mIsDragging);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Passes the sizes swapped, so the base bar lays out its track along this view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The base measures with the specs swapped, as a horizontal bar. Swapping its result back
		// makes, for example, a 400x48 bar into a view 48 wide and 400 tall.
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		// With rotate(-90) and then translate(-h, 0), a base point (x, y) lands at (y, h - x). The
		// track start x = 0 therefore goes to the bottom, and x = h goes to the top.
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled bar returns false, so the touch is not consumed.
		if (!isEnabled())
			return false;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Set before the start callback and the first setProgress, so that first change
			// already counts as the user's.
			mIsDragging = true;
			if (mListener != null)
				mListener.onStartTrackingTouch(this);
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			setProgressFromY(event.getY());
			break;
		case MotionEvent.ACTION_UP:
			// UP moves the progress one last time, then shares the stop handling with CANCEL,
			// which leaves the progress where it is.
			setProgressFromY(event.getY());
			// fall through
		case MotionEvent.ACTION_CANCEL:
			mIsDragging = false;
			if (mListener != null)
				mListener.onStopTrackingTouch(this);
			break;
		}
		return true;
	}

	/**
	 * Usable height leaves out the padding. At zero or less (for example before layout) nothing is
	 * set, which also avoids dividing by zero.
	 */
	private void setProgressFromY(float y) {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		if (height <= 0)
			return;
		// Worked example: height 200 after padding, paddingTop 10, max 100, y = 60. fromTop is 50,
		// and progress is 100 - (int)(100 * 50 / 200) = 75. A touch above the top gives max; one
		// below the bottom gives 0.
		float fromTop = Math.max(0, Math.min(height, y - getPaddingTop()));
		setProgress(getMax() - (int) (getMax() * fromTop / height));
	}
}
