package com.quaratia;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one progress dialog shown while a request runs.
 */
public class ParseConfig {

	static ProgressDialog progressDialog;

	/* An empty message shows no dialog */
	public static void startProgressDialog(Context context, String message) {
		if (!message.equals("")) {
			stopProgressDialog();
			progressDialog = ProgressDialog.show(context, "", message, true, false);
		}
	}

	public static void stopProgressDialog() {
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
				// the screen that showed it is gone
			}
			progressDialog = null;
		}
	}
}
