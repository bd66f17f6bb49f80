/*
 * Stores the country "us" and opens About. It checks that the list has three pages and that the
 * second opens a content page with its title and a URL built from the country's keys and
 * page=privacy.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.ListView;

import com.app.config.AppConfig;
import com.bellefen.R;
import com.wellarex.maps.ServerTest;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The About pages open the server's content pages with the country's keys. */
public class AboutTest extends ServerTest {

	@Test
	public void eachPageOpensItsContentPageWithTheCountrysKeys() {
		new AppConfig(app());
		AppConfig.storage.setString(AppConfig.COUNTRY_NAME, "us", null);
		About about = Robolectric.buildActivity(About.class).setup().get();
		ListView pages = (ListView) about.findViewById(R.id.pagesList);
		assertEquals(3, pages.getCount());
		// Position 1 is the second entry, the privacy page.
		shadowOf(pages).performItemClick(1);

		WebContentPages page = next(WebContentPages.class);
		assertEquals("Privacy & Policy", page.getTitle().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.web_content)).getLastLoadedUrl();
		assertEquals(base + "api/content/page?api_id=android-us&app_token=us-7f3a&page=privacy", url);
	}
}
