/*
 * On any broadcast it receives, starts the app's miniSketch service by its explicit component
 * name, ignoring the intent's contents.
 */
package com.almero.app.minisketch.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class StartMiniSketchReceiver extends BroadcastReceiver {
	private static final String MINISKETCH_ID ="com.almero.app.minisketch/.main.miniSketch";

	@Override
	public void onReceive(Context context, Intent intent) {
		context.startService(new Intent().setComponent(ComponentName.unflattenFromString(MINISKETCH_ID)));
	}
}
