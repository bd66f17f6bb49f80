/*
 * Static settings read by ImageCache: a flag that gates debug logging and a placeholder image
 * resource.
 */
package com.lantemex;

import android.util.Log;

public class ImageConfig {
	static boolean isInDevelopment = false;
	
	public static void log(String TAG, String msg) {
		if (isInDevelopment)
			Log.d(TAG, msg);
	}
	
	// Not used
	static String fileCacheFolderName = "CustomImages";
	public static void setCacheFolderName(String strCacheFolderName) { fileCacheFolderName = strCacheFolderName; }
	
	/**
	 * Zero means no placeholder is shown before a download starts.
	 */
	static int defaultImageResource = 0;
	public static void setDefaultImage(int defaultImage) { defaultImageResource = defaultImage; }
}
