/*
 * Robolectric tests that start the sketch service through StartMiniSketch and drive it as a user
 * would. They click title bar children and window views found by id, draw synthetic one-finger
 * strokes and send key events. The checks cover visibility and clickability, the static managers
 * on miniSketch, toasts, started intents and services, and the PNG written to external storage.
 * Each test starts its own service into s, and closeService destroys it afterwards. restart
 * destroys and starts again to check what a new start brings back: preferences, colour,
 * transparency, mini mode, size, strokes.
 */
package com.almero.app.minisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.almero.app.minisketch.main.miniSketch;
import com.almero.app.minisketch.manager.ColorTableMgr;
import com.almero.app.minisketch.manager.StateMgr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MiniSketchJobsTest {
	/**
	 * Assigned by each test (and replaced by restart); null when no start happened.
	 */
	private miniSketch s;

	@After
	public void closeService() {
		// Only a started service is destroyed, and only while the static miniSketch.mVertexMgr is
		// non-null.
		if (s != null && miniSketch.mVertexMgr != null)
			s.onDestroy();
	}

	/**
	 * Searches from the window's root view, so every view in the floating window can be found by
	 * id, including the config popup and the scroll bar.
	 */
	private View find(int id) {
		return s.getAlwaysOnTopBG().getRootView().findViewById(id);
	}

	/**
	 * Title bar children by index, as the tests use them: 2 saves in edit state and starts a new
	 * sketch in view state, 3 folds to mini mode, 4 closes.
	 */
	private View title(int child) {
		return ((ViewGroup) s.getTitleBar()).getChildAt(child);
	}

	/**
	 * A single-pointer event with no meta state, stamped with the current uptime. It is recycled
	 * after dispatch because obtain hands out pooled events.
	 */
	static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/**
	 * Down at (20, y), then ten moves of +10 in x and +5 in y, then up at (120, y + 50). For
	 * example, stroke(20) covers x 20 to 120 and y 20 to 70.
	 */
	private void stroke(float y) {
		View sketch = find(R.id.mainView);
		touch(sketch, MotionEvent.ACTION_DOWN, 20, y);
		for (int i = 1; i <= 10; i++)
			touch(sketch, MotionEvent.ACTION_MOVE, 20 + i * 10, y + i * 5);
		touch(sketch, MotionEvent.ACTION_UP, 120, y + 50);
	}

	private void key(View v, int keyCode) {
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/**
	 * Turns touch mode off so that requestFocus and D-pad keys move focus as on a device with
	 * keys. Tests call it before start.
	 */
	private static void keysLeaveTouchMode() {
		((android.app.ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(false);
	}

	/**
	 * The new service replaces s, so the teardown destroys the newer one.
	 */
	private void restart() {
		s.onDestroy();
		s = StartMiniSketch.start();
	}

	/**
	 * The file both save and action are expected to write, under the storage that StartMiniSketch
	 * mounts.
	 */
	private static File png() {
		return new File(Environment.getExternalStorageDirectory(), "Vnote/AOT_Draw.png");
	}

	/**
	 * Scans every pixel and stops at the first exact ARGB match, so a miss costs width times
	 * height reads.
	 */
	static boolean holds(Bitmap b, int color) {
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (b.getPixel(x, y) == color)
					return true;
		return false;
	}

	/**
	 * Drawables loaded from one resource share a cached ConstantState, so identity here tells
	 * whether the colour's frame layout shows the pressed-frame background.
	 */
	private boolean framed(int layId) {
		return find(layId).getBackground().getConstantState()
				== s.getDrawable(R.drawable.btn_color_frame_pressed).getConstantState();
	}

	@Test
	public void startShowsTitleBarSketchAreaScrollBarAndButtons() {
		s = StartMiniSketch.start();
		assertEquals(5, ((ViewGroup) s.getTitleBar()).getChildCount());
		assertEquals(View.VISIBLE, s.getTitleBar().getVisibility());
		assertTrue(find(R.id.mainScrollView).isShown());
		// The sketch view is taller than its scroll view, which leaves room to scroll.
		assertTrue(find(R.id.mainView).getHeight() > find(R.id.mainScrollView).getHeight());
		for (int id : new int[] { R.id.scrollBar, R.id.configBtn, R.id.sizeBtn, R.id.undoBtn })
			assertTrue(find(id).isShown());
	}

	@Test
	public void drawThenSaveWritesThePngAndSwitchesToView() {
		s = StartMiniSketch.start();
		// Picks red in the config popup, closes it, draws, then saves. The PNG must hold red
		// (0xFFFF0008), an AOT_SAVE service must be started with the PNG path as data, and the
		// edit buttons must be GONE because view state has begun.
		find(R.id.configBtn).performClick();
		find(R.id.colorTbl_red).performClick();
		find(R.id.configCloseBtn).performClick();
		stroke(20);
		title(2).performClick();

		assertTrue(holds(BitmapFactory.decodeFile(png().getAbsolutePath()), 0xFFFF0008));
		Intent handed = shadowOf(s).getNextStartedService();
		assertEquals("com.almero.app.skypen.action.AOT_SAVE", handed.getAction());
		assertEquals(png().getAbsolutePath(), handed.getData().getPath());
		assertEquals(View.GONE, find(R.id.undoBtn).getVisibility());
		assertEquals(View.GONE, find(R.id.configBtn).getVisibility());
	}

	@Test
	public void savingAnEmptyDrawingShowsNoDrawingAndStaysInEdit() {
		s = StartMiniSketch.start();
		// With nothing drawn, save shows the no_drawing toast, keeps edit buttons visible and
		// writes no file.
		title(2).performClick();
		assertEquals(s.getString(R.string.no_drawing), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, find(R.id.undoBtn).getVisibility());
		assertFalse(png().exists());
	}

	@Test
	public void saveInViewStateStartsANewSketchAtTheTop() {
		s = StartMiniSketch.start();
		stroke(20);
		// The first click saves and scrolls to view state, and the second starts a new sketch.
		// idleFor lets posted work of up to one second run before the drawing, state and scroll
		// position are checked.
		find(R.id.mainScrollView).scrollTo(0, 60);
		title(2).performClick();
		title(2).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertTrue(miniSketch.mVertexMgr.isClear());
		assertEquals(StateMgr.StateType.EDIT, miniSketch.mStateMgr.getCurState());
		assertEquals(View.VISIBLE, find(R.id.undoBtn).getVisibility());
		assertEquals(0, find(R.id.mainScrollView).getScrollY());
	}

	@Test
	public void undoRemovesTheLastStroke() {
		s = StartMiniSketch.start();
		stroke(20);
		stroke(120);
		// Two strokes: the first undo leaves one, and the second leaves none.
		find(R.id.undoBtn).performClick();
		assertFalse(miniSketch.mVertexMgr.isClear());
		find(R.id.undoBtn).performClick();
		assertTrue(miniSketch.mVertexMgr.isClear());
	}

	@Test
	public void openPopupBlocksSizeUndoSaveAndATouchOrLostFocusClosesIt() {
		s = StartMiniSketch.start();
		find(R.id.configBtn).performClick();
		assertEquals(View.VISIBLE, find(R.id.configPop_lay).getVisibility());
		assertFalse(find(R.id.sizeBtn).isClickable());
		assertFalse(find(R.id.undoBtn).isClickable());
		assertFalse(title(2).isClickable());
		// While the popup is open, a tap on the sketch only closes it and draws nothing.
		touch(find(R.id.mainView), MotionEvent.ACTION_DOWN, 10, 10);
		touch(find(R.id.mainView), MotionEvent.ACTION_UP, 10, 10);
		assertEquals(View.GONE, find(R.id.configPop_lay).getVisibility());
		assertTrue(miniSketch.mVertexMgr.isClear());

		find(R.id.configBtn).performClick();
		// Losing window focus closes the popup too, and the blocked buttons become clickable
		// again.
		s.getAlwaysOnTopBG().getRootView().dispatchWindowFocusChanged(false);
		assertEquals(View.GONE, find(R.id.configPop_lay).getVisibility());
		assertTrue(find(R.id.sizeBtn).isClickable());
	}

	@Test
	public void colourChoiceIsFramedClosedByEnterAndKeptAtTheNextStart() throws Exception {
		s = StartMiniSketch.start();
		find(R.id.configBtn).performClick();
		// Black is framed before any choice, and a click moves the frame to orange.
		assertTrue(framed(R.id.colorTbl_blackLay));
		find(R.id.colorTbl_oragne).performClick();
		assertTrue(framed(R.id.colorTbl_orangeLay));
		assertFalse(framed(R.id.colorTbl_blackLay));
		// Enter on a colour both selects it and closes the popup.
		key(find(R.id.colorTbl_blue), KeyEvent.KEYCODE_ENTER);
		assertEquals(View.GONE, find(R.id.configPop_lay).getVisibility());
		assertEquals(ColorTableMgr.AOTColor.BLUE.value(), miniSketch.mColorTblMgr.getSelColorIndex());

		android.content.SharedPreferences prefs = s.getSharedPreferences("mini_sketch", 0);
		// Waits up to about one second (100 times 10 ms) for "ColorIndex" to read blue, so the
		// restart does not run before the choice is stored.
		for (int i = 0; i < 100 && prefs.getInt("ColorIndex", 0) != ColorTableMgr.AOTColor.BLUE.value(); i++)
			Thread.sleep(10);
		restart();
		find(R.id.configBtn).performClick();
		assertTrue(framed(R.id.colorTbl_blueLay));
		find(R.id.configCloseBtn).performClick();
		stroke(20);
		// After the restart, a stroke is drawn in blue (0xFF005ED2) without choosing again.
		assertTrue(holds(miniSketch.mVertexMgr.getOriBitmap(), 0xFF005ED2));
	}

	@Test
	public void focusMovesTheColourFrameWithoutChangingTheChoice() {
		// Focus alone moves the frame to green, while the selected index stays black.
		keysLeaveTouchMode();
		s = StartMiniSketch.start();
		find(R.id.configBtn).performClick();
		find(R.id.colorTbl_green).requestFocus();
		assertTrue(framed(R.id.colorTbl_greenLay));
		assertEquals(ColorTableMgr.AOTColor.BLACK.value(), miniSketch.mColorTblMgr.getSelColorIndex());
	}

	@Test
	public void clearAllErasesTheDrawingAndIsOffInViewState() {
		s = StartMiniSketch.start();
		stroke(20);
		find(R.id.configBtn).performClick();
		find(R.id.clearAllBtn).performClick();
		assertTrue(miniSketch.mVertexMgr.isClear());
		find(R.id.configCloseBtn).performClick();
		stroke(20);
		title(2).performClick();
		// After save has switched to view state, clear-all is no longer clickable.
		assertFalse(find(R.id.clearAllBtn).isClickable());
	}

	@Test
	public void transparencyIsAppliedAndKept() {
		s = StartMiniSketch.start();
		// 255 is fully opaque. The switch lowers the alpha of both backgrounds, and after a
		// restart the switch is still on and the alpha still lowered.
		assertEquals(255, find(R.id.sketchBG).getBackground().getAlpha());
		find(R.id.configBtn).performClick();
		find(R.id.transSwitch).performClick();
		assertTrue(find(R.id.sketchBG).getBackground().getAlpha() < 255);
		assertTrue(find(R.id.bgImg).getBackground().getAlpha() < 255);
		restart();
		assertTrue(((android.widget.Switch) find(R.id.transSwitch)).isChecked());
		assertTrue(find(R.id.bgImg).getBackground().getAlpha() < 255);
	}

	@Test
	public void actionHandsThePngToTheEditorThenClearsAndOnlyLaterActionClicksDoNothing() {
		s = StartMiniSketch.start();
		// Registers the editor activity so startActivity resolves. The action button must then
		// write the PNG, start EDIT_DRAW with its path, clear the drawing and leave undo usable;
		// after a new stroke, a second click starts no activity.
		shadowOf(s.getPackageManager()).addActivityIfNotPresent(
				new ComponentName("com.almero.app.skypen", "com.almero.app.skypen.page.SkyPenLauncher"));
		stroke(20);
		s.getActionBtn().performClick();
		Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("com.almero.app.skypen.action.EDIT_DRAW", edit.getAction());
		assertEquals(png().getAbsolutePath(), edit.getData().getPath());
		assertTrue(holds(BitmapFactory.decodeFile(png().getAbsolutePath()), 0xFF000000));
		assertTrue(miniSketch.mVertexMgr.isClear());
		assertTrue(find(R.id.undoBtn).isClickable());
		stroke(20);
		assertFalse(miniSketch.mVertexMgr.isClear());
		s.getActionBtn().performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void aMissingEditorShowsTheError() {
		s = StartMiniSketch.start();
		// With checkActivities on, Robolectric throws ActivityNotFoundException for an unresolved
		// activity. The app must show error_excute_skypen and keep the drawing, and once the check
		// is off a click starts the activity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		stroke(20);
		s.getActionBtn().performClick();
		assertEquals(s.getString(R.string.error_excute_skypen), ShadowToast.getTextOfLatestToast());
		assertFalse(miniSketch.mVertexMgr.isClear());
		assertTrue(find(R.id.undoBtn).isClickable());
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
		s.getActionBtn().performClick();
		assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void sizeSwitchesToFullSizeAndBackReturns() {
		s = StartMiniSketch.start();
		stroke(20);
		// Full size removes the scroll view and gives the sketch view the full_port height without
		// leaving edit state. A BACK key-up restores the scroll view and keeps the strokes.
		find(R.id.sizeBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(R.id.mainScrollView));
		assertEquals(s.getResources().getDimensionPixelSize(R.dimen.full_port_sketview_height), find(R.id.mainView).getHeight());
		assertEquals(StateMgr.StateType.EDIT, miniSketch.mStateMgr.getCurState());
		s.getAlwaysOnTopBG().getRootView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertNotNull(find(R.id.mainScrollView));
		assertFalse(miniSketch.mVertexMgr.isClear());
	}

	@Test
	public void scrollBarAndScrollViewMoveTogether() {
		s = StartMiniSketch.start();
		SeekBar bar = (SeekBar) find(R.id.scrollBar);
		View scroll = find(R.id.mainScrollView);
		// The bar is inverted: max means scroll 0. Scrolling to 40 gives max - 40, and progress
		// max - 10 gives scroll 10 once posted work has run.
		int amount = bar.getMax();
		assertEquals(amount, bar.getProgress());
		scroll.scrollTo(0, 40);
		assertEquals(amount - 40, bar.getProgress());
		bar.setProgress(amount - 10);
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(10, scroll.getScrollY());
	}

	@Test
	public void aNewSketchStartedAtTheTopLeavesTheScrollBarWorking() {
		s = StartMiniSketch.start();
		stroke(20);
		title(2).performClick();
		title(2).performClick();
		SeekBar bar = (SeekBar) find(R.id.scrollBar);
		// After a new sketch, progress max - 30 must give scroll 30 at once, with no idling.
		bar.setProgress(bar.getMax() - 30);
		assertEquals(30, find(R.id.mainScrollView).getScrollY());
	}

	@Test
	public void rotationLaysFullSizeOutForLandscapeWithAScrollView() {
		s = StartMiniSketch.start();
		find(R.id.sizeBtn).performClick();
		assertNull(find(R.id.mainScrollView));
		// setQualifiers switches the resources to landscape. onConfigurationChanged is then called
		// by hand for the service, and full size must relayout with a scroll view, the full_land
		// height and a bar max equal to getFullLandAmountScroll.
		RuntimeEnvironment.setQualifiers("+land");
		s.onConfigurationChanged(s.getResources().getConfiguration());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(R.id.mainScrollView));
		assertEquals(s.getResources().getDimensionPixelSize(R.dimen.full_land_sketview_height), find(R.id.mainView).getHeight());
		assertEquals(miniSketch.mScrollMgr.getFullLandAmountScroll(), ((SeekBar) find(R.id.scrollBar)).getMax());
	}

	@Test
	public void aRotationInMiniModeIsLaidOutWhenTheWindowUnfolds() {
		s = StartMiniSketch.start();
		find(R.id.sizeBtn).performClick();
		// Rotates while folded. Child 1 of the mini title bar unfolds, and the sketch must then
		// have its scroll view and take a tap.
		title(3).performClick();
		RuntimeEnvironment.setQualifiers("+land");
		s.onConfigurationChanged(s.getResources().getConfiguration());
		((ViewGroup) s.getMiniTitleBar()).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(find(R.id.mainScrollView));
		touch(find(R.id.mainView), MotionEvent.ACTION_DOWN, 10, 10);
		touch(find(R.id.mainView), MotionEvent.ACTION_UP, 10, 10);
		assertFalse(miniSketch.mVertexMgr.isClear());
	}

	@Test
	public void minFoldsToTheMiniTitleBarAndMaxUnfolds() {
		s = StartMiniSketch.start();
		title(3).performClick();
		assertTrue(s.isMiniMode());
		assertEquals(View.GONE, s.getTitleBar().getVisibility());
		assertFalse(find(R.id.mainView).isShown());
		ViewGroup mini = (ViewGroup) s.getMiniTitleBar();
		assertEquals(View.VISIBLE, mini.getVisibility());
		mini.getChildAt(1).performClick();
		assertFalse(s.isMiniMode());
		assertTrue(find(R.id.mainView).isShown());
	}

	@Test
	public void closeEndsTheServiceAndSavesTheDrawing() {
		s = StartMiniSketch.start();
		stroke(20);
		// Child 4 must make the service stop itself. onDestroy is then called by hand, and only
		// after it does the PNG hold the black stroke.
		title(4).performClick();
		assertTrue(shadowOf(s).isStoppedBySelf());
		s.onDestroy();
		assertTrue(holds(BitmapFactory.decodeFile(png().getAbsolutePath()), 0xFF000000));
	}

	@Test
	public void aRestartBringsBackMiniModeFullSizeStrokesAndScroll() {
		s = StartMiniSketch.start();
		stroke(20);
		find(R.id.sizeBtn).performClick();
		title(3).performClick();
		// onLowMemory makes the service save its state, and the restart must bring back mini mode,
		// the strokes and, after unfolding, the full-size layout.
		s.onLowMemory();
		restart();
		assertTrue(s.isMiniMode());
		assertFalse(miniSketch.mVertexMgr.isClear());
		((ViewGroup) s.getMiniTitleBar()).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(find(R.id.mainScrollView));
		assertEquals(s.getResources().getDimensionPixelSize(R.dimen.full_port_sketview_height), find(R.id.mainView).getHeight());
	}

	@Test
	public void dpadDownFromATitleButtonFocusesTheFirstBottomControl() {
		keysLeaveTouchMode();
		s = StartMiniSketch.start();
		// D-pad down from the min button reaches configBtn in edit state. In view state, where
		// configBtn is gone, down from the save button reaches sizeBtn.
		key(title(3), KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(find(R.id.configBtn).isFocused());
		stroke(20);
		title(2).performClick();
		key(title(2), KeyEvent.KEYCODE_DPAD_DOWN);
		assertTrue(find(R.id.sizeBtn).isFocused());
	}
}
