/*
 * Stand-in for simple_rss2_android's parser, which no registry serves: parseAsync fetches the RSS
 * 2.0 feed off the main thread, parses it with jsoup and answers the callback on the main thread.
 */
package at.theengine.android.simple_rss2_android;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;

/**
 * Each parseAsync call starts a thread that builds one RSSItem per channel item, using each tag's
 * trimmed text or null, then posts the list or any thrown exception to the main looper.
 */
public class SimpleRss2Parser {
	private final String mUrl;
	private final SimpleRss2ParserCallback mCallback;

	public SimpleRss2Parser(String url, SimpleRss2ParserCallback callback) {
		mUrl = url;
		mCallback = callback;
	}

	public void parseAsync() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final List<RSSItem> items = parse();
					handler.post(new Runnable() {
						@Override
						public void run() {
							mCallback.onFeedParsed(items);
						}
					});
				} catch (final Exception e) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							mCallback.onError(e);
						}
					});
				}
			}
		}).start();
	}

	private List<RSSItem> parse() throws IOException {
		InputStream in = new URL(mUrl).openStream();
		Document doc;
		try {
			doc = Jsoup.parse(in, "UTF-8", mUrl, Parser.xmlParser());
		} finally {
			in.close();
		}
		List<RSSItem> items = new ArrayList<RSSItem>();
		for (Element item : doc.select("channel > item")) {
			items.add(new RSSItem(text(item, "title"), text(item, "link"), text(item, "description"), text(item, "content|encoded")));
		}
		return items;
	}

	private static String text(Element item, String tag) {
		Element e = item.selectFirst(tag);
		return e == null ? null : e.wholeText().trim();
	}
}
