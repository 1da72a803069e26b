/*
 * Builds the navigation list that HomeActivity receives while a splash image is shown. onCreate
 * calls loadAds, and each loader's network callback calls the next: loadAds, then loadKhmerSites,
 * then loadEngSites, then startHome. loadJson, when called, runs loadPages, which also leads into
 * loadKhmerSites. Every loader appends to the shared item list, so the call order sets the order
 * of sections. A failed fetch in any loader shows a toast and finishes the activity, so no later
 * loader and no HomeActivity run.
 */
package kh.edu.iic.iicnewsreader;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;

import java.util.ArrayList;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SplashActivity extends SherlockActivity {
	// Splash screen timer
	private static int SPLASH_TIME_OUT = 3000;
	ImageView splash;
		
	/**
	 * Headers and entries in display order; loaders only append and never clear it, so the same
	 * loader run twice would add duplicates.
	 */
	private ArrayList<Category> item = new ArrayList<Category>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		splash = (ImageView) findViewById(R.id.imageView1);
		loadAds();		
	}
	
	private void loadAds() {
		// Reads page 45 as JSON, takes its HTML content, and uses the href of the first anchor as
		// the splash image URL.
		Ion.with(SplashActivity.this, "http://www.school.example/news_app/?page_id=45&json=1").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject json) {
		        if (e != null) {
					Toast.makeText(getApplicationContext(), "Error loading data",
							Toast.LENGTH_LONG).show();
					// Finishing here ends the chain, so the site lists are never loaded.
					finish();
		        } else {
		        	JsonObject page_o = json.get("page").getAsJsonObject();
					JsonElement result = page_o.get("content");
					// The content field arrives XML-escaped and must be unescaped before Jsoup can
					// see real tags.
					String data = StringEscapeUtils.unescapeXml(result.getAsString());
					
					Element imglink = Jsoup.parse(data).select("a").first();

		    		// If the bitmap cannot be fetched, the launcher icon is shown instead.
		    		Builders.Any.BF builder = Ion.with(getApplicationContext(), imglink.attr("href")).withBitmap().error(R.drawable.ic_launcher);

		    		builder.intoImageView(splash).setCallback(new FutureCallback<ImageView>()
		    		{
		    		    @Override
		    		    public void onCompleted(Exception e, ImageView image)
		    		    {
		    		            // This runs whether or not the image loaded, so a missing splash
		    		            // image does not block the lists.
		    		            loadKhmerSites();
		    		    }
		    		});
		        }
			}		    
		});
	}
	
	private void loadJson() {	
		// Adds a "School Information" section with one entry per category. Each link is "json:"
		// plus the category slug, and the method then continues with loadPages.
		item.add(new CategoryHeader("School Information"));

		Ion.with(SplashActivity.this, "http://www.school.example/news_app/?json=get_category_index").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject json) {
		        if (e != null) {
		        	Toast.makeText(getApplicationContext(), "Error loading data",
							Toast.LENGTH_LONG).show();
					finish();
		        } else {
			        JsonArray categories_o = json.getAsJsonArray("categories");
			        for (int i = 0; i < categories_o.size(); i++) {
						JsonObject category_o = categories_o.get(i).getAsJsonObject();
						JsonElement title = category_o.get("title");
						JsonElement url = category_o.get("slug");
						String title_d = StringEscapeUtils.unescapeXml(title.getAsString());
						item.add(new CategoryItem(title_d, "json:"+url.getAsString()));
						
			        }
			        loadPages();
		        }
			}		    
		});
	}
	
	private void loadPages() {	

		Ion.with(SplashActivity.this, "http://www.school.example/news_app/?json=get_page_index").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject json) {
		        if (e != null) {
		        	Toast.makeText(getApplicationContext(), "Error loading data",
							Toast.LENGTH_LONG).show();
					finish();
		        } else {
			        JsonArray pages_o = json.getAsJsonArray("pages");
			        for (int i = 0; i < pages_o.size(); i++) {
						JsonObject page_o = pages_o.get(i).getAsJsonObject();
						JsonElement title = page_o.get("title_plain");
						JsonElement url = page_o.get("url");
						String title_d = StringEscapeUtils.unescapeXml(title.getAsString());
						String url_d = StringEscapeUtils.unescapeXml(url.getAsString());
						// Pages 36 and 45 are the pages this class already reads as the Khmer site
						// list and the splash image, so they are left out. Appending "&json=1"
						// requests the JSON form the other fetches use; for example,
						// "...?page_id=12" becomes "...?page_id=12&json=1".
						if(!url_d.endsWith("page_id=36") && !url_d.endsWith("page_id=45")){
							item.add(new CategoryItem(title_d, url_d+"&json=1"));
						}
			        }
			        loadKhmerSites();
		        }
			}		    
		});
	}

	private void loadKhmerSites() {
		item.add(new CategoryHeader("Khmer News"));

		Ion.with(SplashActivity.this, "http://www.school.example/news_app/?page_id=36&json=1").asJsonObject().setCallback(new FutureCallback<JsonObject>() {    
		    @Override
		    public void onCompleted(Exception e, JsonObject json) {
		        if (e != null) {
		        	Toast.makeText(getApplicationContext(), "Error loading data",
							Toast.LENGTH_LONG).show();
					finish();
		        } else {
					JsonObject page_o = json.get("page").getAsJsonObject();
					JsonElement result = page_o.get("content");
					String data = StringEscapeUtils.unescapeXml(result.getAsString());
					
					// Each anchor that has an href becomes an entry titled by its visible text,
					// with link "rss:" plus the href.
					Elements sites = Jsoup.parse(data).select("a[href]");

					for (Element site : sites) {
			    		String title_d = site.text();
			    		
			    		item.add(new CategoryItem(title_d, "rss:"+site.attr("href")));
					}
					loadEngSites();
		        }
			}		    
		});
	}
	
	private void loadEngSites() {
		// Same parsing as loadKhmerSites, but for page 49, and the links are prefixed with "web:".
		item.add(new CategoryHeader("English News"));
		
		Ion.with(SplashActivity.this, "http://www.school.example/news_app/?page_id=49&json=1").asJsonObject().setCallback(new FutureCallback<JsonObject>() {
		    @Override
		    public void onCompleted(Exception e, JsonObject json) {
		        if (e != null) {
		        	Toast.makeText(getApplicationContext(), "Error loading data",
							Toast.LENGTH_LONG).show();
					finish();
		        } else {
					JsonObject page_o = json.get("page").getAsJsonObject();
					JsonElement result = page_o.get("content");
					String data = StringEscapeUtils.unescapeXml(result.getAsString());

					Elements sites = Jsoup.parse(data).select("a[href]");

					for (Element site : sites) {
			    		String title_d = site.text();
			    		item.add(new CategoryItem(title_d, "web:"+site.attr("href")));
					}
					
					// startHome is reached only after this last list, so HomeActivity gets every
					// section.
					startHome();
		        }
			}
		});
	}
	
	public void startHome(){
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				// This method will be executed once the timer is over
				// Start your app main activity
				
				Bundle b = new Bundle();
				// The list travels under the key "item"; putParcelableArrayList requires Category
				// to be Parcelable.
				b.putParcelableArrayList("item", item);
				
				// Finishing the splash means Back from HomeActivity will not return to it.
				SplashActivity.this.finish();
				Intent i = new Intent(getApplicationContext(), HomeActivity.class);
				i.putExtras(b);
				startActivity(i);
			}
		}, SPLASH_TIME_OUT);
	}
}
