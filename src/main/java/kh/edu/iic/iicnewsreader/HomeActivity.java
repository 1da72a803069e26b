/*
 * Hosts a navigation drawer and a content area that shows one fragment at a time. The drawer lists
 * Category entries taken from the launching intent's "item" extra. Tapping a row picks a fragment
 * type from the entry's URL prefix and swaps it in through switchContent. On a fresh start an
 * RssFragment is built for the entry at index 1. The shown fragment is saved and restored through
 * the fragment manager across recreation. ActionBarHelper holds the content title and swaps it
 * with the drawer title as the drawer opens and closes. Back presses walk a shown "web" fragment's
 * page history before the default behaviour runs.
 */
package kh.edu.iic.iicnewsreader;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.sherlock.navigationdrawer.compat.SherlockActionBarDrawerToggle;

import java.util.ArrayList;

public class HomeActivity extends SherlockFragmentActivity {
	private ListView mDrawerList;
	private DrawerLayout mDrawerLayout;
	private ActionBarHelper mActionBar;
	private SherlockActionBarDrawerToggle mDrawerToggle;
	private Fragment mContent;
	/**
	 * Stays true only on a fresh start; after a restore the saved fragment already carries its
	 * arguments, so no new ones are set.
	 */
	private boolean initArgs=true;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState != null) {
		      // Gets back the instance that onSaveInstanceState stored under the "mContent" key.
		      mContent = getSupportFragmentManager().getFragment(
		        savedInstanceState, "mContent");
		      initArgs=false;
		}
		
		// Covers a fresh start, or a restore where no fragment came back.
		if(mContent == null)
			mContent = new RssFragment();
		setContentView(R.layout.content_frame);
		
		Intent intent = getIntent();
		// The launching intent must carry this list; it feeds both the drawer adapter and the
		// default content.
		ArrayList<Category> item = intent.getExtras().getParcelableArrayList("item");
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);
		
		// Set the adapter for the list view
		mDrawerList.setAdapter(new MyAdapter (this,item));
		// Set the list's click listener
		mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
		mDrawerList.setOnItemClickListener(new DrawerItemClickListener());
		
		// The helper must exist before any setTitle call, because setTitle writes through
		// mActionBar and content fragments call it from onCreateView.
		mActionBar = createActionBarHelper();
		mActionBar.init();
		
		mDrawerToggle = new SherlockActionBarDrawerToggle(
	                this, mDrawerLayout, R.drawable.ic_drawer_light, R.string.drawer_open, R.string.drawer_close);
		// Aligns the home indicator with the drawer's current open or closed state.
		mDrawerToggle.syncState();
		// The toggle is not registered with the drawer itself, so MyDrawerListener forwards each
		// event to it.
		mDrawerLayout.setDrawerListener(new MyDrawerListener());
		
		if(initArgs){
			Bundle b = new Bundle();
			// The entry at index 1 becomes the default content, and the cast requires it to be a
			// CategoryItem rather than a header.
			CategoryItem cat = (CategoryItem) item.get(1);
			b.putString("title", cat.getTitle());
			// Removes every "rss:" in the URL, not just the prefix: "rss:feedurl" becomes
			// "feedurl".
			b.putString("url", (cat.getUrl().replace("rss:", "")));
			mContent.setArguments(b);
		}
		
		// No tag is given here, so onBackPressed's lookup of "web" never finds this first
		// fragment.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent).commit();	
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle consumes presses on the home button, opening or closing the drawer.
		if (mDrawerToggle.onOptionsItemSelected(item)) {
        return true;
		}	
		return super.onOptionsItemSelected(item);
	}
		
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the shown fragment's reference so that onCreate can restore the same fragment.
		getSupportFragmentManager().putFragment(outState, "mContent", mContent);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// Content fragments set their title here; closing the drawer shows it again.
		super.setTitle(title);
		mActionBar.setTitle(title);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig){
		super.onConfigurationChanged(newConfig);
		// Lets the toggle redraw its indicator after a configuration change such as a rotation.
		mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	/* The click listner for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			
		}
	}
	
	/* Hands each drawer event to the toggle, and the titles to the action bar */
	private class MyDrawerListener implements DrawerLayout.DrawerListener {
		@Override
		public void onDrawerOpened(View drawerView) {
			mDrawerToggle.onDrawerOpened(drawerView);
			mActionBar.onDrawerOpened();
		}

		@Override
		public void onDrawerClosed(View drawerView) {
			mDrawerToggle.onDrawerClosed(drawerView);
			mActionBar.onDrawerClosed();
		}

		@Override
		public void onDrawerSlide(View drawerView, float slideOffset) {
			mDrawerToggle.onDrawerSlide(drawerView, slideOffset);
		}

		@Override
		public void onDrawerStateChanged(int newState) {
			mDrawerToggle.onDrawerStateChanged(newState);
		}
	}
	
	/**
	 * Records the fragment so onSaveInstanceState saves the one on screen, and tags it so
	 * onBackPressed can find a "web" fragment.
	 */
	public void switchContent(Fragment fragment,String tag) {
		mContent = fragment;
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, tag).commit();
	}
	
	@Override
	public void onBackPressed(){
		Fragment webview = getSupportFragmentManager().findFragmentByTag("web");
		// When the web fragment's WebView has history, Back steps back a page; otherwise the
		// activity's default Back runs.
		if (webview instanceof WebFragment){
			boolean goback = ((WebFragment) webview).webview.canGoBack();
		    if(goback){
		    	((WebFragment) webview).webview.goBack();
		    }else{
		    	super.onBackPressed();
		    }
		}else{
			 super.onBackPressed();
		}
	}

	/**
	 * Keeps two titles: mTitle follows the content through setTitle, while mDrawerTitle stays
	 * fixed after init.
	 */
	private class ActionBarHelper {
		private final ActionBar mActionBar;
		private CharSequence mDrawerTitle;
		private CharSequence mTitle;

		private ActionBarHelper() {
			mActionBar = getSupportActionBar();
		}

		public void init() {
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
			// Both titles start as the activity's title when init runs.
			mTitle = mDrawerTitle = getTitle();
		}

		/**
		 * Restores the content title when the drawer is closed.
		 */
		public void onDrawerClosed() {
			mActionBar.setTitle(mTitle);
		}

		/**
		 * Shows the drawer title when the drawer is open.
		 */
		public void onDrawerOpened() {
			mActionBar.setTitle(mDrawerTitle);
		}

		public void setTitle(CharSequence title) {
			mTitle = title;
		}
	}
	
	private ActionBarHelper createActionBarHelper() {
		return new ActionBarHelper();
	}
	
	/**
	 * Inflates a fresh view for each position, choosing the header or row layout by isHeader; the
	 * casts require isHeader to agree with the entry's concrete class.
	 */
	class MyAdapter extends ArrayAdapter<Category>{

		private final Context context;
		private final ArrayList<Category> items;
		private LayoutInflater vi;

		public MyAdapter(Context context, ArrayList<Category> items) {
			super(context, 0, items);
			this.context = context;
			this.items = items;
			vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v = convertView;
			
			Category item = items.get(position);
			if (item != null) {
				if(item.isHeader()){
					final CategoryHeader header = (CategoryHeader) item;
					v = vi.inflate(R.layout.header, null);
					// Headers get no click or long-click handling, so they behave as plain labels.
					v.setOnClickListener(null);
					v.setOnLongClickListener(null);
					v.setLongClickable(false);
					final TextView headerView = (TextView) v.findViewById(R.id.list_item_header_text);
					headerView.setText(header.getTitle());
				}else{
					final CategoryItem row = (CategoryItem) item;
					v = vi.inflate(R.layout.row, null);
					final TextView rowView = (TextView) v.findViewById(R.id.list_item_entry_text);
					rowView.setText(row.getTitle());
					// Clicks are handled on the row's TextView, not by the ListView's item
					// listener.
					rowView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Fragment newcontent = null;
							String tag = null;
							
							// The "&json=1" suffix is checked first, so "json:x&json=1" opens a
							// PageFragment with the URL unchanged. The prefixes are checked after
							// that and stripped, and a "json:" value is passed under "cat" instead
							// of "url".
							if(row.getUrl().endsWith("&json=1")){
								tag = "page";
								newcontent = new PageFragment();
								Bundle b = new Bundle();
								b.putString("title", row.getTitle());
								b.putString("url", (row.getUrl()));
								newcontent.setArguments(b);
							}else if(row.getUrl().startsWith("rss:")){
								tag = "rss";
								newcontent = new RssFragment();
								Bundle b = new Bundle();
								b.putString("title", row.getTitle());
								b.putString("url", (row.getUrl().replace("rss:", "")));
								newcontent.setArguments(b);
							}else if(row.getUrl().startsWith("json:")){
								tag = "json";
								newcontent = new JsonFragment();
								Bundle b = new Bundle();
								b.putString("title", row.getTitle());
								b.putString("cat", (row.getUrl().replace("json:", "")));
								newcontent.setArguments(b);
							}else if(row.getUrl().startsWith("web:")){
								tag = "web";
								newcontent = new WebFragment();
								Bundle b = new Bundle();
								b.putString("title", row.getTitle());
								b.putString("url", (row.getUrl().replace("web:", "")));
								newcontent.setArguments(b);
							}
							// An unmatched URL leaves the content as it is, but the row is still
							// checked and the drawer closed.
							if(newcontent != null)
								switchContent(newcontent,tag); 
							mDrawerList.setItemChecked(position, true);
							mDrawerLayout.closeDrawer(mDrawerList);
						}
					});
				}
			}
			return v;
		}
	}
}
