package com.dalsavia.games.host;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dalsavia.games.jellies.Jellies;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the game under Robolectric: the server stand-in up, settings pointed at it, permissions
 * granted, Jellies launched and resumed. Prints what the game's C++ half received and what the
 * screen shows, and saves the screen to target/game-screen.png.
 * Run: mvn -q test -Dtest=GameStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameStart {

	@Test
	public void start() throws Exception {
		GameServer server = GameHost.prepare();
		Jellies jellies = GameHost.launch().get();
		// The prices come once the store has answered; a cold first run on a slow machine takes long.
		long end = System.currentTimeMillis() + 120000;
		while (GameNatives.await("passMoneyValuesForSkus", 100) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		GameNatives.await("FilesReadyCallback", 5000);
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("The game's C++ half received:");
		for (String call : GameNatives.calls()) {
			System.out.println("  " + (call.length() > 160 ? call.substring(0, 160) + "..." : call));
		}
		View screen = jellies.getWindow().getDecorView();
		System.out.println("The screen shows:");
		print(screen, "  ");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		OutputStream out = new FileOutputStream("target/game-screen.png");
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screen saved to target/game-screen.png");
		server.stop();
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight()
				+ (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
