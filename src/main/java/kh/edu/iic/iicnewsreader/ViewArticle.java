/*
 * Shows one article inside a WebView by filling a bundled HTML template from the assets. The title
 * and content come from the intent extras, and any link clicked in the page opens in an external
 * app. A button opens the article's source link in ViewFullFragment, and it is hidden when the
 * link is "empty".
 */
package kh.edu.iic.iicnewsreader;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.io.InputStream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class ViewArticle extends SherlockActivity {

	private String link;
	private String title;
	private String cat_title;

	private WebView webview;
	private SmoothProgressBar spb;
	private Button viewfull;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.viewarticle);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		Bundle b = getIntent().getExtras();
		// The extras must include link, title, cat_title and content; content is read later when
		// the template is filled.
		link = b.getString("link");
		title = b.getString("title");
		cat_title = b.getString("cat_title");

		setTitle(cat_title);

		viewfull = (Button) findViewById(R.id.viewfull);
		
		// "empty" is the marker for an article with no full page to open.
		if ("empty".equals(link)) {
			viewfull.setVisibility(View.GONE);
		}
		
		viewfull.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Sends the article link along with the category title, so the next screen is
				// titled by category and not by article.
				Intent i = new Intent(getBaseContext(), ViewFullFragment.class);
				Bundle b = new Bundle();
				b.putString("link", link);
				b.putString("title", cat_title);
				i.putExtras(b);
				startActivity(i);
			}
		});
		spb = (SmoothProgressBar) findViewById(R.id.progressbar);
		webview = (WebView) findViewById(R.id.webview);
		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					spb.setVisibility(View.GONE);
				}
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
				Toast.makeText(getBaseContext(), description, Toast.LENGTH_SHORT).show();
			}
			// Returning true keeps the WebView from navigating and hands every clicked URL to
			// whatever app handles ACTION_VIEW.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent); return true;
			}
		});
		
		String baseurl;
		int sdkVersion = Build.VERSION.SDK_INT;
		
		// Devices older than Ice Cream Sandwich get a separate template file.
		if(sdkVersion >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			baseurl = "index.html";
		} else {
			baseurl = "index_preics.html";
		}
		
		try {
			InputStream input;
			input = getAssets().open(baseurl);
			
			// available() sets the buffer size, and a single read fills it with the asset.
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
		 
			// byte buffer into a string
			String text = new String(buffer);
	
			// The template is a format string; the first two placeholders take the article title
			// and content, in that order.
			Document doc = Jsoup.parse(String.format(text, b.getString("title"), b.getString("content")));
			// Strips the fixed height from each img that declares one, which leaves its height to
			// the single-column layout.
			Elements imgs = doc.select("img[height]");
			
			for(Element img : imgs) {
				img.removeAttr("height");
		    }
			
			// Using the assets folder as the base URL lets relative references in the template
			// load bundled files.
			webview.loadDataWithBaseURL("file:///android_asset/", doc.toString(), "text/html", "utf-8", null);
			
		} catch (IOException e) {
			e.printStackTrace();
		} 
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action-bar Up arrow simply closes this screen.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
