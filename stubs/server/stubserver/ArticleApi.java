// Part of the stand-in backend (see StubServer), area "articles & materials": its routes and state, seeded from seed/<area>.json.
// Materials (图文) per account with their pages, cover files, the public page of each article and the web body editor.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Account;
import stubserver.StubServer.Request;

public class ArticleApi implements StubServer.Handler {
	private static final String[] TEXT = { "author", "title", "digest", "source_url", "content" };
	/** The editor page EditArticleContentActivity loads: it asks the app for the body (wst.setContent()), the app
	 * calls setContent(html); on done the app calls javacalljs(), whose value it takes (API 19+), or the page hands
	 * the body to wst.startFunction (older WebViews). */
	static final String EDITOR = "<!DOCTYPE html><html><head><meta charset='utf-8'>"
			+ "<meta name='viewport' content='width=device-width'></head><body>"
			+ "<div id='ed' contenteditable='true' style='min-height:300px;border:1px solid #ccc;padding:6px'></div>"
			+ "<p><input type='file' accept='image/*' onchange='pic(this)'></p><script>"
			+ "var ed=document.getElementById('ed');function setContent(s){ed.innerHTML=s;}"
			+ "function pic(i){var r=new FileReader();r.onload=function(){ed.innerHTML+='<img src=\"'+r.result+'\">';};"
			+ "if(i.files[0])r.readAsDataURL(i.files[0]);}"
			+ "function javacalljs(){var h=ed.innerHTML,m=/Android (\\d+)\\.(\\d+)/.exec(navigator.userAgent);"
			+ "if(m&&m[1]*100+ +m[2]<404)wst.startFunction(h);return h;}"
			+ "if(window.wst)wst.setContent();</script></body></html>";

	private StubServer server;
	private JsonNode seed;
	/** Materials of each account (by tag), newest first: {app_id, create_time, multi_item[pages]}. */
	private final Map<String, List<ObjectNode>> materials = new HashMap<String, List<ObjectNode>>();
	private final Map<Integer, byte[]> covers = new HashMap<Integer, byte[]>();
	private int nextAppId = 1001, nextFileId = 1;

	public void register(StubServer s) {
		server = s;
		seed = s.seed("article");
		s.on(this, "/article/list", "/article/delete", "/article/getArticle", "/article/createOrUpdate",
				"/article/upload", "/article/view", "/article/cover", "/userpage/createArticleContent");
	}

	public Object handle(Request req) throws Exception {
		String path = req.path;
		if (path.equals("/userpage/createArticleContent"))
			return EDITOR;
		if (path.equals("/article/cover")) {
			byte[] b = covers.get(req.intParam("file_id", 0));
			return b == null ? new StubServer.Reply(404, "text/plain", new byte[0])
					: StubServer.Reply.bytes(b.length > 1 && b[0] == (byte) 0xff ? "image/jpeg" : "image/png", b);
		}
		if (path.equals("/article/view"))
			return view(req.intParam("app_id", 0), req.intParam("seq", 1));
		Account a = server.need(req);
		List<ObjectNode> list = of(a);
		if (path.equals("/article/list")) {
			int size = req.intParam("page_total", 10), from = Math.max(0, req.intParam("page_index", 0)) * size;
			ObjectNode r = StubServer.ok();
			ArrayNode items = r.putObject("article_info").putArray("item");
			for (int i = from; i < list.size() && i < from + size; i++)
				items.add(brief(list.get(i), false));
			return r;
		}
		if (path.equals("/article/upload")) {
			StubServer.Upload f = req.files.isEmpty() ? null : req.files.get(0);
			return f == null || f.data.length == 0 ? "-1" : coverUrl(addCover(f.data));
		}
		int id = req.intParam("app_msg_id", -1);
		ObjectNode m = find(list, id);
		if (path.equals("/article/createOrUpdate"))
			return save(req, list, id == -1 ? null : m, id);
		if (m == null)
			return StubServer.err(-1, "图文不存在或已删除");
		if (path.equals("/article/delete")) {
			list.remove(m);
			return StubServer.ok("删除成功");
		}
		ObjectNode detail = brief(m, true);
		for (JsonNode page : detail.get("multi_item"))
			for (String k : TEXT)
				((ObjectNode) page).put(k, esc(page.path(k).asText()));
		ObjectNode r = StubServer.ok();
		r.set("article_detail", detail);
		return r;
	}

	/** A material as Article JSON (article-level title, img_url and content_url mirror page 1), for another area's
	 * use too (e.g. a material sent in a message); null if the account has no such material. */
	public ObjectNode article(Account a, int appId) {
		ObjectNode m = find(of(a), appId);
		return m == null ? null : brief(m, false);
	}

	/** Saves the pages of jsonArrayString (in pager order), page i with the body contents[i]. */
	private Object save(Request req, List<ObjectNode> list, ObjectNode old, int id) throws Exception {
		if (id != -1 && old == null)
			return StubServer.err(-1, "图文不存在或已删除");
		JsonNode in;
		try {
			in = StubServer.JSON.readTree(req.param("jsonArrayString", ""));
		} catch (Exception e) {
			in = null;
		}
		if (in == null || !in.isArray() || in.size() == 0)
			return StubServer.err(-1, "图文内容不能为空");
		int appId = old == null ? nextAppId++ : id;
		ArrayNode pages = StubServer.JSON.createArrayNode();
		for (int i = 0; i < in.size(); i++) {
			JsonNode j = in.get(i);
			int fileId = j.path("file_id").asInt(0);
			page(pages.addObject(), appId, i + 1, j.path("author").asText(""), j.path("title").asText(""),
					j.path("desc").asText(""), j.path("src_url").asText(""), j.path("showCoverPic").asInt(0),
					covers.containsKey(fileId) ? fileId : 0, req.param("contents[" + i + "]", ""));
		}
		if (old == null) {
			old = StubServer.JSON.createObjectNode();
			old.put("app_id", appId);
			old.put("create_time", String.valueOf(System.currentTimeMillis() / 1000));
			list.add(0, old);
		}
		old.set("multi_item", pages);
		return StubServer.ok("保存成功");
	}

	private void page(ObjectNode p, int appId, int seq, String author, String title, String digest, String src,
			int showCover, int fileId, String content) {
		p.put("author", author);
		p.put("title", title);
		p.put("cover", fileId == 0 ? "" : coverUrl(fileId));
		p.put("source_url", src);
		p.put("file_id", fileId);
		p.put("seq", seq);
		p.put("show_cover_pic", showCover);
		p.put("digest", digest);
		p.put("content_url", "http://server.example/article/view?app_id=" + appId + "&seq=" + seq);
		p.put("content", content);
	}

	/** The account's materials; on first use seeded from seed/article.json (by tag), each cover made a cover file. */
	private List<ObjectNode> of(Account a) {
		List<ObjectNode> list = materials.get(a.tag);
		if (list == null) {
			materials.put(a.tag, list = new ArrayList<ObjectNode>());
			for (JsonNode s : seed.path(a.tag)) {
				ObjectNode m = StubServer.JSON.createObjectNode();
				m.put("app_id", nextAppId);
				m.put("create_time", s.path("create_time").asText());
				ArrayNode pages = m.putArray("multi_item");
				for (JsonNode p : s.path("pages"))
					page(pages.addObject(), nextAppId, pages.size(), p.path("author").asText(), p.path("title").asText(),
							p.path("digest").asText(), p.path("source_url").asText(), p.path("show_cover_pic").asInt(),
							addCover(Images.placeholder(p.path("cover").asText())), p.path("content").asText());
				nextAppId++;
				list.add(m);
			}
		}
		return list;
	}

	private static ObjectNode find(List<ObjectNode> list, int appId) {
		for (ObjectNode m : list)
			if (m.path("app_id").asInt() == appId)
				return m;
		return null;
	}

	/** A copy with the article-level fields; the page bodies only with content. */
	private static ObjectNode brief(ObjectNode m, boolean content) {
		ObjectNode o = m.deepCopy();
		if (!content)
			for (JsonNode p : o.get("multi_item"))
				((ObjectNode) p).remove("content");
		JsonNode first = m.get("multi_item").get(0);
		o.put("title", first.path("title").asText());
		o.put("img_url", first.path("cover").asText());
		o.put("content_url", first.path("content_url").asText());
		return o;
	}

	private String view(int appId, int seq) {
		for (List<ObjectNode> list : materials.values()) {
			ObjectNode m = find(list, appId);
			if (m != null)
				for (JsonNode p : m.get("multi_item"))
					if (p.path("seq").asInt() == seq)
						return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' "
								+ "content='width=device-width'><title>" + esc(p.path("title").asText())
								+ "</title></head><body><h2>" + esc(p.path("title").asText()) + "</h2><p>"
								+ esc(p.path("author").asText()) + "</p>" + (p.path("show_cover_pic").asInt() == 1
										? "<img src='" + p.path("cover").asText() + "' style='width:100%'>" : "")
								+ p.path("content").asText() + "</body></html>";
		}
		return null;
	}

	private int addCover(byte[] data) {
		covers.put(nextFileId, data);
		return nextFileId++;
	}

	private static String coverUrl(int fileId) {
		return "http://app.example/article/cover?file_id=" + fileId;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
