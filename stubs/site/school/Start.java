/*
 * The start (see README): launches SplashActivity under Robolectric, the app's host here, against
 * the stand-in site, follows it to the home screen, and prints the drawer's entries and the cards
 * of the first list.
 */
package school;

import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import it.gmariotti.cardslib.library.internal.Card;

import kh.edu.iic.iicnewsreader.Category;
import kh.edu.iic.iicnewsreader.CategoryHeader;
import kh.edu.iic.iicnewsreader.CategoryItem;
import kh.edu.iic.iicnewsreader.HomeActivity;
import kh.edu.iic.iicnewsreader.R;
import kh.edu.iic.iicnewsreader.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * Runs as one JUnit test. Once the splash screen starts another activity, the test builds
 * HomeActivity from that intent, prints the drawer, waits for the card list to fill and then
 * prints the cards.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		SchoolSite site = SchoolSite.start(RuntimeEnvironment.getApplication());
		SplashActivity activity = Robolectric.setupActivity(SplashActivity.class);
		ShadowActivity splash = shadowOf(activity);
		SchoolSite.await(() -> splash.peekNextStartedActivity() != null || activity.isFinishing());
		if (splash.peekNextStartedActivity() == null)
			throw new AssertionError("the splash screen closed without starting the home screen");
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, splash.getNextStartedActivity()).setup().get();

		System.out.println("Drawer:");
		ListView drawer = (ListView) home.findViewById(R.id.left_drawer);
		for (int i = 0; i < drawer.getCount(); i++) {
			Category entry = (Category) drawer.getItemAtPosition(i);
			if (entry.isHeader())
				System.out.println("  " + ((CategoryHeader) entry).getTitle());
			else
				System.out.println("    " + ((CategoryItem) entry).getTitle() + "  (" + ((CategoryItem) entry).getUrl() + ")");
		}

		ListView cards = (ListView) home.findViewById(R.id.cardlist);
		SchoolSite.await(() -> cards.getCount() > 0);
		System.out.println("Home screen, " + home.getTitle() + ":");
		for (int i = 0; i < cards.getCount(); i++)
			System.out.println("  card: " + ((Card) cards.getItemAtPosition(i)).getTitle());
		site.stop();
	}
}
