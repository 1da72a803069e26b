/*
 * Stand-in for the school's WordPress site and the news feeds that it links to, which can't be
 * reached from here: an HTTP server on 127.0.0.1 that answers, from site.json, the JSON API
 * requests, the RSS feeds and the images that the app asks for. start() makes it the proxy of Ion
 * and java.net, so the app's urls stay as they are.
 */
package school;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.koushikdutta.ion.Ion;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Reads site.json once when built and serves it from a loopback server on a port the system picks,
 * so start() must run before the app makes requests. handle() routes each request: a path ending
 * in .png gets image.png, and a url whose scheme, host and path match a feed's url gets RSS built
 * from that feed's items. Anything else is parsed as a query string and answered by api(), or gets
 * a 404 when api() has none. A url containing failOnce also gets a 404, once. await() steps
 * Robolectric's main looper 50 ms at a time and fails after 20 seconds.
 */
public class SchoolSite {
	private static final String DIR = "stubs/site/school/";
	private final JsonObject data;
	private final HttpServer server;
	/** The next request whose url contains this text fails, as a dropped connection would. */
	public volatile String failOnce;

	private SchoolSite() throws IOException {
		data = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DIR + "site.json")), StandardCharsets.UTF_8)).getAsJsonObject();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** Starts the site and points Ion and java.net at it. */
	public static SchoolSite start(Context context) throws IOException {
		SchoolSite site = new SchoolSite();
		String port = String.valueOf(site.server.getAddress().getPort());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		Ion.getDefault(context).configure().proxy("127.0.0.1", Integer.parseInt(port));
		return site;
	}

	public void stop() {
		server.stop(0);
	}

	/** Runs the main looper, with its clock, until the app has done what the condition waits for. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String type = "application/json; charset=UTF-8";
		byte[] body;
		JsonObject feed = find("feeds", "url", uri.getScheme() + "://" + uri.getHost() + uri.getPath());
		if (uri.getPath().endsWith(".png")) {
			type = "image/png";
			body = Files.readAllBytes(Paths.get(DIR + "image.png"));
		} else if (feed != null) {
			type = "application/rss+xml; charset=UTF-8";
			body = rss(feed).getBytes(StandardCharsets.UTF_8);
		} else {
			JsonObject answer = api(query(uri.getRawQuery()));
			body = answer == null ? null : answer.toString().getBytes(StandardCharsets.UTF_8);
		}
		if (failOnce != null && uri.toString().contains(failOnce)) {
			failOnce = null;
			body = null;
		}
		// No cached answers and no kept-alive connections, which would outlive a test's site.
		exchange.getResponseHeaders().set("Cache-Control", "no-store");
		exchange.getResponseHeaders().set("Connection", "close");
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", type);
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body);
			out.close();
		}
		exchange.close();
	}

	/** The WordPress JSON API calls that the app makes; null for any other. */
	private JsonObject api(Map<String, String> q) {
		JsonObject answer = new JsonObject();
		String call = String.valueOf(q.get("json"));
		if (call.equals("1") && q.containsKey("page_id")) {
			JsonObject page = find("pages", "id", q.get("page_id"));
			if (page == null)
				return null;
			answer.add("page", page);
		} else if (call.equals("get_page_index")) {
			JsonArray pages = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("pages")) {
				JsonObject page = new JsonObject();
				page.addProperty("title_plain", e.getAsJsonObject().get("title").getAsString());
				page.addProperty("url", "http://www.school.example/news_app/?page_id=" + e.getAsJsonObject().get("id").getAsString());
				pages.add(page);
			}
			answer.add("pages", pages);
		} else if (call.equals("get_category_index")) {
			JsonArray categories = new JsonArray();
			for (JsonElement e : data.getAsJsonArray("categories")) {
				JsonObject category = new JsonObject();
				category.add("slug", e.getAsJsonObject().get("slug"));
				category.add("title", e.getAsJsonObject().get("title"));
				categories.add(category);
			}
			answer.add("categories", categories);
		} else if (call.equals("get_category_posts")) {
			JsonObject category = find("categories", "slug", q.get("category_slug"));
			if (category == null)
				return null;
			JsonArray all = category.getAsJsonArray("posts");
			int perPage = data.get("posts_per_page").getAsInt();
			int page = q.containsKey("page") ? Integer.parseInt(q.get("page")) : 1;
			JsonArray posts = new JsonArray();
			for (int i = (page - 1) * perPage; i >= 0 && i < Math.min(all.size(), page * perPage); i++)
				posts.add(all.get(i));
			answer.add("posts", posts);
			answer.addProperty("pages", (all.size() + perPage - 1) / perPage);
		} else {
			return null;
		}
		return answer;
	}

	private String rss(JsonObject feed) {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
				.append("<rss version=\"2.0\" xmlns:content=\"http://purl.org/rss/1.0/modules/content/\"><channel>")
				.append("<title>").append(escape(feed.get("title"))).append("</title>")
				.append("<link>").append(escape(feed.get("url"))).append("</link>");
		for (JsonElement e : feed.getAsJsonArray("items")) {
			JsonObject item = e.getAsJsonObject();
			sb.append("<item><title>").append(escape(item.get("title"))).append("</title>");
			if (item.has("link"))
				sb.append("<link>").append(escape(item.get("link"))).append("</link>");
			sb.append("<description>").append(escape(item.get("description"))).append("</description>");
			if (item.has("content"))
				sb.append("<content:encoded>").append(escape(item.get("content"))).append("</content:encoded>");
			sb.append("</item>\n");
		}
		return sb.append("</channel></rss>\n").toString();
	}

	private static String escape(JsonElement text) {
		return text.getAsString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private JsonObject find(String list, String key, String value) {
		for (JsonElement e : data.getAsJsonArray(list)) {
			if (e.getAsJsonObject().get(key).getAsString().equals(value))
				return e.getAsJsonObject();
		}
		return null;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] kv = pair.split("=", 2);
				q.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
		}
		return q;
	}
}
