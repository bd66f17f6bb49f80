package com.callevex.gtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bellefen.R;
import com.google.android.gms.tagmanager.ContainerHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The served Tag Manager loads the default container in res/raw (a JSON object of values),
 * calls back with it, refreshes and pushes to the data layer. The library also asks Google's server
 * for a newer container; the tests send that request to a closed local port, and the default stays.
 */
@RunWith(RobolectricTestRunner.class)
public class TagManagersTest {

	@Test
	public void theDefaultContainerLoadsCallsBackRefreshesAndPushes() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		final ContainerHolder[] loaded = new ContainerHolder[1];
		TagManagers.Result result = new TagManagers.Result(app, "GTM-BELLEF", R.raw.gtm_default);
		result.setResultCallBack(holder -> loaded[0] = holder);
		for (long end = System.currentTimeMillis() + 10000; loaded[0] == null && System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("blue", loaded[0].getContainer().getString("banner_color"));
		assertEquals("Deals near you", loaded[0].getContainer().getString("deal_list_title"));
		assertSame(loaded[0], TagManagers.ContainerHolderSingleton.getContainerHolder());

		TagManagers.refresh(app);
		assertEquals("custom_tag", TagManagers.getDataLayer(app).get("event"));
	}
}
