package kh.edu.iic.iicnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import school.SchoolSite;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	private SchoolSite site;
	private ActivityController<HomeActivity> controller;
	private HomeActivity home;
	private DrawerLayout drawer;

	@Before
	public void startHome() throws Exception {
		site = SchoolSite.start(RuntimeEnvironment.getApplication());
		ArrayList<Category> item = new ArrayList<Category>();
		item.add(new CategoryHeader("Khmer News"));
		item.add(new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/"));
		item.add(new CategoryHeader("English News"));
		item.add(new CategoryItem("World News", "web:http://world.news.example/"));
		item.add(new CategoryItem("Events", "json:events"));
		item.add(new CategoryItem("About", "http://www.school.example/news_app/?page_id=2&json=1"));
		Bundle b = new Bundle();
		b.putParcelableArrayList("item", item);
		controller = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtras(b)).setup();
		home = controller.get();
		drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
	}

	@After
	public void stopSite() {
		site.stop();
	}

	private Fragment content() {
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private Fragment tap(int position) {
		ListView list = (ListView) home.findViewById(R.id.left_drawer);
		list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_entry_text).performClick();
		return content();
	}

	/** Plays the drawer's slide, frame by frame, as drawing would. */
	private boolean drawerOpen() {
		for (int frame = 0; frame < 20; frame++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			drawer.computeScroll();
		}
		return drawer.isDrawerOpen(home.findViewById(R.id.left_drawer));
	}

	@Test
	public void firstScreenIsTheFeedOfItemOne() {
		Fragment first = content();
		assertTrue(first instanceof RssFragment);
		assertEquals("http://kh.news.example/feed/", first.getArguments().getString("url"));
		assertEquals("ព័ត៌មានជាតិ", home.getTitle());
	}

	@Test
	public void aTappedEntrySwitchesTheContentByItsUrlAndClosesTheDrawer() {
		drawer.openDrawer(home.findViewById(R.id.left_drawer));
		assertTrue(drawerOpen());
		Fragment web = tap(3);
		assertTrue(web instanceof WebFragment);
		assertEquals("web", web.getTag());
		assertEquals("http://world.news.example/", shadowOf(((WebFragment) web).webview).getLastLoadedUrl());
		assertFalse(drawerOpen());
		assertEquals("events", tap(4).getArguments().getString("cat"));
		assertTrue(tap(5) instanceof PageFragment);
	}

	@Test
	public void theHomeButtonTogglesTheDrawerAndTheTitleFollows() {
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertTrue(drawerOpen());
		assertEquals("IIC News Reader", home.getSupportActionBar().getTitle());
		shadowOf(home).clickMenuItem(android.R.id.home);
		assertFalse(drawerOpen());
		assertEquals("ព័ត៌មានជាតិ", home.getSupportActionBar().getTitle());
	}

	@Test
	public void backWalksTheWebHistoryThenLeaves() {
		WebFragment web = (WebFragment) tap(3);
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
		tap(4);
		home = controller.recreate().get();
		Fragment json = content();
		assertTrue(json instanceof JsonFragment);
		assertEquals("events", json.getArguments().getString("cat"));
	}
}
