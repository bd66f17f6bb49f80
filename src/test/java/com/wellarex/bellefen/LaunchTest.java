/*
 * Runs the launch flow against the test server. SplashScreen waits out its delay, then opens the
 * located city's deals, the country list when there is no location, or a retry dialog when there
 * is no network. Country and city choices are kept in AppConfig and CityItems, which the tests
 * read back. The static splash flag is reset before each test because it outlives the activities.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;

import com.app.config.AppConfig;
import com.bellefen.R;
import com.wellarex.maps.ServerTest;
import com.wellarex.model.CityItems;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Launch and locate, pick a country, pick a city. */
public class LaunchTest extends ServerTest {

	@Before
	public void freshStart() {
		// Cleared so no test inherits a country change made by the one before it.
		SplashScreen.isSplashCountryChanged = false;
	}

	/**
	 * Builds the splash and advances the main looper six seconds, past its start delay, so
	 * whatever it starts is already queued when the caller checks.
	 */
	static SplashScreen splash() {
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		return splash;
	}

	@Test
	public void locatedDeviceOpensItsCitysDealsAndAddsTheShortcutOnce() {
		// Coordinates in San Francisco, which resolve to the US and deal city 38.
		locate(37.7793, -122.4193);
		SplashScreen splash = splash();
		next(DealList.class);
		assertTrue(splash.isFinishing());
		assertEquals("us", AppConfig.getCountryName());
		assertEquals("San Francisco", CityItems.getCityName());
		assertEquals(38, (int) CityItems.getDealCityId());
		// The launcher shortcut broadcast is counted by its action; the second launch below must
		// leave the count at one.
		assertEquals(1, shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());

		// the next launch goes straight to the stored city, without locating again
		SplashScreen again = splash();
		// shadowOf(again) reads what this second splash itself started.
		Intent started = shadowOf(again).getNextStartedActivity();
		assertEquals(DealList.class.getName(), started.getComponent().getClassName());
		assertEquals("38", started.getStringExtra("deal_city_id"));
		assertEquals(1, shadowOf(app()).getBroadcastIntents().stream()
				.filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count());
	}

	@Test
	public void noLocationOpensCountriesAndAPickLeadsToThatCountrysCities() {
		splash();
		CountryLists countries = next(CountryLists.class);
		ListView list = (ListView) countries.findViewById(R.id.country_lists);
		// Three countries are listed; position 1 is Canada, stored as "ca".
		assertEquals(3, list.getCount());
		shadowOf(list).performItemClick(1);
		assertEquals("ca", AppConfig.getCountryName());

		// the splash restarts for the country and leads to its city list
		Robolectric.buildActivity(SplashScreen.class, shadowOf(app()).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		CityActivity cities = next(CityActivity.class);
		// The city list loads asynchronously: two cities with Toronto first, and the country row
		// above naming the country.
		waitUntil(() -> ((ListView) cities.findViewById(R.id.city_name_list)).getCount() == 2);
		ListView cityList = (ListView) cities.findViewById(R.id.city_name_list);
		assertEquals("Toronto", cityList.getItemAtPosition(0));
		assertEquals("Canada", ((com.wellarex.model.ImageTextItems) ((ListView) cities.findViewById(R.id.current_country_name)).getItemAtPosition(0)).getText());

		// a city opens its deals and is stored
		shadowOf(cityList).performItemClick(1);
		Intent started = shadowOf(app()).getNextStartedActivity();
		assertEquals(DealList.class.getName(), started.getComponent().getClassName());
		assertEquals("51", started.getStringExtra("deal_city_id"));
		assertEquals("Vancouver", CityItems.getCityName());
		assertTrue(cities.isFinishing());
	}

	@Test
	public void withoutACityBackTwiceExitsAndTheCountryRowOpensCountries() {
		// Constructs AppConfig before its static storage is written.
		new AppConfig(app());
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, "uk", null);
		// a list stored over a day ago has expired and is fetched again
		AppConfig.storage.setString(CityItems.cityPrefName(), "[{\"id\":\"60\",\"title\":\"London\"}]", System.currentTimeMillis() - 3600000);
		// The stored list holds London alone, so the two rows counted below show the list was
		// fetched again.
		CityActivity cities = Robolectric.buildActivity(CityActivity.class).setup().get();
		waitUntil(() -> ((ListView) cities.findViewById(R.id.city_name_list)).getCount() == 2);
		// The first back press leaves the screen open; only the second one finishes it.
		cities.onBackPressed();
		assertTrue(!cities.isFinishing());
		cities.onBackPressed();
		assertTrue(cities.isFinishing());

		// The country row at position 0 leads back to the country list.
		shadowOf((ListView) cities.findViewById(R.id.current_country_name)).performItemClick(0);
		assertEquals(CountryLists.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void leavingTheSplashDuringItsDelayOpensNothing() {
		// Back is pressed and the splash destroyed before its delay ends; idling past the delay
		// afterwards must start nothing.
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheSplashAsksToRetryOrCancel() {
		// With no active network the splash shows the check-internet dialog instead of starting
		// its delay.
		shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(new AppConfig(app()).check_internet, shadowOf(dialog).getMessage().toString());
		// Retry starts a fresh SplashScreen.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SplashScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		SplashScreen second = Robolectric.buildActivity(SplashScreen.class).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(second.isFinishing());
		assertTrue(splash.isFinishing());
	}
}
