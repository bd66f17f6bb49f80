/*
 * Drives the real launch path under Robolectric: a last known location is planted, the splash
 * activity's delayed work is released by moving the paused main looper's clock, and the DealList
 * intent it fires is built by hand through next(). Once the deal grid has rows, the decor view is
 * walked depth-first for its visible text and then drawn into a bitmap.
 */
package com.wellarex.bellefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.bellefen.R;
import com.wellarex.maps.ServerTest;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): launches SplashScreen on a device near San Francisco against the stand-in
 * server, advances past the splash and the requests, prints the screen reached with its visible
 * text, and saves a picture of it to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends ServerTest {

	@Test
	public void start() throws Exception {
		locate(37.7793, -122.4193);
		Robolectric.buildActivity(SplashScreen.class).setup();
		// Advances the main looper's clock six seconds, running whatever the splash posted for
		// that span without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		final Activity screen = next(DealList.class);
		waitUntil(() -> ((GridView) screen.findViewById(R.id.deal_list_view)).getChildCount() > 0);

		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		print(root);
		// The bitmap takes the decor view's laid-out size, so with w360dp-h640dp-xhdpi (2 pixels
		// per dp) it is at most 720 by 1280 pixels.
		Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// The target folder must already exist, or the stream throws FileNotFoundException.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	static void print(View view) {
		// A view with no on-screen rectangle is dropped together with its whole subtree, so only
		// text the user could see is printed.
		if (!view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Line breaks are flattened so that each text prints on one line; for example "a\nb"
			// prints as "  a / b".
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", " / "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
