package com.app.config;

import android.content.Context;
import android.os.AsyncTask;

import com.quaratia.ParseConfig;

/**
 * A background step behind a progress dialog. Callers override doInBackground and start a new
 * screen from it only while checkStartNew() allows.
 */
public class AsyncProc extends AsyncTask<String, Void, String[]> {

	Context context;
	String message;

	public AsyncProc(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		ParseConfig.startProgressDialog(context, message);
	}

	@Override
	protected String[] doInBackground(String... params) {
		return params;
	}

	@Override
	protected void onPostExecute(String[] result) {
		ParseConfig.stopProgressDialog();
	}

	/* False once the step was cancelled */
	public boolean checkStartNew() {
		return !isCancelled();
	}
}
