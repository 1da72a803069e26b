/*
 * Stand-in for simple_rss2_android's RSSItem, which no registry serves: one item of an RSS 2.0
 * feed. getContent is the item's content:encoded, null when it has none.
 */
package at.theengine.android.simple_rss2_android;

public class RSSItem {
	private final String title;
	private final String link;
	private final String description;
	private final String content;

	public RSSItem(String title, String link, String description, String content) {
		this.title = title;
		this.link = link;
		this.description = description;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}

	public String getDescription() {
		return description;
	}

	public String getContent() {
		return content;
	}
}
