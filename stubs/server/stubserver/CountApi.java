// Part of the stand-in backend (see StubServer), area "statistics": each account's follow/cancel events (the
// daily user report is computed from them), its article statistics, and the ranking of public accounts with their
// articles; seeded from seed/count.json.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Account;
import stubserver.StubServer.Request;

/**
 * Builds each account's follow events and article rows in register, turning every seed daysAgo
 * into an epoch day counted from the date at startup, and sorts the ranking by ufansCount, highest
 * first. handle serves the two HTML pages and /admin/follow without login, and every other route
 * requires server.need. Follower totals always come from followersAt, which adds +1 or -1 for each
 * event up to the given day to the seeded starting count. Events appended by /admin/follow
 * therefore change both the daily report and the first index entry of article rows. Ranking and
 * ranked-article lists page from index 0, while article statistics page from 1.
 */
public class CountApi implements StubServer.Handler {
	/** Rows per page of /count/getArticleAnaly (the app sends no size). */
	static final int ARTICLE_PAGE = 10;
	/** Full days /count/getUserCount reports, yesterday first (today's events count from tomorrow). */
	static final int REPORT_DAYS = 7;
	private static final String[] READS = { "阅读人数", "阅读次数", "原文人数", "原文次数", "分享人数", "分享次数", "收藏人数",
			"收藏次数" };

	static final class Event {
		final long day;
		final String fakeid;
		final boolean cancel;

		Event(long day, String fakeid, boolean cancel) {
			this.day = day;
			this.fakeid = fakeid;
			this.cancel = cancel;
		}
	}

	private StubServer server;
	/** Followers of each account (by tag) before its first event. */
	private final Map<String, Integer> before = new HashMap<String, Integer>();
	/** Follow and cancel events of each account, as they happened. */
	private final Map<String, List<Event>> events = new HashMap<String, List<Event>>();
	/** Article statistics of each account, newest first: {title, day (epoch day), reads[8]}. */
	private final Map<String, List<JsonNode>> articles = new HashMap<String, List<JsonNode>>();
	/** Ranked public accounts as UserDetail (with ufansCount), most followers first. */
	private final List<ObjectNode> ranking = new ArrayList<ObjectNode>();

	private JsonNode rankedArticles;

	public void register(StubServer s) {
		server = s;
		JsonNode seed = s.seed("count");
		long today = LocalDate.now().toEpochDay();
		for (Account a : s.accounts.values()) {
			JsonNode c = seed.path(a.tag);
			before.put(a.tag, c.path("followersBefore").asInt());
			List<Event> es = new ArrayList<Event>();
			for (JsonNode e : c.path("events"))
				es.add(new Event(today - e.path("daysAgo").asInt(), e.path("fake_id").asText(), e.path("cancel").asBoolean()));
			events.put(a.tag, es);
			List<JsonNode> as = new ArrayList<JsonNode>();
			for (JsonNode t : c.path("articles"))
				as.add(((ObjectNode) t.deepCopy()).put("day", today - t.path("daysAgo").asInt()));
			articles.put(a.tag, as);
		}
		for (JsonNode r : seed.path("ranking")) {
			String p = r.get(0).asText();
			ranking.add(StubServer.JSON.createObjectNode().put("upassPort", p).put("uname", r.get(1).asText())
					.put("utype", r.get(2).asText()).put("usignature", r.get(3).asText()).put("ufansCount", r.get(4).asInt())
					.put("uheadUrl", "http://app.example/img/rank_" + p + ".png")
					.put("ushareUrl", "http://server.example/ranking/view?passport=" + p));
		}
		Collections.sort(ranking, new Comparator<ObjectNode>() {
			public int compare(ObjectNode x, ObjectNode y) {
				return y.path("ufansCount").asInt() - x.path("ufansCount").asInt();
			}
		});
		rankedArticles = seed.path("rankedArticles");
		s.on(this, "/count/getUserCount", "/count/getArticleAnaly", "/ranking/get", "/ranking/view", "/articleAnaly/list",
				"/articleAnaly/view", "/admin/follow");
	}

	public Object handle(Request req) throws Exception {
		if (req.path.equals("/ranking/view") || req.path.equals("/articleAnaly/view"))
			return page(req);
		if (req.path.equals("/admin/follow"))
			return follow(req);
		Account a = server.need(req);
		if (req.path.equals("/count/getUserCount"))
			return userCount(a.tag);
		if (req.path.equals("/count/getArticleAnaly")) {
			ObjectNode r = StubServer.ok();
			ArrayNode list = r.putArray("list_article");
			List<JsonNode> as = articles.get(a.tag);
			int from = (req.intParam("page_index", 1) - 1) * ARTICLE_PAGE;
			for (int i = Math.max(0, from); i < Math.min(as.size(), from + ARTICLE_PAGE); i++) {
				JsonNode t = as.get(i);
				long day = t.path("day").asLong();
				ArrayNode index = list.addObject().put("time", LocalDate.ofEpochDay(day).toString())
						.put("title", t.path("title").asText()).putArray("index");
				index.add("送达 " + followersAt(a.tag, day));
				for (int k = 0; k < READS.length; k++)
					index.add(READS[k] + " " + t.path("reads").path(k).asInt());
			}
			return r;
		}
		int size = Math.max(1, req.intParam(req.path.equals("/ranking/get") ? "pageSize" : "page_total", 15));
		int from = Math.max(0, req.intParam(req.path.equals("/ranking/get") ? "pageIndex" : "page_index", 0)) * size;
		ObjectNode r = StubServer.ok();
		if (req.path.equals("/ranking/get")) {
			ArrayNode list = r.putArray("fansRankingModels");
			for (int i = from; i < Math.min(ranking.size(), from + size); i++)
				list.add(ranking.get(i));
			return r;
		}
		String p = req.param("u_pass_port", "");
		JsonNode as = rankedArticles.path(p);
		ArrayNode list = r.putArray("list_articleAnaly");
		for (int i = from; i < Math.min(as.size(), from + size); i++)
			list.addObject().put("atitle", as.get(i).get(0).asText()).put("atime", noonMillis(as.get(i).get(1).asText()))
					.put("aindex", "阅读 " + as.get(i).get(2).asInt())
					.put("aimageUrl", "http://app.example/img/article_" + p + "_" + i + ".png")
					.put("alinkUrl", "http://server.example/articleAnaly/view?passport=" + p + "&i=" + i);
		return r;
	}

	/** The last REPORT_DAYS full days, yesterday first: who followed, who cancelled, the net and the followers at the
	 * day's end. */
	private ObjectNode userCount(String tag) {
		ObjectNode r = StubServer.ok();
		ArrayNode list = r.putArray("list_user");
		long today = LocalDate.now().toEpochDay();
		for (long d = today - 1; d >= today - REPORT_DAYS; d--) {
			int in = 0, out = 0;
			for (Event e : events.get(tag))
				if (e.day == d && e.cancel)
					out++;
				else if (e.day == d)
					in++;
			list.addObject().put("time", LocalDate.ofEpochDay(d).toString().substring(5)).put("newUser", in)
					.put("cancelUser", out).put("netUser", in - out).put("cumulateUser", followersAt(tag, d));
		}
		return r;
	}

	/** Followers of the account at the end of the day. */
	int followersAt(String tag, long day) {
		int n = before.get(tag);
		for (Event e : events.get(tag))
			if (e.day <= day)
				n += e.cancel ? -1 : 1;
		return n;
	}

	/** /admin/follow?tag=&fakeid=[&cancel=1][&daysAgo=n]: a follower follows (or cancels) on that day (default today). */
	private ObjectNode follow(Request req) {
		String tag = req.param("tag", "");
		if (!events.containsKey(tag))
			return StubServer.err(-1, "no such account");
		long day = LocalDate.now().toEpochDay() - req.intParam("daysAgo", 0);
		events.get(tag).add(new Event(day, req.param("fakeid", ""), "1".equals(req.param("cancel"))));
		return StubServer.ok().put("followers", followersAt(tag, day));
	}

	/** The public page of a ranked account (its share link) or of one of its articles. */
	private Object page(Request req) {
		String p = req.param("passport", "");
		ObjectNode u = null;
		for (ObjectNode o : ranking)
			if (o.path("upassPort").asText().equals(p))
				u = o;
		if (u == null)
			return null;
		String title = u.path("uname").asText(), body = "<p>" + u.path("usignature").asText() + "</p><p>粉丝 "
				+ u.path("ufansCount").asInt() + "</p>";
		if (req.path.equals("/articleAnaly/view")) {
			JsonNode t = rankedArticles.path(p).path(req.intParam("i", -1));
			if (t.isMissingNode())
				return null;
			body = "<p>" + title + " " + t.get(1).asText() + "</p><p>阅读 " + t.get(2).asInt() + "</p>";
			title = t.get(0).asText();
		}
		return "<!DOCTYPE html><html><head><meta charset='utf-8'><title>" + title + "</title></head><body><h2>" + title
				+ "</h2>" + body + "</body></html>";
	}

	private static long noonMillis(String date) {
		return LocalDate.parse(date).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}
}
