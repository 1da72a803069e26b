/*
 * Robolectric tests of the card lists for an rss: entry and a json: entry, run against the
 * SchoolSite that SiteTest starts. Each test builds HomeActivity with its own drawer entries and
 * opens one entry by position. It then waits with SchoolSite.await for rows or a toast, draws rows
 * straight from the adapter, and clicks them to check which activity starts and with which extras.
 * The last test switches screens in quick succession, so answers arrive after their screen has
 * been replaced.
 */
package kh.edu.iic.iicnewsreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ListView;

import it.gmariotti.cardslib.library.internal.Card;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import school.SchoolSite;

/** Jobs 3 and 4: the card lists of an RSS feed and of a category's posts; screens left while loading. */
public class FeedsTest extends SiteTest {

	/**
	 * Polls until the card list holds at least atLeast rows. The list is looked up only once, so
	 * it must be the list of the content shown at the time of the call.
	 */
	private static ListView cards(HomeActivity home, int atLeast) throws Exception {
		ListView list = (ListView) home.findViewById(R.id.cardlist);
		SchoolSite.await(() -> list.getCount() >= atLeast);
		return list;
	}

	/** Counts the changes that a card list is told of. */
	private static AtomicInteger told(Fragment cards) {
		// The tests call this on the fragment that open returns, before the site answers. That way
		// the change caused by the loaded answer is counted; registering after the answer could
		// miss it.
		AtomicInteger told = new AtomicInteger();
		((ListView) cards.getView().findViewById(R.id.cardlist)).getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				told.incrementAndGet();
			}
		});
		return told;
	}

	private static View draw(ListView list, int position) {
		// Passing no recycled view makes the adapter inflate and bind a fresh row every time, even
		// for a row that is off screen. The tests then click these rows directly.
		return list.getAdapter().getView(position, null, list);
	}

	@Test
	public void aFeedShowsACardAnItemAndOpensItsArticleOrTheFullPage() throws Exception {
		// Drawer position 0 is the header, so the feed entry sits at position 1.
		HomeActivity home = home(new CategoryHeader("Khmer News"), new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/")).get();
		AtomicInteger told = told(open(home, 1));
		ListView list = cards(home, 3);
		// The feed gives exactly three items, one card each. There is no header or footer row.
		assertEquals(3, list.getCount());
		assertTrue(told.get() > 0);
		assertEquals(View.GONE, home.findViewById(R.id.progressbar).getVisibility());

		View withContent = draw(list, 0);
		TextViewPlus title = (TextViewPlus) withContent.findViewById(R.id.card_header);
		assertEquals("សិស្សឈ្នះពានរង្វាន់", title.getText().toString());
		// The card title is set in the Nokora font from the assets. The shadow Typeface records
		// the asset path as its family name.
		assertEquals("font/Nokora.ttf", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
		// The thumbnail loads asynchronously, so the test waits for a drawable rather than
		// checking it at once.
		SchoolSite.await(() -> ((ImageView) withContent.findViewById(R.id.card_img)).getDrawable() != null);
		View withDescription = draw(list, 1);
		// The second item has no content, only a description, and its card hides the image view.
		assertEquals(View.GONE, withDescription.findViewById(R.id.card_img).getVisibility());

		withContent.performClick();
		// An item with content opens ViewArticle with the link "empty" and its content, which here
		// holds the award.png image.
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(ViewArticle.class.getName(), article.getComponent().getClassName());
		assertEquals("empty", article.getStringExtra("link"));
		assertTrue(article.getStringExtra("content").contains("award.png"));
		withDescription.performClick();
		// An item with a link but no content opens ViewFullFragment with that link and the
		// category title under "cat_title".
		Intent full = shadowOf(home).getNextStartedActivity();
		assertEquals(ViewFullFragment.class.getName(), full.getComponent().getClassName());
		assertEquals("http://kh.news.example/rain/", full.getStringExtra("link"));
		assertEquals("ព័ត៌មានជាតិ", full.getStringExtra("cat_title"));
		// An item with neither content nor link opens its description as the article.
		draw(list, 2).performClick();
		Intent notice = shadowOf(home).getNextStartedActivity();
		assertEquals(ViewArticle.class.getName(), notice.getComponent().getClassName());
		assertEquals("empty", notice.getStringExtra("link"));
		assertEquals("<p>សាលាបិទថ្ងៃច័ន្ទ</p>", notice.getStringExtra("content"));
	}

	@Test
	public void aFailedFeedToastsAndHidesTheProgressBar() throws Exception {
		HomeActivity home = home(new CategoryHeader("Khmer News"), new CategoryItem("Gone", "rss:http://kh.news.example/gone/")).get();
		SchoolSite.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error loading data: "));
		assertEquals(View.GONE, home.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void aCategoryPagesThroughItsPostsAndOpensThem() throws Exception {
		HomeActivity home = home(new CategoryHeader("Khmer News"), new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/"),
				new CategoryItem("Events", "json:events")).get();
		// Position 2 is the json:events entry, so this shows the category's post list.
		AtomicInteger told = told(open(home, 2));
		// The list draws its last cards at once, which fetches page 2 once; page 2 is the last.
		ListView list = cards(home, 5);
		draw(list, 4);
		// The sleep gives the background fetch for page 2 time to finish, and idle then runs its
		// posted callback. A count of 5 afterwards shows that no further page was added.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(told.get() > 0);
		assertEquals("Book fair", ((Card) list.getItemAtPosition(4)).getTitle());

		// Row 1 is a GooglePlaySmallCard whose thumbnail is an absolute image URL.
		JsonFragment.GooglePlaySmallCard open = (JsonFragment.GooglePlaySmallCard) list.getItemAtPosition(1);
		assertEquals("http://www.school.example/news_app/wp-content/uploads/2014/03/Logo-1.png", open.getThumbnail());
		draw(list, 1).performClick();
		Intent article = shadowOf(home).getNextStartedActivity();
		assertEquals(ViewArticle.class.getName(), article.getComponent().getClassName());
		assertEquals("Open house", article.getStringExtra("title"));
		assertEquals("<p>Visit the campus on Saturday.</p>", article.getStringExtra("content"));
	}

	@Test
	public void aFailedPageIsFetchedAgainWhenTheListIsDrawn() throws Exception {
		// Asks the site to fail once for a request containing "&page=2". The test expects the
		// error toast, and then expects that drawing the last row fetches page 2 again.
		site.failOnce = "&page=2";
		HomeActivity home = home(new CategoryHeader("Khmer News"), new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/"),
				new CategoryItem("Events", "json:events")).get();
		tap(home, 2);
		SchoolSite.await(() -> "Error loading data".equals(ShadowToast.getTextOfLatestToast()));
		// Drawing row 2, the last of the first three cards, triggers the fetch of page 2 again.
		draw(cards(home, 3), 2);
		assertEquals("Book fair", ((Card) cards(home, 5).getItemAtPosition(4)).getTitle());
	}

	@Test
	public void screensLeftBeforeTheirAnswersNeitherCrashNorHideAFailure() throws Exception {
		// Positions 1 to 5 are: a working feed, a failing feed, a failing category, a school page
		// and a web page.
		HomeActivity home = home(new CategoryHeader("Khmer News"), new CategoryItem("ព័ត៌មានជាតិ", "rss:http://kh.news.example/feed/"),
				new CategoryItem("Gone", "rss:http://kh.news.example/gone/"), new CategoryItem("Gone", "json:gone"),
				new CategoryItem("About", "http://www.school.example/news_app/?page_id=2&json=1"), new CategoryItem("World", "web:http://world.news.example/")).get();
		// Each entry is opened without waiting, so entries 2 to 4 are replaced before the site
		// answers them.
		open(home, 2);
		open(home, 3);
		WebView page = (WebView) open(home, 4).getView().findViewById(R.id.webview);
		WebView web = (WebView) open(home, 5).getView().findViewById(R.id.webview);
		open(home, 1);
		// Waits until the two failures have toasted and the replaced page has still loaded its
		// HTML. Neither late answer may crash the app.
		SchoolSite.await(() -> ShadowToast.shownToastCount() >= 2 && shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(ShadowToast.showedToast("Error loading data"));
		// Calls the web screen's WebViewClient as WebView would on a failed host lookup. Its
		// description must show as a toast even though the screen was left.
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "Host not found", "http://world.news.example/");
		assertTrue(ShadowToast.showedToast("Host not found"));
	}
}
