/*
 * Drives the browsing screens in the city set up before each test, reading what they show through
 * their fragments and action bars. deals waits until a page's grid lists the expected count and
 * returns the titles, and tabs reads the action bar's tab texts. pull and field reach private
 * listeners by reflection, so a test can act as a gesture or a tap would.
 */
package com.wellarex.bellefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.TextView;

import com.bellefen.R;
import com.wellarex.model.CityItems;
import com.wellarex.model.DealItems;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** Browse the deal list, search, category deals, store deals. */
public class BrowseTest extends ScreenTest {

	@Before
	public void city() {
		inSanFrancisco();
	}

	static View page(FragmentActivity screen, int position) {
		// The tag "android:switcher:<pager id>:<position>" is the one FragmentPagerAdapter gives
		// its pages, so a page is found only once the pager has made it.
		return screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView();
	}

	static GridView grid(FragmentActivity screen, int position) {
		return (GridView) page(screen, position).findViewById(R.id.deal_list_view);
	}

	/* Waits until the page's grid lists that many deals, and returns their titles */
	static List<String> deals(FragmentActivity screen, int position, int count) {
		// Waiting on the fragment, then the adapter, then the count avoids reading a page that is
		// not made yet or is still loading.
		waitUntil(() -> screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position) != null
				&& grid(screen, position).getAdapter() != null && grid(screen, position).getAdapter().getCount() == count);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			titles.add(((DealItems) grid(screen, position).getAdapter().getItem(i)).getTitle());
		}
		return titles;
	}

	static List<String> tabs(AppCompatActivity screen) {
		ActionBar bar = screen.getSupportActionBar();
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < bar.getTabCount(); i++) {
			tabs.add(bar.getTabAt(i).getText().toString());
		}
		return tabs;
	}

	@Test
	public void dealListShowsTheCitysDealsByTabLoadsTheNextPageAndRefreshes() throws Exception {
		ActivityController<DealList> controller = Robolectric.buildActivity(DealList.class, DealList.intent(app(), 38)).setup();
		DealList screen = controller.get();
		// Opening city 38 gives four tabs; pages 2 and 1 are read before any tab is chosen.
		assertEquals(List.of("Local", "Travel", "Featured", "Shopping"), tabs(screen));
		assertEquals(List.of("$20 for $40 of Pizza and Drinks at Joe's Pizza", "Wireless Over-Ear Headphones from Bay Audio"), deals(screen, 2, 2));
		waitUntil(() -> grid(screen, 2).getChildCount() > 0);
		View cell = grid(screen, 2).getChildAt(0);
		assertEquals("Joe's Pizza", ((TextView) cell.findViewById(R.id.merchant)).getText().toString());
		// The price text holds both amounts of the "$20 for $40" deal, with $40.00 first.
		assertEquals("$40.00 $20.00", ((TextView) cell.findViewById(R.id.discount_price)).getText().toString());
		assertEquals(List.of("Bay Cruise and City Tour for Two"), deals(screen, 1, 1));

		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(0));
		assertEquals(10, deals(screen, 0, 10).size());
		// Scrolling to the tenth deal, the last of the first page, loads the next page, which adds
		// two deals for a total of 12.
		grid(screen, 0).setSelection(9);
		assertEquals("Pastry Box of Six at Mission Coffee", deals(screen, 0, 12).get(11));

		// Refreshing reloads the first page only, back to 10 deals, and the swipe must end up not
		// refreshing and enabled.
		SwipeRefreshLayout swipe = pull(screen, 0);
		assertEquals(10, deals(screen, 0, 10).size());
		assertTrue(!swipe.isRefreshing() && swipe.isEnabled());

		// a turned screen is built again, on the page it showed
		controller.recreate();
		assertEquals(List.of("Local", "Travel", "Featured", "Shopping"), tabs(controller.get()));
		assertEquals(10, deals(controller.get(), 0, 10).size());
	}

	/* Pulls the page down to refresh it */
	static SwipeRefreshLayout pull(FragmentActivity screen, int position) {
		// The listener is private in SwipeRefreshLayout, so it is read by reflection and called as
		// a pull would call it.
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page(screen, position).findViewById(R.id.container);
		((SwipeRefreshLayout.OnRefreshListener) field(swipe, SwipeRefreshLayout.class, "mListener")).onRefresh();
		return swipe;
	}

	@Test
	public void aPageWithoutDealsRefreshesEachTimeItIsPulled() {
		// City 39 is set up here; its page 1 lists no deals.
		CityItems.setDealCityData(39, 2, "Chicago");
		DealList screen = Robolectric.buildActivity(DealList.class, DealList.intent(app(), 39)).setup().get();
		deals(screen, 1, 0);
		waitUntil(() -> page(screen, 1).findViewById(R.id.deallist_loading).getVisibility() == View.GONE);
		// Pulling twice checks that an empty page ends each refresh and stays able to refresh
		// again.
		for (int i = 0; i < 2; i++) {
			SwipeRefreshLayout swipe = pull(screen, 1);
			waitUntil(() -> !swipe.isRefreshing() && swipe.isEnabled());
		}
	}

	@Test
	public void theBannerStoresAndCategoryGalleryOpenTheirScreens() {
		DealList screen = Robolectric.buildActivity(DealList.class, DealList.intent(app(), 38)).setup().get();
		screen.getSupportActionBar().selectTab(screen.getSupportActionBar().getTabAt(0));
		deals(screen, 0, 10);
		// Both pages of page 0 are loaded first, and then the banner, the store button and the
		// category gallery are awaited.
		grid(screen, 0).setSelection(9);
		deals(screen, 0, 12);
		View page = page(screen, 0);
		waitUntil(() -> page.findViewById(R.id.deal_store_btn).getVisibility() == View.VISIBLE
				&& page.findViewById(R.id.offer_image).getVisibility() == View.VISIBLE
				&& ((Gallery) page.findViewById(R.id.dealCategoryGallery)).getAdapter() != null);

		// the banner links to a store of the city
		page.findViewById(R.id.offer_image).performClick();
		DealStoreList banner = next(DealStoreList.class);
		assertEquals("joes-pizza", banner.getIntent().getStringExtra("permalink"));

		Gallery gallery = (Gallery) page.findViewById(R.id.dealCategoryGallery);
		assertEquals("Restaurants", gallery.getAdapter().getItem(0));
		// The first gallery entry, Restaurants, opens DealCategoryList with 10 deals on its first
		// tab.
		gallery.performItemClick(null, 0, 0);
		DealCategoryList category = next(DealCategoryList.class);
		assertEquals(List.of("Restaurants", "Pizza", "Cafes"), tabs(category));
		assertEquals(10, deals(category, 0, 10).size());

		page.findViewById(R.id.deal_store_btn).performClick();
		DealStoreList stores = next(DealStoreList.class);
		// The store button opens the store list, one tab per store, five here.
		assertEquals(5, stores.getSupportActionBar().getTabCount());
	}

	@Test
	public void everyMenuItemOpensItsScreen() {
		DealList screen = Robolectric.buildActivity(DealList.class, DealList.intent(app(), 38)).setup().get();
		int[] items = { R.id.change_city, R.id.action_signin, R.id.action_voucher_list, R.id.action_my_profile,
				R.id.action_search_deal_manual, R.id.action_notifications, R.id.action_about };
		Class<?>[] screens = { CityActivity.class, Login.class, VoucherList.class, MyProfile.class, SearchActivity.class, Notifications.class, About.class };
		// getNextStartedActivity takes each started intent off the queue, so every pass checks
		// only the screen its own item opened; the ids and classes follow belleFenActivity's menu
		// handler.
		for (int i = 0; i < items.length; i++) {
			screen.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void searchListsTheCategoryTreeAndMatchingDeals() {
		ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class).setup();
		SearchActivity search = controller.get();
		// The search screen's single fragment is awaited before its page is read.
		waitUntil(() -> search.getSupportFragmentManager().getFragments().size() == 1);
		View page = page(search, 0);
		ExpandableListView tree = (ExpandableListView) page.findViewById(R.id.searchCategoryExpandableListView);
		assertEquals(View.VISIBLE, page.findViewById(R.id.deal_search_wrapper).getVisibility());
		assertEquals("Local", ((com.custom.adapters.ExpandableList.Header) tree.getExpandableListAdapter().getGroup(0)).title);
		assertEquals("Restaurants", ((com.custom.adapters.ExpandableList.Header) tree.getExpandableListAdapter().getGroup(1)).title);

		// a sub-category opens the category deals on its tab
		ExpandableListView.OnChildClickListener open = (ExpandableListView.OnChildClickListener) field(tree, ExpandableListView.class, "mOnChildClickListener");
		// The child-click listener is private in ExpandableListView, so it is read by reflection
		// and called directly with group 1, child 1.
		open.onChildClick(tree, null, 1, 1, 0);
		// Pausing and stopping the search screen, then restarting it, brings it back as after
		// returning from the category screen, before the search box is tried.
		controller.pause().stop();
		DealCategoryList category = next(DealCategoryList.class);
		// Group 1, child 1 opens the category screen on its third tab, index 2, where 10 deals
		// load.
		assertEquals(2, category.getSupportActionBar().getSelectedNavigationIndex());
		assertEquals(10, deals(category, 2, 10).size());
		controller.restart().start().resume();

		EditText text = (EditText) page.findViewById(R.id.search_deal_text);
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("Please enter search text.", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString());

		text.setText("headphones");
		text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// "headphones" matches one deal, listed on page 0, and the title becomes "Search Result".
		assertEquals(List.of("Wireless Over-Ear Headphones from Bay Audio"), deals(search, 0, 1));
		assertEquals("Search Result", search.getSupportActionBar().getTitle());
	}

	@Test
	public void storeDealsOpenOnTheGivenStoreOrTheFirst() {
		DealStoreList stores = Robolectric.buildActivity(DealStoreList.class,
				new android.content.Intent(app(), DealStoreList.class).putExtra("permalink", "sunset-spa")).setup().get();
		waitUntil(() -> stores.getSupportActionBar().getTabCount() == 5);
		// The screen selects the tab of the store named by permalink, here Sunset Spa with its one
		// deal; an empty permalink leaves the first tab, index 0, selected.
		int selected = stores.getSupportActionBar().getSelectedNavigationIndex();
		assertEquals("Sunset Spa", tabs(stores).get(selected));
		assertEquals(List.of("60-Minute Massage at Sunset Spa"), deals(stores, selected, 1));

		DealStoreList first = Robolectric.buildActivity(DealStoreList.class,
				new android.content.Intent(app(), DealStoreList.class).putExtra("permalink", "")).setup().get();
		assertEquals(0, first.getSupportActionBar().getSelectedNavigationIndex());
	}

	static Object field(Object object, Class<?> type, String name) {
		// Reads a private field declared on type, the class that declares it rather than the
		// object's own class; any failure becomes an unchecked exception and fails the test.
		try {
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			return field.get(object);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
