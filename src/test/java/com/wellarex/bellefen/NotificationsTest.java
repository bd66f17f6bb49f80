/*
 * Checks the notification city list. On opening, the screen registers a new push token and carries
 * the old token's subscriptions over to it on the server. It lists the country's cities under
 * letter sections, after a My Subscription section. Taps toggle a city's subscription, the search
 * box filters the list, and the side index of section letters scrolls it, while the server's city
 * ids for a token are read back through the API.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.custom.R;
import com.custom.adapters.AlphabetListAdapter;
import com.wellarex.model.CityItems;
import com.wellarex.model.UserDetails;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Notification subscriptions. */
public class NotificationsTest extends ScreenTest {

	@Before
	public void country() {
		// Every test starts on the US city list.
		new AppConfig(app());
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, "us", null);
		UserDetails.setData();
	}

	/* The city ids the server holds for the token */
	String subscriptions(String token) {
		// Rethrows any failure unchecked, so the helper also works inside the waitUntil lambdas
		// below.
		try {
			return api("subscription/fetch", "token=" + token).getJSONObject("response").getJSONArray("city_ids").toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/* The rows the list shows: sections in brackets */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		// Section rows print as "[text]" and item rows as their plain text, in adapter order.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			rows.add(row instanceof AlphabetListAdapter.Section ? "[" + ((AlphabetListAdapter.Section) row).text + "]" : ((AlphabetListAdapter.Item) row).text);
		}
		return rows;
	}

	static String index(Notifications screen) {
		LinearLayout side = (LinearLayout) screen.findViewById(R.id.sideIndex);
		StringBuilder letters = new StringBuilder();
		// Joins the side index labels with single spaces, for example "My C N S".
		for (int i = 0; i < side.getChildCount(); i++) {
			letters.append(((TextView) side.getChildAt(i)).getText()).append(' ');
		}
		return letters.toString().trim();
	}

	@Test
	public void aChangedTokenKeepsItsCitiesAndTapsSubscribeAndUnsubscribe() throws Exception {
		api("subscription/update", "token=old-token&city_ids[]=38");
		AppConfig.storage.setString(AppConfig.GCMRegistrationIdKey(), "old-token", null);

		Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.notification_city_list);
		waitUntil(() -> list.getAdapter() != null);
		// The screen replaces the stored token with a new one and moves the old token's cities to
		// it.
		String token = AppConfig.storage.getString(AppConfig.GCMRegistrationIdKey(), "");
		assertNotEquals("old-token", token);
		assertEquals("[[My Subscription], San Francisco, [C], Chicago, [N], New York, [S], San Francisco]", rows(list).toString());
		assertEquals("My C N S", index(screen));
		assertEquals("[\"38\"]", subscriptions(token));

		// a tap on Chicago subscribes it, a tap on the subscribed San Francisco unsubscribes it
		shadowOf(list).performItemClick(3);
		waitUntil(() -> subscriptions(token).equals("[\"38\",\"39\"]"));
		assertEquals("[[My Subscription], Chicago, San Francisco, [C], Chicago, [N], New York, [S], San Francisco]", rows(list).toString());
		shadowOf(list).performItemClick(2);
		waitUntil(() -> subscriptions(token).equals("[\"39\"]"));
		assertEquals("[[My Subscription], Chicago, [C], Chicago, [N], New York, [S], San Francisco]", rows(list).toString());

		// the search box lists the names that start with its text
		((EditText) screen.findViewById(R.id.search_alphabets)).setText("new");
		// Filtering also drops the My Subscription section and sections left empty, leaving N
		// alone in the index.
		assertEquals("[[N], New York]", rows(list).toString());
		assertEquals("N", index(screen));

		// a stored token that the server doesn't know is replaced too, and the side index label of a
		// city spelled in lower case scrolls the list to it
		AppConfig.storage.setString(AppConfig.GCMRegistrationIdKey(), "unknown-token", null);
		AppConfig.storage.setString(CityItems.cityPrefName(), "[{\"id\":\"37\",\"title\":\"New York\"},{\"id\":\"38\",\"title\":\"oakland\"}]", null);
		// With no subscriptions for the new token the list starts at [N]: [N] 0, New York 1, [O]
		// 2, oakland 3; the lower-case name is still indexed under O.
		Notifications again = Robolectric.buildActivity(Notifications.class).setup().get();
		ListView againList = (ListView) again.findViewById(R.id.notification_city_list);
		waitUntil(() -> againList.getAdapter() != null);
		assertEquals("N O", index(again));
		LinearLayout side = (LinearLayout) again.findViewById(R.id.sideIndex);
		// A touch just below the top of the second label, O, selects position 2, the O section.
		side.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, side.getChildAt(1).getTop() + 1, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, againList.getSelectedItemPosition());
	}
}
