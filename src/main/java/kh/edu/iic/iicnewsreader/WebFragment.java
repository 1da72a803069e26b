/*
 * Browses a URL inside a WebView, with JavaScript and DOM storage on and links kept inside the
 * view. The URL and the activity title come from the fragment's arguments. Before Ice Cream
 * Sandwich, two timers keep loading a Khmer rendering script into the page. One fires every second
 * while a page is loading, and the other every three seconds once loading has finished. Both skip
 * a tick while the soft keyboard is accepting text or there is no network. The script is read once
 * from a raw resource and then cached.
 */
package kh.edu.iic.iicnewsreader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class WebFragment extends SherlockFragment {
	public WebView webview;
	private SmoothProgressBar spb;
	private Button viewfull;
	private String mKhmerRenderString = null;
	
	/**
	 * Set in onPageStarted and cleared in onPageFinished; it decides which of the two timers may
	 * inject the script.
	 */
	private boolean isLoading = false;
	private String url = "";
	private Timer urlLoadingTimer, regularTimer;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.viewarticle, null);
		viewfull = (Button) v.findViewById(R.id.viewfull);
		viewfull.setVisibility(View.GONE);
		spb = (SmoothProgressBar) v.findViewById(R.id.progressbar);
		
		if (getArguments() != null) {
			Bundle b = getArguments();
			url = b.getString("url");
			getSherlockActivity().setTitle(b.getString("title"));
		}
		
		webview = (WebView) v.findViewById(R.id.webview);
		webview.setVerticalScrollbarOverlay(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setLoadWithOverviewMode(true);
		webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setAllowFileAccess(false);
		webview.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int progress) {
				if (progress == 100) {
					spb.setVisibility(View.GONE);
				}
			}
		});
		
		webview.setWebViewClient(new WebViewClient() {		
			public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) { 
				Toast.makeText(view.getContext(), description, Toast.LENGTH_SHORT).show();
			}
			// Returning false lets the WebView follow links itself, which keeps the history that
			// ViewFullFragment's Back uses.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            return false;
	        }
			
			public void onPageStarted(WebView  view ,String url ,Bitmap favicon) {
				isLoading = true;
				// The bar is shown again for each page start and hidden by the chrome client when
				// progress reaches 100.
				spb.setVisibility(View.VISIBLE);
			}
		      
			public void onPageFinished(WebView view, String url){
				isLoading = false;
			}
			
		});
		
		webview.loadUrl(url);
		
		// Older WebViews: periodically inject the Khmer rendering script
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			long renderingRateUrl = 1000; // in milliseconds
			urlLoadingTimer = new Timer();
			// TimerTask runs on a background thread, so the actual loadUrl is posted to the
			// WebView's UI thread.
			urlLoadingTimer.schedule(new TimerTask() {
				@Override
		        public void run() {
					InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Fires only while a page is loading, re-applying the script as content
					// arrives. It is skipped while the keyboard is up, so an input being typed in
					// is not interrupted.
					if(isLoading && !imm.isAcceptingText() && checkInternetConnection()) {
						webview.post(new Runnable() {
							public void run() {
								webview.loadUrl(getKhmerRenderString(webview.getContext()));
							}
						});
					}
				}
			}, renderingRateUrl, renderingRateUrl);
			
			long renderingRefreshRate = 3000; // in milliseconds
			regularTimer = new Timer();
			regularTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) getSherlockActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					// Works as the complement of the loading timer: it covers finished pages at a
					// slower three-second rate.
					if(!imm.isAcceptingText() && !isLoading && checkInternetConnection()) {
						webview.post(new Runnable() {
							public void run() {
								webview.loadUrl(getKhmerRenderString(webview.getContext()));
							}
						});
					}
				}
			}, renderingRefreshRate, renderingRefreshRate);
		}
				
		return v;
	}
	
	@Override
	public void onDestroyView() {
		// The timers tick only while the view that onCreateView made them for exists.
		if (urlLoadingTimer != null) {
			// Both timers are created together, so a non-null urlLoadingTimer means regularTimer
			// exists too.
			urlLoadingTimer.cancel();
			regularTimer.cancel();
		}
		super.onDestroyView();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	private boolean checkInternetConnection() {
		ConnectivityManager conMgr = (ConnectivityManager) getSherlockActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns true only when an active network exists and reports itself both available and
		// connected.
		if (conMgr.getActiveNetworkInfo() != null
				&& conMgr.getActiveNetworkInfo().isAvailable()
				&& conMgr.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Returns null when the URL is malformed or cannot be opened; the caller owns the stream and
	 * must close it.
	 */
	public static InputStream getInputStreamFromUrl(String url) {
        InputStream content = null;
        try {
            URL location = new URL(url);
             content = location.openStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

	/**
	 * The first call reads the script and later calls return the cached string. If reading fails
	 * partway, only the lines read so far are cached and they are never re-read.
	 */
	public String getKhmerRenderString(Context context) {
		if (mKhmerRenderString == null) {

			InputStream in;
			// Android 2.1 gets its own variant of the script.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
				in = context.getResources().openRawResource(R.raw.khmerrender_eclair);
			} else {
				in = context.getResources().openRawResource(R.raw.khmerrender);
			}
			
			if (in != null) {
				InputStreamReader isr;
				BufferedReader br;
				String read;
				StringBuilder sb = new StringBuilder();
				
				try {
					isr = new InputStreamReader(in, "UTF-8");
					br = new BufferedReader(isr);
					
					while ((read = br.readLine()) != null) {
						// Drops blank lines and lines beginning with "//", and gives each kept
						// line a newline. For example, the lines "a", "", "// x" and "b" become
						// "a\nb\n".
						if (read.length() > 0 && !read.startsWith("//")) {
							sb.append(read).append("\n");
						}
					}
	
				} catch (IOException e) {
					Log.w("KhmerRender", "Unable to load KhmerRender: " + e.getMessage());
				} finally {
					try {
						in.close();
					} catch (IOException e) {
						Log.w("KhmerRender", "Unable to load KhmerRender: " + e.getMessage());
					}
				}
				
				mKhmerRenderString = sb.toString();
			} else {
				// An empty string is cached so that the null check above does not try again.
				mKhmerRenderString = "";
			}
		}
		return mKhmerRenderString;
	}
}
