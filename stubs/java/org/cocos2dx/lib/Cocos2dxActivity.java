package org.cocos2dx.lib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;

/**
 * Stand-in for the cocos2d-x engine's activity (the engine itself is C++ and is not rebuilt).
 * Its content is a plain view standing for the GL surface, and runOnGLThread runs each runnable,
 * in order, on one "GL" thread, as the engine's renderer thread does.
 */
public class Cocos2dxActivity extends Activity {

	private static HandlerThread sGLThread;
	private static Handler sGLHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxHelper.init(this);
		View surface = new View(this);
		surface.setBackgroundColor(Color.rgb(40, 20, 70));
		setContentView(surface);
	}

	public void runOnGLThread(Runnable runnable) {
		synchronized (Cocos2dxActivity.class) {
			if (sGLThread == null) {
				sGLThread = new HandlerThread("GLThread");
				sGLThread.start();
				sGLHandler = new Handler(sGLThread.getLooper());
			}
		}
		sGLHandler.post(runnable);
	}
}
