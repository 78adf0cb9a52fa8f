/*
 * The start: does the phone's part under Robolectric. Storage is mounted, an explicit broadcast
 * goes to StartMiniSketchReceiver, the service it asks for is created and started, and what the
 * window shows is written to a PNG whose path is printed.
 * Run: mvn -q test -Dtest=StartMiniSketch
 */
package com.almero.app.minisketch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.almero.app.minisketch.main.miniSketch;
import com.almero.app.minisketch.receiver.StartMiniSketchReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StartMiniSketch {
	public static miniSketch start() {
		Application app = RuntimeEnvironment.getApplication();
		// A phone has its native buffer classes ready before any app starts. Robolectric looks them
		// up on first use, which aborts when the sketch's backup threads get there first together.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.sendBroadcast(new Intent().setComponent(new ComponentName(app, StartMiniSketchReceiver.class)));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		miniSketch service = Robolectric.buildService(miniSketch.class, started).create().startCommand(0, 1).get();
		shadowOf(Looper.getMainLooper()).idle();
		return service;
	}

	public static File screenshot(miniSketch service, String name) throws Exception {
		View root = service.getAlwaysOnTopBG().getRootView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File("target", name);
		try (FileOutputStream fos = new FileOutputStream(out)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, fos);
		}
		return out;
	}

	@Test
	public void run() throws Exception {
		miniSketch service = start();
		System.out.println("miniSketch window: " + screenshot(service, "minisketch-window.png").getAbsolutePath());
	}
}
