/*
 * Robolectric tests of SplashActivity. When the site answers, the activity fetches the list of
 * news sites, starts HomeActivity with them as Category parcelables under "item" and finishes.
 * When the site is stopped, it toasts an error and finishes without starting anything.
 */
package kh.edu.iic.iicnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import school.SchoolSite;

public class SplashActivityTest extends SiteTest {

	@Test
	public void loadsTheNewsSitesAndStartsHomeWithThem() throws Exception {
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ShadowActivity shadow = shadowOf(splash);
		// The list is loaded asynchronously, so the test waits until an activity has been started.
		SchoolSite.await(() -> shadow.peekNextStartedActivity() != null);

		Drawable image = splash.splash.getDrawable();
		assertEquals(64, image.getIntrinsicWidth());
		Intent home = shadow.getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(splash.isFinishing());
		List<String> entries = new ArrayList<String>();
		for (Parcelable entry : home.getExtras().getParcelableArrayList("item")) {
			Category c = (Category) entry;
			// Each header is recorded by its title alone and each item as "title url", so one list
			// can check both kinds in order.
			entries.add(c.isHeader() ? ((CategoryHeader) c).getTitle() : ((CategoryItem) c).getTitle() + " " + ((CategoryItem) c).getUrl());
		}
		// The order must be kept, with each header ahead of its items, exactly as the drawer will
		// show them.
		assertEquals(Arrays.asList("Khmer News", "ព័ត៌មានជាតិ rss:http://kh.news.example/feed/", "កីឡា rss:http://sport.news.example/feed/",
				"English News", "World News web:http://world.news.example/", "Tech News web:http://tech.news.example/"), entries);
	}

	@Test
	public void aFailedRequestToastsAndFinishes() throws Exception {
		// Stopping the site before the activity starts makes its request fail.
		site.stop();
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		SchoolSite.await(splash::isFinishing);
		assertEquals("Error loading data", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
