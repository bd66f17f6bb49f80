package com.custom;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Intents to other apps: IntentView.Call(phone).Send(context) and the like.
 */
public class IntentView {

	Intent intent;

	IntentView(String action, String uri) {
		intent = new Intent(action, Uri.parse(uri));
	}

	/* A map search around a point, e.g. geo:37.77,-122.41?q=1 Market St */
	public static IntentView MapSearch(String latitude, String longitude, String query) {
		return new IntentView(Intent.ACTION_VIEW, "geo:" + latitude + "," + longitude + "?q=" + Uri.encode(query));
	}

	public static IntentView Call(String phone) {
		return new IntentView(Intent.ACTION_DIAL, "tel:" + phone.trim());
	}

	public static IntentView Website(String url) {
		return new IntentView(Intent.ACTION_VIEW, url);
	}

	public void Send(Context context) {
		context.startActivity(intent);
	}
}
