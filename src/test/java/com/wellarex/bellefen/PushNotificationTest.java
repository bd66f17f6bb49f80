/*
 * Follows a push message from its broadcast to the posted notification and on to the screens it
 * opens, against the test server with Play Services shadowed. The receiver starts
 * GCMNotificationsIntentService, which posts notification 9002 whose content intent opens DealList
 * with the push's criteria. DealList then routes by criteria to a deal, a store, a city or the
 * country list. The tests run the service and the started activities by hand, in that order.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.bellefen.R;
import com.wellarex.gcm.GCMNotificationsIntentService;
import com.wellarex.maps.PlayServicesPresent;
import com.wellarex.maps.ServerTest;
import com.wellarex.model.CityItems;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** A push posts a notification that opens DealList, which follows its criteria. */
@Config(shadows = PlayServicesPresent.class, instrumentedPackages = "com.google.android.gms.common")
public class PushNotificationTest extends ServerTest {

	@Before
	public void freshDevice() {
		// Constructs AppConfig so its static storage exists before the tests write to it.
		new AppConfig(app());
	}

	/**
	 * Builds the broadcast a push delivers: the HTML-escaped message, vibrate on, sound off, and
	 * the criteria, city and country.
	 */
	static Intent push(String criteria, String criteriaId, String cityId) {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Pizza &amp; drinks tonight")
				.putExtra("vibrate", "1").putExtra("sound", "0").putExtra("criteria", criteria).putExtra("criteria_id", criteriaId)
				.putExtra("city_id", cityId).putExtra("country_code", "US");
	}

	/**
	 * Builds the DealList intent a notification opens, with deal_city_id set to the same city as
	 * city_id.
	 */
	static Intent opened(String criteria, String criteriaId, String cityId) {
		return new Intent(app(), DealList.class).putExtra("deal_city_id", cityId).putExtra("criteria", criteria)
				.putExtra("criteria_id", criteriaId).putExtra("city_id", cityId).putExtra("country_code", "US");
	}

	@Test
	public void aDealPushPostsANotificationThatOpensTheDeal() {
		app().sendBroadcast(push("deal", "1001", "38"));
		// Runs the broadcast receiver, which starts the intent service instead of posting the
		// notification itself.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(GCMNotificationsIntentService.class.getName(), started.getComponent().getClassName());

		// Runs the service once with the intent the receiver started, as start id 1.
		Robolectric.buildIntentService(GCMNotificationsIntentService.class, started).create().startCommand(0, 1);
		NotificationManager manager = app().getSystemService(NotificationManager.class);
		waitUntil(() -> shadowOf(manager).getNotification(9002) != null);
		Notification notification = shadowOf(manager).getNotification(9002);
		assertEquals("belleFen", shadowOf(notification).getContentTitle());
		// The escaped entity in the message is shown unescaped.
		assertEquals("Pizza & drinks tonight", shadowOf(notification).getContentText());
		// vibrate "1" adds DEFAULT_VIBRATE to the lights, and sound "0" adds no sound.
		assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, notification.defaults);

		// the notification opens DealList, which fetches the country's cities, restarts and opens the deal
		Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
		// The last saved intent is the one the notification opens; any before it form the back
		// stack.
		Intent open = stack[stack.length - 1];
		assertEquals(DealList.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(DealList.class, open).setup();
		// DealList fetches the country's cities and starts itself again before opening the deal,
		// so two screens follow in this order.
		next(DealList.class);
		SingleDealList deal = next(SingleDealList.class);
		assertEquals("1001", deal.getIntent().getStringExtra("singleDealId"));
		waitUntil(() -> deal.findViewById(R.id.deal_title) != null
				&& "$20 for $40 of Pizza and Drinks at Joe's Pizza".equals(((TextView) deal.findViewById(R.id.deal_title)).getText().toString()));
		assertEquals("San Francisco", CityItems.getCityName());

		// a push without the vibrate and sound flags still posts, with lights alone
		Intent quiet = push("deal", "1001", "38");
		quiet.removeExtra("vibrate");
		quiet.removeExtra("sound");
		// Cancels first so the wait below only sees what the quiet push posts under the same id.
		manager.cancelAll();
		Robolectric.buildIntentService(GCMNotificationsIntentService.class, quiet).create().startCommand(0, 2);
		waitUntil(() -> shadowOf(manager).getNotification(9002) != null);
		assertEquals(Notification.DEFAULT_LIGHTS, shadowOf(manager).getNotification(9002).defaults);
	}

	@Test
	public void storeAndCityPushesAndTheNotificationSplash() {
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, "us", null);
		// Stores three US cities up front, so the city push below can resolve 39 to Chicago.
		CityItems.checkCitiesStored("[{\"id\":\"37\",\"title\":\"New York\"},{\"id\":\"38\",\"title\":\"San Francisco\"},{\"id\":\"39\",\"title\":\"Chicago\"}]", true);

		// a store push opens the store's deals
		Robolectric.buildActivity(DealList.class, opened("store", "sunset-spa", "38")).setup();
		// A store criteria passes its criteria_id on as the store's permalink.
		assertEquals("sunset-spa", next(DealStoreList.class).getIntent().getStringExtra("permalink"));

		// a city push shows that city's deals
		DealList city = Robolectric.buildActivity(DealList.class, opened("city", "", "39")).setup().get();
		assertEquals("Chicago", CityItems.getCityName());
		assertTrue(!city.isFinishing());
		// A city push keeps DealList open on that city, with four tabs in its action bar.
		assertEquals(4, city.getSupportActionBar().getTabCount());

		// the notification splash hands its extras on to DealList after its delay
		NotificationSplashScreen splash = Robolectric.buildActivity(NotificationSplashScreen.class, opened("deal", "1012", "39")).setup().get();
		// Three seconds covers the notification splash's delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent started = shadowOf(app()).getNextStartedActivity();
		// Earlier steps in this test left other started activities in the queue; they are drained
		// until the DealList for deal 1012 comes up.
		while (!started.getComponent().getClassName().equals(DealList.class.getName()) || !"1012".equals(started.getStringExtra("criteria_id"))) {
			started = shadowOf(app()).getNextStartedActivity();
		}
		assertEquals("deal 39 39 US", started.getStringExtra("criteria") + " " + started.getStringExtra("city_id") + " "
				+ started.getStringExtra("deal_city_id") + " " + started.getStringExtra("country_code"));
		assertTrue(splash.isFinishing());

		// a city push for a country without cities opens the country list once
		Robolectric.buildActivity(DealList.class, opened("city", "", "70").putExtra("country_code", "FR")).setup();
		next(CountryLists.class);
	}
}
