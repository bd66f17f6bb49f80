/*
 * Loads two images with a 200 by 200 limit and checks their sizes, then loads one again with the
 * server stopped.
 */
package com.lantemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.wellarex.maps.ServerTest;

import org.junit.Test;

/** The image cache: images fetched from the stand-in server once, cached and resized. */
public class ImageLoaderTest extends ServerTest {

	static String size(Drawable image) {
		return ((BitmapDrawable) image).getBitmap().getWidth() + "x" + ((BitmapDrawable) image).getBitmap().getHeight();
	}

	@Test
	public void anImageIsFetchedOnceCachedAndResizedWhenLargerThanBothLimits() {
		ImageView square = new ImageView(app()), banner = new ImageView(app());
		ImageLoader.get().setCache(app()).resize(200, 200).DisplayImage(base + "images/blue.png", square);
		ImageLoader.get().setCache(app()).resize(200, 200).DisplayImage(base + "images/banner.png", banner);
		waitUntil(() -> square.getDrawable() != null && banner.getDrawable() != null);
		assertEquals("200x200", size(square.getDrawable()));
		// The banner is wider than 200 but only 90 high, so it is not larger than both limits and
		// keeps its size.
		assertEquals("790x90", size(banner.getDrawable()));

		// with the server stopped, the image still shows, from the cache
		server.destroy();
		ImageView again = new ImageView(app());
		ImageLoader.get().setCache(app()).DisplayImage(base + "images/blue.png", again);
		// No wait comes before this check, so a cached image is set at once, and it is the very
		// same Drawable object.
		assertSame(square.getDrawable(), again.getDrawable());
	}
}
