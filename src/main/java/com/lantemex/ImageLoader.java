package com.lantemex;

import android.content.Context;
import android.widget.ImageView;

/**
 * Chained front of ImageCache:
 * ImageLoader.get().setCache(context).resize(450, 450).DisplayImage(url, imageView);
 */
public class ImageLoader {

	private static final ImageLoader sInstance = new ImageLoader();
	ImageCache cache;
	int width = 0, height = 0;

	public static ImageLoader get() {
		return sInstance;
	}

	/* The shared cache */
	public ImageLoader setCache(Context context) {
		cache = ImageCache.get(false);
		return this;
	}

	/* Larger images are scaled to width x height */
	public ImageLoader resize(int width, int height) {
		this.width = width;
		this.height = height;
		return this;
	}

	public void DisplayImage(String url, ImageView imageView) {
		cache.fetchDrawableOnThread(url, imageView, width, height);
	}
}
