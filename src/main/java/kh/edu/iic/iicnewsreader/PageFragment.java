/*
 * Fetches a JSON object from the "url" argument with Ion and takes the "title" and "content" of
 * its "page" object. It unescapes both, fills an HTML template from the assets with them and loads
 * the result into a WebView. onCreateView reuses the article layout, hides its full-view button,
 * sets the activity title from the "title" argument and starts the request. The Ion callback hides
 * the progress bar, then either toasts an error or calls show.
 */
package kh.edu.iic.iicnewsreader;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Shows one page of the school site, fetched from the "url" argument, as ViewArticle shows an
 * article.
 */
public class PageFragment extends SherlockFragment {
	private WebView webview;
	private SmoothProgressBar spb;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewarticle, null);
		// A page has no outside link, so the button that opens the full view is hidden for good
		// here.
		v.findViewById(R.id.viewfull).setVisibility(View.GONE);
		spb = (SmoothProgressBar) v.findViewById(R.id.progressbar);
		webview = (WebView) v.findViewById(R.id.webview);

		Bundle b = getArguments();
		getSherlockActivity().setTitle(b.getString("title"));

		Ion.with(getSherlockActivity(), b.getString("url")).asJsonObject().setCallback(new FutureCallback<JsonObject>() {
			@Override
			public void onCompleted(Exception e, JsonObject json) {
				spb.setVisibility(View.GONE);
				if (e != null) {
					Toast.makeText(webview.getContext(), "Error loading data", Toast.LENGTH_LONG).show();
				} else {
					// The answer must have the form {"page": {"title": ..., "content": ...}}, with
					// both values as strings.
					JsonObject page = json.get("page").getAsJsonObject();
					// unescapeXml turns entities into characters, so a title "About &amp; Contact"
					// becomes "About & Contact"; jsoup escapes the & again when the document is
					// written out, which is why ScreensTest finds "&amp;" in the h1.
					show(StringEscapeUtils.unescapeXml(page.get("title").getAsString()),
							StringEscapeUtils.unescapeXml(page.get("content").getAsString()));
				}
			}
		});
		return v;
	}

	private void show(String title, String content) {
		try {
			// Chooses the template by platform level: ICS and later get index.html, older versions
			// get index_preics.html. The template is used below as a format string, filled with
			// the title and then the content.
			InputStream input = webview.getContext().getAssets().open(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH ? "index.html" : "index_preics.html");
			// The buffer is sized by available() and filled by one read. new String decodes it
			// with the platform's default charset.
			byte[] buffer = new byte[input.available()];
			input.read(buffer);
			input.close();

			Document doc = Jsoup.parse(String.format(new String(buffer), title, content));
			// Drops every height attribute on img tags. For example, <img height="120" width="80">
			// keeps only width="80".
			doc.select("img[height]").removeAttr("height");
			webview.loadDataWithBaseURL("file:///android_asset/", doc.toString(), "text/html", "utf-8", null);
		} catch (IOException e) {
			// On an IOException the trace is printed and nothing is loaded, so the WebView stays
			// empty.
			e.printStackTrace();
		}
	}
}
