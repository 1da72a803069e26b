/*
 * Stand-in for simple_rss2_android's callback, which no registry serves: SimpleRss2Parser answers
 * here on the main thread.
 */
package at.theengine.android.simple_rss2_android;

import java.util.List;

public interface SimpleRss2ParserCallback {
	void onFeedParsed(List<RSSItem> items);

	void onError(Exception ex);
}
