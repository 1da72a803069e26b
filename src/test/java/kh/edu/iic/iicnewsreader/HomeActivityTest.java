/*
 * Robolectric tests of HomeActivity's drawer and content pane. Each test starts from six drawer
 * rows that @Before builds through SiteTest.home. The tests check the first screen, the choice of
 * content by url form when an entry is tapped, the home button's drawer toggle and title, back
 * handling through WebView history, and that the content survives recreation.
 */
package kh.edu.iic.iicnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class HomeActivityTest extends SiteTest {
	/**
	 * Kept so that theContentSurvivesRecreation can recreate the same activity.
	 */
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private DrawerLayout drawer;

	@Before
	public void startHome() {
		controller = home(new CategoryHeader("Khmer News"), new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/"),
				new CategoryHeader("English News"), new CategoryItem("World News", "web:http://world.news.example/"),
				new CategoryItem("Events", "json:events"), new CategoryItem("About", "http://www.school.example/news_app/?page_id=2&json=1"));
		home = controller.get();
		drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
	}

	/** Plays the drawer's slide, frame by frame, as drawing would. */
	private boolean drawerOpen() {
		// Twenty frames of 20 ms give 400 ms of slide, and computeScroll advances the drawer's
		// scroller after each frame. isDrawerOpen only reports the final state once the slide has
		// settled.
		for (int frame = 0; frame < 20; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(home.findViewById(R.id.left_drawer));
	}

	@Test
	public void firstScreenIsTheFeedOfItemOne() {
		// Position 0 is a header, so the first screen is the entry at position 1.
		Fragment first = content(home);
		assertTrue(first instanceof RssFragment);
		assertEquals("http://kh.news.example/feed/", first.getArguments().getString("url"));
		assertEquals("ព័ត៌មានជាតិ", home.getTitle());
	}

	@Test
	public void aTappedEntrySwitchesTheContentByItsUrlAndClosesTheDrawer() {
		drawer.openDrawer(home.findViewById(R.id.left_drawer));
		assertTrue(drawerOpen());
		// Position 3 is a web: entry. Its fragment is tagged "web" and loads the url without the
		// "web:" prefix.
		Fragment web = tap(home, 3);
		assertTrue(web instanceof WebFragment);
		assertEquals("web", web.getTag());
		assertEquals("http://world.news.example/", shadowOf(((WebFragment) web).webview).getLastLoadedUrl());
		assertEquals("World News", home.getTitle());
		assertFalse(drawerOpen());
		// A json:events url puts "events" under the "cat" argument.
		assertEquals("events", tap(home, 4).getArguments().getString("cat"));
		// A plain url ending in &json=1 leads to PageFragment.
		assertTrue(tap(home, 5) instanceof PageFragment);
	}

	@Test
	public void theHomeButtonTogglesTheDrawerAndTheTitleFollows() {
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(drawerOpen());
		// While the drawer is open the action bar shows the app title. Closing the drawer brings
		// back the entry's title.
		assertEquals("IIC News Reader", home.getSupportActionBar().getTitle());
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertFalse(drawerOpen());
		assertEquals("ព័ត៌មានជាតិ", home.getSupportActionBar().getTitle());
	}

	@Test
	public void backWalksTheWebHistoryThenLeaves() {
		WebFragment web = (WebFragment) tap(home, 3);
		// With two history entries the first back press calls goBack once. The second press has
		// nothing to go back to, so the activity finishes.
		shadowOf(web.webview).pushEntryToHistory("http://world.news.example/");
		shadowOf(web.webview).pushEntryToHistory("http://world.news.example/asia/");
		home.onBackPressed();
		assertEquals(1, shadowOf(web.webview).getGoBackInvocations());
		assertFalse(home.isFinishing());
		home.onBackPressed();
		assertTrue(home.isFinishing());
	}

	@Test
	public void theContentSurvivesRecreation() {
		tap(home, 4);
		// recreate destroys the activity and restores it, so the content found afterwards comes
		// from the saved fragment state with its arguments.
		home = controller.recreate().get();
		Fragment json = content(home);
		assertTrue(json instanceof JsonFragment);
		assertEquals("events", json.getArguments().getString("cat"));
	}
}
