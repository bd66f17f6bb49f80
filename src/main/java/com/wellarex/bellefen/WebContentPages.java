/*
 * Shows one server page: show passes a title and a URL in the intent, onCreate sets the title and
 * loads the URL into the WebView, and onStart reports the title to analytics.
 */
package com.wellarex.bellefen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebView;

import com.app.config.AppConfig;
import com.bellefen.R;

/**
 * A content page of the app's server (content/page) in a WebView, under its title.
 */
public class WebContentPages extends belleFenActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_content_pages);
		setTitle(getIntent().getStringExtra("title"));
		((WebView) findViewById(R.id.web_content)).loadUrl(getIntent().getStringExtra("url"));
	}

	public static void show(Context context, String title, String url) {
		Intent intent = new Intent(context, WebContentPages.class);
		intent.putExtra("title", title);
		intent.putExtra("url", url);
		context.startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.no_menu, menu);
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The title is set in onCreate, which runs first, so this reports, for example, "Privacy &
		// Policy - Content Page".
		AppConfig.AnalyticsScreen(this, getTitle() + " - Content Page");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppConfig.AnalyticsStop(this);
	}
}
