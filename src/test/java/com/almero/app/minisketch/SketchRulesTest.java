/*
 * Tests of the sketch's inner rules below the buttons: VertexMgr undo across long strokes, where a
 * touch lands on each bitmap, multi-touch rejection, the scroll view's scrolling and invalid-touch
 * flags, and ScrollMgr's conversion between scroll ranges. @Before starts a service through
 * StartMiniSketch and @After destroys it. Several tests feed vertices straight into the static
 * miniSketch.mVertexMgr instead of touching views.
 */
package com.almero.app.minisketch;

import static com.almero.app.minisketch.MiniSketchJobsTest.holds;
import static com.almero.app.minisketch.MiniSketchJobsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.minisketch.main.miniSketch;
import com.almero.app.minisketch.manager.ScrollMgr;
import com.almero.app.minisketch.manager.StateMgr;
import com.almero.app.minisketch.manager.VertexMgr;
import com.almero.app.minisketch.view.miniSketchScrollView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SketchRulesTest {
	/**
	 * Exact ARGB values expected in the bitmaps; RED and BLUE match the ones MiniSketchJobsTest
	 * checks.
	 */
	private static final int BLACK = 0xFF000000;
	private static final int RED = 0xFFFF0008;
	private static final int BLUE = 0xFF005ED2;
	private static final int GREEN = 0xFF00A000;
	private miniSketch s;

	@Before
	public void start() {
		s = StartMiniSketch.start();
	}

	@After
	public void closeService() {
		s.onDestroy();
	}

	private View find(int id) {
		return s.getAlwaysOnTopBG().getRootView().findViewById(id);
	}

	/**
	 * Pointer ids 0 and 1 at (20, 40) and (60, 40), with pointer count 2 and x and y precision 1.
	 */
	private static MotionEvent twoFingers(int action) {
		MotionEvent.PointerProperties[] p = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		MotionEvent.PointerCoords[] c = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		for (int i = 0; i < 2; i++) {
			p[i].id = i;
			c[i].x = 20 + i * 40;
			c[i].y = 40;
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 2, p, c, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static MotionEvent oneFinger(int action, float y) {
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, 20, y, 0);
	}

	/**
	 * Builds count vertices starting at x = 10, 180 / count apart, at width 10: one DOWN, then
	 * count - 2 MOVEs, then one UP. For example, 1200 vertices reach x of about 189.85. With count
	 * 1 only a DOWN is sent.
	 */
	private static void line(VertexMgr v, int count, float y, int color) {
		for (int i = 0; i < count; i++) {
			int action = i == 0 ? VertexMgr.VertexActType.VERTEX_ACT_DOWN
					: i == count - 1 ? VertexMgr.VertexActType.VERTEX_ACT_UP : VertexMgr.VertexActType.VERTEX_ACT_MOVE;
			v.addVertex(10 + 180f * i / count, y, color, 10, 0, action, false, VertexMgr.VertexObjType.VERTEX_OBJ_AOT);
		}
	}

	@Test
	public void undoPastTheThousandVertexSnapshotsKeepsTheEarlierStroke() {
		VertexMgr v = miniSketch.mVertexMgr;
		// 1200 red vertices, then 900 blue. One undo must remove only blue, from each surface type
		// from 1 below VERTEX_OBJ_TYPE_MAX and from the original bitmap. A second undo must empty
		// the sketch.
		line(v, 1200, 30, RED);
		line(v, 900, 200, BLUE);
		assertTrue(holds(v.getBitmap(VertexMgr.VertexObjType.VERTEX_OBJ_AOT), BLUE));
		v.actionUndo();
		for (int type = 1; type < VertexMgr.VertexObjType.VERTEX_OBJ_TYPE_MAX; type++) {
			assertTrue(holds(v.getBitmap(type), RED));
			assertFalse(holds(v.getBitmap(type), BLUE));
		}
		assertFalse(holds(v.getOriBitmap(), BLUE));
		v.actionUndo();
		assertTrue(v.isClear());
		assertFalse(holds(v.getBitmap(VertexMgr.VertexObjType.VERTEX_OBJ_AOT), RED));
	}

	@Test
	public void undoRightAfterASnapshotStartsWaitsForIt() {
		VertexMgr v = miniSketch.mVertexMgr;
		final Throwable[] crash = { null };
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions that escape on any other thread through the default handler, which
		// finally restores. The test expects none after undo and clearResource run right after
		// 2000 vertices.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
		try {
			line(v, 1000, 30, RED);
			line(v, 1000, 200, BLUE);
			v.actionUndo();
			v.clearResource();
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals(null, crash[0]);
	}

	@Test
	public void anUndoToASnapshotsLastVertexDropsTheNewerSnapshot() {
		VertexMgr v = miniSketch.mVertexMgr;
		line(v, 1000, 30, RED);
		line(v, 1000, 200, BLUE);
		v.actionUndo();
		// Undo drops blue; black and green are then added, and the next undo must remove green
		// while black stays and blue stays gone.
		line(v, 1000, 100, BLACK);
		line(v, 500, 60, GREEN);
		v.actionUndo();
		Bitmap aot = v.getBitmap(VertexMgr.VertexObjType.VERTEX_OBJ_AOT);
		assertTrue(holds(aot, BLACK));
		assertFalse(holds(aot, GREEN));
		assertFalse(holds(aot, BLUE));
	}

	@Test
	public void aTapOnTheSketchLandsAtTheScaledPlaceOnEverySurface() {
		View sketch = find(R.id.mainView);
		// The tap must land at exactly (105, 175) on the AOT bitmap and at the proportional point
		// elsewhere: on a bitmap twice as wide, x becomes 210.
		touch(sketch, MotionEvent.ACTION_DOWN, 105, 175);
		touch(sketch, MotionEvent.ACTION_UP, 105, 175);
		VertexMgr v = miniSketch.mVertexMgr;
		Bitmap aot = v.getBitmap(VertexMgr.VertexObjType.VERTEX_OBJ_AOT);
		assertEquals(BLACK, aot.getPixel(105, 175));
		Bitmap[] others = { v.getOriBitmap(), v.getBitmap(VertexMgr.VertexObjType.VERTEX_OBJ_FULL_AOT_PORT),
				v.getBitmap(VertexMgr.VertexObjType.VERTEX_OBJ_FULL_AOT_LAND) };
		for (Bitmap b : others) {
			int x = 105 * b.getWidth() / aot.getWidth();
			int y = 175 * b.getHeight() / aot.getHeight();
			assertEquals(BLACK, b.getPixel(x, y));
			// The point at half those coordinates must stay 0, fully transparent, so the stroke
			// does not spill.
			assertEquals(0, b.getPixel(x / 2, y / 2));
		}
	}

	@Test
	public void aSecondFingerMakesTheGestureDrawNothingAndButtonsWaitForTheStrokeToEnd() {
		View sketch = find(R.id.mainView);
		touch(sketch, MotionEvent.ACTION_DOWN, 20, 20);
		assertFalse(find(R.id.undoBtn).isClickable());
		assertFalse(s.getActionBtn().isClickable());
		// The action code with index 1 shifted by ACTION_POINTER_INDEX_SHIFT marks a second finger
		// going down. Undo and action stay unclickable until UP, and the gesture must leave no
		// black.
		sketch.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)));
		sketch.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE));
		touch(sketch, MotionEvent.ACTION_MOVE, 80, 90);
		touch(sketch, MotionEvent.ACTION_UP, 90, 100);
		assertTrue(find(R.id.undoBtn).isClickable());
		assertFalse(holds(miniSketch.mVertexMgr.getBitmap(VertexMgr.VertexObjType.VERTEX_OBJ_AOT), BLACK));
	}

	@Test
	public void scrollViewScrollsWithTwoFingersInEditAndOneInView() {
		miniSketchScrollView scroll = (miniSketchScrollView) find(R.id.mainScrollView);
		// In edit state one finger does not scroll, two fingers do, and UP ends scrolling. In view
		// state a single finger's DOWN already scrolls.
		scroll.onTouchEvent(oneFinger(MotionEvent.ACTION_DOWN, 40));
		scroll.onTouchEvent(oneFinger(MotionEvent.ACTION_MOVE, 80));
		assertFalse(scroll.isScrolling());
		scroll.onTouchEvent(twoFingers(MotionEvent.ACTION_MOVE));
		assertTrue(scroll.isScrolling());
		scroll.onTouchEvent(oneFinger(MotionEvent.ACTION_UP, 80));
		assertFalse(scroll.isScrolling());

		miniSketch.mStateMgr.setCurState(StateMgr.StateType.VIEW);
		scroll.onTouchEvent(oneFinger(MotionEvent.ACTION_DOWN, 40));
		assertTrue(scroll.isScrolling());
		scroll.onTouchEvent(oneFinger(MotionEvent.ACTION_UP, 80));
		assertFalse(scroll.isScrolling());
	}

	@Test
	public void aTouchOutsideTheScrollViewIsInvalidUntilTheNextDownInside() {
		miniSketchScrollView scroll = (miniSketchScrollView) find(R.id.mainScrollView);
		// A MOVE 20 px below the view's bottom marks the touch invalid, and the next DOWN inside
		// clears the mark.
		scroll.dispatchTouchEvent(oneFinger(MotionEvent.ACTION_MOVE, scroll.getHeight() + 20));
		assertTrue(scroll.isInvalidTouch());
		scroll.dispatchTouchEvent(oneFinger(MotionEvent.ACTION_DOWN, 40));
		assertFalse(scroll.isInvalidTouch());
	}

	@Test
	public void scrollValuesConvertBetweenNormalAndFullLandscape() {
		ScrollMgr m = miniSketch.mScrollMgr;
		int normal = m.getDefaultAmountScroll();
		int land = m.getFullLandAmountScroll();
		assertTrue(normal > 0 && land > normal);
		m.setDefaultCurScrollValue(normal / 2);
		// The default value scales by land / normal. For example, normal 300 and land 600 turn 150
		// into 300, and the full land value maps back to normal.
		assertEquals((int) ((normal / 2) * ((float) land / normal)), m.getFullLandCurScrollValue());
		m.setFullLandCurScrollValue(land);
		assertEquals(normal, m.getDefaultCurScrollValue());
	}
}
