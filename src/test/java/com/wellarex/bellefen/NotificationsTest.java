package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.config.AppConfig;
import com.custom.R;
import com.custom.adapters.AlphabetListAdapter;
import com.wellarex.maps.ServerTest;
import com.wellarex.model.UserDetails;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 13: notification subscriptions. */
public class NotificationsTest extends ServerTest {

	@Before
	public void country() {
		AppConfig.storage = null;
		new AppConfig(app());
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, "us", null);
		UserDetails.setData();
	}

	/* The stand-in server's answer to an API call, its parameters sent as a form */
	String call(String path, String form) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(base + "api/" + path).openConnection();
			connection.setDoOutput(true);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.getBytes("UTF-8"));
			}
			try (InputStream in = connection.getInputStream()) {
				return new String(in.readAllBytes(), "UTF-8");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	String subscriptions(String token) {
		return call("subscription/fetch", "token=" + token);
	}

	/* The rows the list shows: sections in brackets */
	static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object row = list.getAdapter().getItem(i);
			rows.add(row instanceof AlphabetListAdapter.Section ? "[" + ((AlphabetListAdapter.Section) row).text + "]" : ((AlphabetListAdapter.Item) row).text);
		}
		return rows;
	}

	static String index(Notifications screen) {
		LinearLayout side = (LinearLayout) screen.findViewById(R.id.sideIndex);
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < side.getChildCount(); i++) {
			letters.append(((TextView) side.getChildAt(i)).getText()).append(' ');
		}
		return letters.toString().trim();
	}

	@Test
	public void aChangedTokenKeepsItsCitiesAndTapsSubscribeAndUnsubscribe() {
		call("subscription/update", "token=old-token&city_ids[]=38");
		AppConfig.storage.setString(AppConfig.GCMRegistredContext(), "old-token", null);

		Notifications screen = Robolectric.buildActivity(Notifications.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.notification_city_list);
		waitUntil(() -> list.getAdapter() != null);
		String token = AppConfig.storage.getString(AppConfig.GCMRegistredContext(), "");
		assertNotEquals("old-token", token);
		assertEquals("[[My Subscription], San Francisco, [C], Chicago, [N], New York, [S], San Francisco]", rows(list).toString());
		assertEquals("My C N S", index(screen));
		assertEquals("{\"response\": {\"city_ids\": [\"38\"]}}", subscriptions(token));

		// a tap on Chicago subscribes it, a tap on the subscribed San Francisco unsubscribes it
		shadowOf(list).performItemClick(3);
		waitUntil(() -> subscriptions(token).contains("[\"38\", \"39\"]"));
		assertEquals("[[My Subscription], Chicago, San Francisco, [C], Chicago, [N], New York, [S], San Francisco]", rows(list).toString());
		shadowOf(list).performItemClick(2);
		waitUntil(() -> subscriptions(token).contains("[\"39\"]"));
		assertEquals("[[My Subscription], Chicago, [C], Chicago, [N], New York, [S], San Francisco]", rows(list).toString());

		// the search box lists the names that start with its text
		((EditText) screen.findViewById(R.id.search_alphabets)).setText("new");
		assertEquals("[[N], New York]", rows(list).toString());
		assertEquals("N", index(screen));
	}
}
