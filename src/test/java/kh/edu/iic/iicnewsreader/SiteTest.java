package kh.edu.iic.iicnewsreader;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import school.SchoolSite;

/** Runs each test against the stand-in site; starts HomeActivity as SplashActivity does. */
@RunWith(RobolectricTestRunner.class)
public abstract class SiteTest {
	protected SchoolSite site;

	@Before
	public void startSite() throws Exception {
		site = SchoolSite.start(RuntimeEnvironment.getApplication());
	}

	@After
	public void stopSite() {
		site.stop();
	}

	protected ActivityController<HomeActivity> home(Category... item) {
		Bundle b = new Bundle();
		b.putParcelableArrayList("item", new ArrayList<Category>(Arrays.asList(item)));
		return Robolectric.buildActivity(HomeActivity.class, new Intent().putExtras(b)).setup();
	}

	protected static Fragment content(HomeActivity home) {
		shadowOf(Looper.getMainLooper()).idle();
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps a drawer entry and returns the content it leads to, before the site answers it. */
	protected static Fragment open(HomeActivity home, int position) {
		ListView list = (ListView) home.findViewById(R.id.left_drawer);
		list.getAdapter().getView(position, null, list).findViewById(R.id.list_item_entry_text).performClick();
		home.getSupportFragmentManager().executePendingTransactions();
		return home.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Taps a drawer entry and returns the content it leads to. */
	protected static Fragment tap(HomeActivity home, int position) {
		open(home, position);
		return content(home);
	}
}
