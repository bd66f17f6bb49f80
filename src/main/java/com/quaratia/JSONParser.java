package com.quaratia;

import android.content.Context;

import com.app.config.AppConfig;

import org.json.JSONObject;

public class JSONParser {

	/**
	 * True when the answer holds node. Otherwise the server's message is shown, if showAlert.
	 */
	public static boolean responseStatus(Context context, JSONObject json, String node, boolean showAlert) {
		if (json.has(node)) {
			return true;
		}
		if (showAlert) {
			new AppConfig(context).alertDialog(json.optString("message", "Something went wrong. Please try again."), "", "");
		}
		return false;
	}
}
