/*
 * Hosts a WebFragment that browses a full web page and keeps it across activity recreation. On
 * first creation it hands the intent extras to the fragment, copying "link" to the "url" key the
 * fragment reads. After recreation it restores the saved fragment and skips that step. Back first
 * steps through the WebView's own history.
 */
package kh.edu.iic.iicnewsreader;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;

public class ViewFullFragment extends SherlockFragmentActivity {
	 
	private Fragment mContent;
	private boolean initArgs = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
        // After recreation, the fragment saved in onSaveInstanceState is reused, and its arguments
        // are already set, so they are not applied again.
        if (savedInstanceState != null) {
            mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
            initArgs = false;
        }
        
        if(mContent == null) {
            mContent = new WebFragment();
        }	
		
		setContentView(R.layout.content_frame);
		
		if (initArgs) {
            Bundle b = getIntent().getExtras();
			// WebFragment reads "url" and "title", so "link" is copied across under the name it
			// expects.
			b.putString("url", b.getString("link"));
			setTitle(b.getString("title"));
			mContent.setArguments(b);
        }
		
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, mContent, "webfrag").commit();
	}
	
	@Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); 
        // Saves a reference to the fragment under the same key that onCreate reads back.
        getSupportFragmentManager().putFragment(outState, "mContent", mContent);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		Fragment content = getSupportFragmentManager().findFragmentByTag("webfrag");
		boolean goback;
		
		// Back moves to the previous page while one exists and leaves the activity only from the
		// first page.
		if (content instanceof WebFragment) {
			goback = ((WebFragment)content).webview.canGoBack();
			
			if(goback) {
				((WebFragment)content).webview.goBack();
			} else {
				super.onBackPressed();
			}
		}
	}
}
