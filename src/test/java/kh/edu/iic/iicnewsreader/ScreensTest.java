/*
 * Robolectric tests of the school page, the article screen and the full view. The HTML of each
 * screen is read back through ShadowWebView's last loadDataWithBaseURL call, and the activities it
 * starts through ShadowActivity. The tests cover the filled template, link taps that leave the
 * app, the full-view button, the home button, back through web history and recreation.
 */
package kh.edu.iic.iicnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import school.SchoolSite;

/** Jobs 5, 7 and 8: the school page, the article and the full view. */
public class ScreensTest extends SiteTest {

	@Test
	public void aSchoolPageIsShownThroughTheTemplate() throws Exception {
		HomeActivity home = home(new CategoryHeader("Khmer News"), new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/"),
				new CategoryItem("About", "http://www.school.example/news_app/?page_id=2&json=1")).get();
		ShadowWebView web = shadowOf((WebView) tap(home, 2).getView().findViewById(R.id.webview));
		// The page is fetched asynchronously, so the test waits until the WebView has been given
		// data.
		SchoolSite.await(() -> web.getLastLoadDataWithBaseURL() != null);
		String page = web.getLastLoadDataWithBaseURL().data;
		// The title was unescaped before formatting and jsoup escaped its & again, so the h1 holds
		// "&amp;".
		assertTrue(page, page.contains("<h1>About &amp; Contact</h1>"));
		assertTrue(page, page.contains("The school teaches IT and English."));
		// No height= may survive, because PageFragment strips it from every img.
		assertFalse(page, page.contains("height="));
		assertEquals("About", home.getTitle());
	}

	@Test
	public void aFailedPageToasts() throws Exception {
		HomeActivity home = home(new CategoryHeader("Khmer News"), new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/"),
				new CategoryItem("Gone", "http://www.school.example/news_app/?page_id=404&json=1")).get();
		tap(home, 2);
		SchoolSite.await(() -> "Error loading data".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static ViewArticle article(String link) {
		// The content holds an img with both height and width, so the test can check which of the
		// two attributes survives.
		Intent i = new Intent().putExtra("title", "Graduation day").putExtra("cat_title", "Events").putExtra("link", link)
				.putExtra("content", "<p><img src=\"graduation.png\" height=\"120\" width=\"80\">Our graduates.</p>");
		return Robolectric.buildActivity(ViewArticle.class, i).setup().get();
	}

	@Test
	public void anArticleIsShownThroughTheTemplateAndOpensItsLinks() {
		// The link "empty" means there is no outside page, so the full-view button is hidden.
		ViewArticle article = article("empty");
		WebView webview = (WebView) article.findViewById(R.id.webview);
		String page = shadowOf(webview).getLastLoadDataWithBaseURL().data;
		assertTrue(page, page.contains("<h1>Graduation day</h1>"));
		// Only the height attribute is removed; src and width stay as given.
		assertTrue(page, page.contains("<img src=\"graduation.png\" width=\"80\">Our graduates."));
		assertEquals(View.GONE, article.findViewById(R.id.viewfull).getVisibility());

		// Calls the WebViewClient as WebView would for a tapped link. The link must be handed to
		// an ACTION_VIEW intent for that Uri.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview, "http://kh.news.example/award/");
		Intent outside = shadowOf(article).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, outside.getAction());
		assertEquals(Uri.parse("http://kh.news.example/award/"), outside.getData());
		shadowOf(article).clickMenuItem(android.R.id.home);
		assertTrue(article.isFinishing());

		// A real link shows the full-view button.
		article = article("http://kh.news.example/award/");
		assertEquals(View.VISIBLE, article.findViewById(R.id.viewfull).getVisibility());
		article.findViewById(R.id.viewfull).performClick();
		Intent full = shadowOf(article).getNextStartedActivity();
		assertEquals(ViewFullFragment.class.getName(), full.getComponent().getClassName());
		assertEquals("http://kh.news.example/award/", full.getStringExtra("link"));
		// ViewArticle passes its cat_title on as the full view's "title".
		assertEquals("Events", full.getStringExtra("title"));
	}

	@Test
	public void theFullViewShowsTheLinkWalksBackAndSurvivesRecreation() {
		Intent i = new Intent().putExtra("link", "http://kh.news.example/rain/").putExtra("title", "ព័ត៌មានជាតិ");
		ActivityController<ViewFullFragment> controller = Robolectric.buildActivity(ViewFullFragment.class, i).setup();
		// The activity is recreated straight after setup, so everything below checks the restored
		// WebFragment. idle runs the fragment transactions that are still pending.
		ViewFullFragment full = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment content = full.getSupportFragmentManager().findFragmentByTag("webfrag");
		WebView webview = ((WebFragment) content).webview;
		assertEquals("http://kh.news.example/rain/", shadowOf(webview).getLastLoadedUrl());
		assertEquals("ព័ត៌មានជាតិ", full.getTitle());

		// Two history entries: the first back press goes back once, and the second finishes the
		// activity.
		shadowOf(webview).pushEntryToHistory("http://kh.news.example/rain/");
		shadowOf(webview).pushEntryToHistory("http://kh.news.example/sun/");
		full.onBackPressed();
		assertEquals(1, shadowOf(webview).getGoBackInvocations());
		assertFalse(full.isFinishing());
		full.onBackPressed();
		assertTrue(full.isFinishing());

		// A fresh activity is started, since the last one has already finished.
		full = Robolectric.buildActivity(ViewFullFragment.class, i).setup().get();
		shadowOf(full).clickMenuItem(android.R.id.home);
		assertTrue(full.isFinishing());
	}
}
