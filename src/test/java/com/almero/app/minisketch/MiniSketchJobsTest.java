package com.almero.app.minisketch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.almero.app.minisketch.main.miniSketch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MiniSketchJobsTest {
	@org.junit.Before
	public void freshDrawing() {
		if (miniSketch.mVertexMgr != null)
			miniSketch.mVertexMgr.clearResource();
		if (miniSketch.mStateMgr != null)
			miniSketch.mStateMgr.setCurState(com.almero.app.minisketch.manager.StateMgr.StateType.EDIT);
	}

	private static View find(miniSketch s, int id) {
		return s.getAlwaysOnTopBG().getRootView().findViewById(id);
	}

	private static void touch(View v, int action, float x, float y) {
		long t = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	private static void stroke(View sketch) {
		touch(sketch, MotionEvent.ACTION_DOWN, 20, 20);
		for (int i = 1; i <= 10; i++)
			touch(sketch, MotionEvent.ACTION_MOVE, 20 + i * 10, 20 + i * 5);
		touch(sketch, MotionEvent.ACTION_UP, 120, 70);
	}

	@Test
	public void drawThenSaveWritesThePngAndSwitchesToView() throws Exception {
		miniSketch s = StartMiniSketch.start();
		find(s, R.id.configBtn).performClick();
		find(s, R.id.colorTbl_red).performClick();
		find(s, R.id.configCloseBtn).performClick();
		stroke(find(s, R.id.mainView));
		((android.view.ViewGroup) s.getTitleBar()).getChildAt(2).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		File png = new File(Environment.getExternalStorageDirectory(), "Vnote/AOT_Draw.png");
		Bitmap saved = BitmapFactory.decodeFile(png.getAbsolutePath());
		boolean red = false;
		for (int x = 0; x < saved.getWidth() && !red; x++)
			for (int y = 0; y < saved.getHeight() && !red; y++)
				red = saved.getPixel(x, y) == 0xFFFF0008;
		assertTrue(red);
		assertEquals(View.GONE, find(s, R.id.undoBtn).getVisibility());
	}

	@Test
	public void savingAnEmptyDrawingShowsNoDrawingAndStaysInEdit() {
		miniSketch s = StartMiniSketch.start();
		((android.view.ViewGroup) s.getTitleBar()).getChildAt(2).performClick();
		assertEquals(s.getString(R.string.no_drawing), ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, find(s, R.id.undoBtn).getVisibility());
	}

	@Test
	public void undoRemovesTheLastStroke() {
		miniSketch s = StartMiniSketch.start();
		stroke(find(s, R.id.mainView));
		assertFalse(miniSketch.mVertexMgr.isClear());
		find(s, R.id.undoBtn).performClick();
		assertTrue(miniSketch.mVertexMgr.isClear());
	}

	@Test
	public void openPopupBlocksSizeAndATouchClosesIt() {
		miniSketch s = StartMiniSketch.start();
		find(s, R.id.configBtn).performClick();
		assertEquals(View.VISIBLE, find(s, R.id.configPop_lay).getVisibility());
		assertFalse(find(s, R.id.sizeBtn).isClickable());
		touch(find(s, R.id.mainView), MotionEvent.ACTION_DOWN, 10, 10);
		assertEquals(View.GONE, find(s, R.id.configPop_lay).getVisibility());
	}
}
