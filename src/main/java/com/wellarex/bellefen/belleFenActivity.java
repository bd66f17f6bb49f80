package com.wellarex.bellefen;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.app.config.AppConfig;
import com.bellefen.R;

/**
 * Base of the app's screens: the latest screen's context, the action bar of the screen in front,
 * its AppConfig, and the options menu that every screen shares. Signed in, the menu offers the
 * vouchers and the profile; signed out, it offers sign in.
 */
public class belleFenActivity extends AppCompatActivity {

	public static Context context;
	public static ActionBar actionBar;
	AppConfig config;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		config = new AppConfig(this);
		actionBar = getSupportActionBar();
	}

	/* The screen in front owns actionBar, which DealListFragment titles */
	@Override
	protected void onResume() {
		super.onResume();
		actionBar = getSupportActionBar();
	}

	/* Signing in or out elsewhere changes this screen's menu */
	@Override
	protected void onRestart() {
		super.onRestart();
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tab_list, menu);
		boolean loggedIn = config.isLoggedIn();
		menu.findItem(R.id.action_signin).setVisible(!loggedIn);
		menu.findItem(R.id.action_voucher_list).setVisible(loggedIn);
		menu.findItem(R.id.action_my_profile).setVisible(loggedIn);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.change_city:
			CityActivity.show(this, AppConfig.getCountryName());
			return true;
		case R.id.action_signin:
			Login.show(this);
			return true;
		case R.id.action_voucher_list:
			VoucherList.show(this, "");
			return true;
		case R.id.action_my_profile:
			MyProfile.show(this);
			return true;
		case R.id.action_search_deal_manual:
			SearchActivity.show(this);
			return true;
		case R.id.action_notifications:
			Notifications.show(this);
			return true;
		case R.id.action_about:
			About.show(this);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
