// Part of the stand-in backend (see StubServer), area "discover, recommendations & news": its routes and state, seeded from seed/<area>.json.
// The 发现 entries, the recommendation pages, the news categories and items (with view counts) and the pages they link to.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import stubserver.StubServer.Request;

/**
 * Loads the discover groups, recommendations, news categories and news items from the seed once in
 * register. Discover items are numbered from 1 in seed order, and news items take ids from a
 * counter that /admin/news keeps advancing, with new items put at the front of the list. The view
 * routes, /admin/news and userList answer without login, and userList then shows only items whose
 * dstatus is 0; the other routes require server.need. Recommendation and news lists return every
 * top entry and page the rest from a zero-based page_index. updateViewCount raises the stored
 * count that viewCount and the news page read.
 */
public class DiscoverApi implements StubServer.Handler {
	private static final Comparator<JsonNode> BY_INDEX = new Comparator<JsonNode>() {
		public int compare(JsonNode a, JsonNode b) {
			return a.path("dindex").asInt() - b.path("dindex").asInt();
		}
	};

	private StubServer server;
	private final List<JsonNode> discover = new ArrayList<JsonNode>();
	private final List<ObjectNode> recommends = new ArrayList<ObjectNode>();
	private JsonNode categories;
	/** News items, newest first: {id, c (category id), top, title, viewCount}. */
	private final List<ObjectNode> news = new ArrayList<ObjectNode>();
	private int nextNewsId = 1;

	public void register(StubServer s) {
		server = s;
		JsonNode seed = s.seed("discover");
		int id = 1;
		for (JsonNode g : seed.path("discover"))
			for (JsonNode i : g.path("items"))
				((ObjectNode) i).put("id", id++);
		for (JsonNode g : seed.path("discover"))
			discover.add(g);
		for (JsonNode r : seed.path("recommends"))
			recommends.add((ObjectNode) r);
		categories = seed.path("categories");
		for (JsonNode n : seed.path("news"))
			news.add(newsItem((ObjectNode) n));
		s.on(this, "/appdiscover/userList", "/appdiscover/view", "/recommend/getPage", "/recommend/view",
				"/appnews/list", "/appnewsitem/list", "/appnewsitem/updateViewCount", "/appnewsitem/view",
				"/admin/news");
	}

	public Object handle(Request req) throws Exception {
		String path = req.path;
		int id = req.intParam("id", 0);
		if (path.equals("/appdiscover/userList"))
			return userList(server.account(req) != null);
		if (path.equals("/appdiscover/view")) {
			for (JsonNode g : discover)
				for (JsonNode i : g.path("items"))
					if (i.path("id").asInt() == id)
						return page(i.path("dname").asText(), "", i.path("page").asText());
			return null;
		}
		if (path.equals("/recommend/view")) {
			if (id < 1 || id > recommends.size())
				return null;
			ObjectNode r = recommend(id - 1);
			return page(r.path("r_title").asText(), r.path("r_image_url").asText(), "<p><img src='"
					+ r.path("u_head_url").asText() + "' width='48'> 推荐者：老农推荐中心</p>");
		}
		if (path.equals("/appnewsitem/view")) {
			ObjectNode n = findNews(id);
			return n == null ? null : page(n.path("title").asText(), image(n), "<p>" + n.path("title").asText()
					+ "。更多内容请关注老农科技。</p><p>阅读 " + n.path("viewCount").asInt() + "</p>");
		}
		if (path.equals("/admin/news")) {
			ObjectNode n = StubServer.JSON.createObjectNode();
			n.put("c", req.intParam("category_id", 1));
			n.put("top", "1".equals(req.param("top")));
			n.put("title", req.param("title", "新闻"));
			news.add(0, newsItem(n));
			return StubServer.ok().put("id", n.path("id").asInt());
		}
		server.need(req);
		int size = Math.max(1, req.intParam("page_total", 15)), from = Math.max(0, req.intParam("page_index", 0)) * size;
		if (path.equals("/recommend/getPage")) {
			ObjectNode r = StubServer.ok();
			ArrayNode top = r.putArray("topRecommends"), normal = r.putArray("normalRecommends");
			int n = 0;
			for (int i = 0; i < recommends.size(); i++)
				if (recommends.get(i).path("top").asBoolean())
					top.add(recommend(i));
				else if (n++ >= from && normal.size() < size)
					normal.add(recommend(i));
			return r;
		}
		if (path.equals("/appnews/list"))
			return StubServer.ok().set("list_appnews", categories);
		if (path.equals("/appnewsitem/list")) {
			int c = req.intParam("category_id", 0), n = 0;
			ObjectNode r = StubServer.ok();
			ArrayNode items = r.putArray("list_appnews_item"), top = r.putArray("top_list_appnews_item");
			for (ObjectNode i : news)
				if (i.path("c").asInt() != c)
					continue;
				else if (i.path("top").asBoolean())
					top.add(brief(i));
				else if (n++ >= from && items.size() < size)
					items.add(brief(i));
			return r;
		}
		ObjectNode n = findNews(req.intParam("newsId", 0));
		if (n == null)
			return StubServer.err(-1, "资讯不存在");
		n.put("viewCount", n.path("viewCount").asInt() + 1);
		return StubServer.ok().put("viewCount", n.path("viewCount").asInt());
	}

	/** How often the news item has been opened (updateViewCount), -1 if there is no such item. */
	public int viewCount(int newsId) {
		ObjectNode n = findNews(newsId);
		return n == null ? -1 : n.path("viewCount").asInt();
	}

	/** The groups in dindex order, each with its phone entries (disPad 0) the caller may see: dstatus 0 is shown to
	 * everyone, 1 and 2 only after login. */
	private ObjectNode userList(boolean loggedIn) {
		List<JsonNode> groups = new ArrayList<JsonNode>(discover);
		Collections.sort(groups, BY_INDEX);
		ObjectNode r = StubServer.ok();
		ArrayNode out = r.putArray("listAppDiscovers");
		for (JsonNode g : groups) {
			ObjectNode o = out.addObject();
			o.put("dname", g.path("dname").asText());
			o.put("dindex", g.path("dindex").asInt());
			List<JsonNode> items = new ArrayList<JsonNode>();
			for (JsonNode i : g.path("items"))
				if (i.path("disPad").asInt() == 0 && (loggedIn || i.path("dstatus").asInt() == 0))
					items.add(i);
			Collections.sort(items, BY_INDEX);
			ArrayNode a = o.putArray("tbAppDiscoverItems");
			for (JsonNode i : items) {
				ObjectNode e = a.addObject();
				for (String k : new String[] { "dname", "dindex", "dstatus", "disPad" })
					e.set(k, i.get(k));
				e.put("dimageUrl", "http://app.example/img/discover" + i.path("id").asInt() + ".png");
				e.put("dlinkUrl", "http://server.example/appdiscover/view?id=" + i.path("id").asInt());
			}
		}
		return r;
	}

	private ObjectNode recommend(int i) {
		ObjectNode r = StubServer.JSON.createObjectNode();
		r.put("r_title", recommends.get(i).path("r_title").asText());
		r.put("r_image_url", "http://app.example/img/recommend" + (i + 1) + ".png");
		r.put("u_head_url", "http://app.example/img/recommend_head" + (i + 1) + ".png");
		r.put("share_url", "http://server.example/recommend/view?id=" + (i + 1));
		return r;
	}

	private ObjectNode newsItem(ObjectNode n) {
		n.put("id", nextNewsId++);
		n.put("viewCount", 0);
		return n;
	}

	private ObjectNode findNews(int id) {
		for (ObjectNode n : news)
			if (n.path("id").asInt() == id)
				return n;
		return null;
	}

	private static String image(ObjectNode n) {
		return "http://app.example/img/news" + n.path("id").asInt() + ".png";
	}

	private static ObjectNode brief(ObjectNode n) {
		ObjectNode o = StubServer.JSON.createObjectNode();
		o.put("id", n.path("id").asInt());
		o.put("title", n.path("title").asText());
		o.put("imageUrl", image(n));
		o.put("linkUrl", "http://server.example/appnewsitem/view?id=" + n.path("id").asInt());
		return o;
	}

	private static String page(String title, String img, String body) {
		String t = title.replace("&", "&amp;").replace("<", "&lt;");
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
				+ "<title>" + t + " - 老农科技</title></head><body><h2>" + t + "</h2>"
				+ (img.length() == 0 ? "" : "<img src='" + img + "' style='width:100%'>") + body + "</body></html>";
	}
}
