/*
 * Stand-in for the phone system's floating-window framework (android.alwaysontopservice), which no
 * registry serves. A small working replacement with only the members that miniSketch calls: a
 * Service that puts a window over other apps holding a background, a title bar, a mini title bar
 * and the subclass's content view, and folds it to the mini title bar in mini mode. On low memory
 * it asks the subclass to save its state, and each start asks it to restore that state.
 */
package android.alwaysontopservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class AlwaysOnTopService extends Service {
	private WindowManager mWindowManager;
	private FrameLayout mWindow;
	private View mBG;
	private LinearLayout mTitleBar;
	private LinearLayout mMiniTitleBar;
	private ImageButton mActionBtn;
	private TextView mTitleView;
	private ImageButton mCloseBtn;
	private TextView mMiniTitleView;
	private FrameLayout mContent;
	private boolean mIsMiniMode = false;
	private boolean mIsFullScreen = false;
	private boolean mMoveVisible = false;

	public abstract View onCreateAlwaysOnView();

	public void onChangeModeAlwaysOnView(boolean isMiniMode) {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mWindow = new FrameLayout(this) {
			@Override
			public boolean dispatchKeyEvent(KeyEvent event) {
				return AlwaysOnTopService.this.dispatchKeyEvent(event);
			}

			@Override
			public void onWindowFocusChanged(boolean hasWindowFocus) {
				super.onWindowFocusChanged(hasWindowFocus);
				AlwaysOnTopService.this.onWindowFocusChanged(hasWindowFocus);
			}
		};
		mBG = new View(this);
		mWindow.addView(mBG, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout column = new LinearLayout(this);
		column.setOrientation(LinearLayout.VERTICAL);
		mWindow.addView(column);

		mTitleBar = new LinearLayout(this);
		mTitleBar.setGravity(Gravity.CENTER_VERTICAL);
		mActionBtn = new ImageButton(this);
		mTitleBar.addView(mActionBtn, wrap(0));
		mTitleView = new TextView(this);
		mTitleBar.addView(mTitleView, wrap(1));
		// child 2 holds the extra view, so the min button stays child 3
		mTitleBar.addView(new View(this), wrap(0));
		ImageButton minBtn = new ImageButton(this);
		minBtn.setOnClickListener(v -> setMiniMode(true));
		mTitleBar.addView(minBtn, wrap(0));
		mCloseBtn = new ImageButton(this);
		mCloseBtn.setOnClickListener(v -> stopSelf());
		mTitleBar.addView(mCloseBtn, wrap(0));
		column.addView(mTitleBar);

		mMiniTitleBar = new LinearLayout(this);
		mMiniTitleBar.setGravity(Gravity.CENTER_VERTICAL);
		mMiniTitleView = new TextView(this);
		mMiniTitleBar.addView(mMiniTitleView, wrap(1));
		ImageButton maxBtn = new ImageButton(this);
		maxBtn.setOnClickListener(v -> setMiniMode(false));
		mMiniTitleBar.addView(maxBtn, wrap(0));
		ImageButton miniCloseBtn = new ImageButton(this);
		miniCloseBtn.setOnClickListener(v -> stopSelf());
		mMiniTitleBar.addView(miniCloseBtn, wrap(0));
		column.addView(mMiniTitleBar);

		mContent = new FrameLayout(this);
		column.addView(mContent);
	}

	private static LinearLayout.LayoutParams wrap(float weight) {
		return new LinearLayout.LayoutParams(weight > 0 ? 0 : ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, weight);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mWindow.getParent() == null) {
			OnRestoreState();
			mContent.addView(onCreateAlwaysOnView());
			applyMode();
			mWindowManager.addView(mWindow, windowParams());
			if (mIsMiniMode)
				onChangeModeAlwaysOnView(true);
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWindow != null && mWindow.getParent() != null)
			mWindowManager.removeView(mWindow);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		OnSaveState();
	}

	public void OnSaveState() {
	}

	public void OnRestoreState() {
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		return mWindow.getChildCount() > 1 && mWindow.getChildAt(1).dispatchKeyEvent(event);
	}

	public void onWindowFocusChanged(boolean hasFocus) {
	}

	private WindowManager.LayoutParams windowParams() {
		int size = mIsFullScreen && !mIsMiniMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(size, size,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0, PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.TOP | Gravity.LEFT;
		if (mMoveVisible) {
			params.x = 0;
			params.y = 0;
		}
		return params;
	}

	private void updateWindow() {
		if (mWindow != null && mWindow.getParent() != null)
			mWindowManager.updateViewLayout(mWindow, windowParams());
	}

	private void applyMode() {
		mTitleBar.setVisibility(mIsMiniMode ? View.GONE : View.VISIBLE);
		mContent.setVisibility(mIsMiniMode ? View.GONE : View.VISIBLE);
		mMiniTitleBar.setVisibility(mIsMiniMode ? View.VISIBLE : View.GONE);
	}

	public void setMiniMode(boolean isMiniMode) {
		mIsMiniMode = isMiniMode;
		if (mWindow == null || mWindow.getParent() == null)
			return;
		applyMode();
		// unfolding lays the content out again, for the size and orientation of now
		if (!isMiniMode)
			layOutContent();
		onChangeModeAlwaysOnView(isMiniMode);
		updateWindow();
	}

	public boolean isMiniMode() {
		return mIsMiniMode;
	}

	public void updateAlwaysOnView() {
		layOutContent();
		updateWindow();
	}

	private void layOutContent() {
		mContent.removeAllViews();
		mContent.addView(onCreateAlwaysOnView());
	}

	public View getLayoutInflater(int layoutId) {
		return LayoutInflater.from(this).inflate(layoutId, mContent, false);
	}

	public void setFullScreenMode(boolean isFullScreen) {
		mIsFullScreen = isFullScreen;
		updateWindow();
	}

	public void setMoveVisibleWindow(boolean isMove) {
		mMoveVisible = isMove;
		updateWindow();
	}

	public View getAlwaysOnTopBG() {
		return mBG;
	}

	public View getTitleBar() {
		return mTitleBar;
	}

	public View getMiniTitleBar() {
		return mMiniTitleBar;
	}

	public View getActionBtn() {
		return mActionBtn;
	}

	public View getTitleView() {
		return mTitleView;
	}

	public View getMiniTitleView() {
		return mMiniTitleView;
	}

	public View getCloseBtn() {
		return mCloseBtn;
	}

	public void setTitleText(int resId) {
		mTitleView.setText(resId);
	}

	public void setActionBtnVisibility(int visibility) {
		mActionBtn.setVisibility(visibility);
	}

	public void setActionBtnOnClickListener(View.OnClickListener listener) {
		mActionBtn.setOnClickListener(listener);
	}

	public void setTitleBarExView(View view) {
		mTitleBar.removeViewAt(2);
		mTitleBar.addView(view, 2, wrap(0));
	}
}
