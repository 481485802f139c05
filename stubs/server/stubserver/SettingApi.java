// Part of the stand-in backend (see StubServer), area "settings": each account's five push switches, its
// ignored push keywords and the feedback users send; seeded from seed/setting.json.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import stubserver.StubServer.Account;
import stubserver.StubServer.Request;

public class SettingApi implements StubServer.Handler {
	/** Form names of /userappsetting/update; the stored property is "u" + the name. */
	private static final String[] SWITCHES = { "messagePush", "followPush", "keywordNotPush", "cancelFollowPush",
			"nightNotNotify" };

	private StubServer server;
	/** UserAppSetting of each account (by tag). */
	public final Map<String, ObjectNode> settings = new HashMap<String, ObjectNode>();
	/** Ignored keywords ({id, text}) of each account, in the order added. */
	public final Map<String, List<ObjectNode>> keywords = new HashMap<String, List<ObjectNode>>();
	/** Every feedback received: its form fields plus the account tag. */
	public final List<ObjectNode> feedback = new ArrayList<ObjectNode>();
	private int nextId = 1;

	public void register(StubServer s) {
		server = s;
		JsonNode seed = s.seed("setting");
		for (Account a : s.accounts.values()) {
			ObjectNode set = StubServer.JSON.createObjectNode();
			for (String k : SWITCHES)
				set.put("u" + k, seed.path(a.tag).path("setting").path("u" + k).asInt() != 0 ? 1 : 0);
			settings.put(a.tag, set);
			List<ObjectNode> ks = new ArrayList<ObjectNode>();
			for (JsonNode t : seed.path(a.tag).path("keywords"))
				ks.add(keyword(t.asText()));
			keywords.put(a.tag, ks);
		}
		s.on(this, "/userappsetting/get", "/userappsetting/update", "/pushIgnoreText/list", "/pushIgnoreText/add",
				"/pushIgnoreText/delete", "/feedback/create", "/admin/feedback", "/admin/advancedDev");
	}

	public Object handle(Request req) throws Exception {
		if (req.path.startsWith("/admin/"))
			return admin(req);
		Account a = server.need(req);
		ObjectNode set = settings.get(a.tag);
		List<ObjectNode> ks = keywords.get(a.tag);
		switch (req.path) {
		case "/userappsetting/get":
			return StubServer.ok().set("userAppSetting", set);
		case "/userappsetting/update":
			for (String k : SWITCHES)
				set.put("u" + k, req.intParam(k, set.path("u" + k).asInt()) != 0 ? 1 : 0);
			return StubServer.ok("设置成功");
		case "/pushIgnoreText/list": {
			ArrayNode list = StubServer.JSON.createArrayNode();
			list.addAll(ks);
			return StubServer.ok().set("pushIgnoreTexts", list);
		}
		case "/pushIgnoreText/add": {
			String text = req.param("text", "").trim();
			if (text.length() == 0)
				return StubServer.err(-1, "关键字不能为空");
			for (ObjectNode k : ks)
				if (k.path("text").asText().equals(text))
					return StubServer.err(-1, "关键字已存在");
			ObjectNode k = keyword(text);
			ks.add(k);
			return StubServer.ok("添加成功").set("pushIgnoreText", k);
		}
		case "/pushIgnoreText/delete":
			for (Iterator<ObjectNode> it = ks.iterator(); it.hasNext();)
				if (it.next().path("id").asInt() == req.intParam("id", 0)) {
					it.remove();
					return StubServer.ok("删除成功");
				}
			return StubServer.err(-1, "关键字不存在");
		case "/feedback/create": {
			String content = req.param("content", "").trim();
			if (content.length() == 0)
				return StubServer.err(-1, "反馈内容为空");
			ObjectNode f = StubServer.JSON.createObjectNode().put("tag", a.tag).put("content", content);
			for (String k : new String[] { "appVersion", "device", "systemVersion", "network" })
				f.put(k, req.param(k, ""));
			feedback.add(f);
			return StubServer.ok("感谢您的反馈");
		}
		}
		return null;
	}

	/** /admin/feedback lists the feedback received; /admin/advancedDev?tag=&on=1|0 gives an account the advanced
	 * settings (the app shows them when uadvancedDevUrl equals usupportUrl) or takes them away. */
	private Object admin(Request req) {
		if (req.path.equals("/admin/feedback")) {
			ArrayNode list = StubServer.JSON.createArrayNode();
			list.addAll(feedback);
			return StubServer.ok().set("feedback", list);
		}
		Account a = server.accounts.get(req.param("tag", ""));
		if (a == null)
			return StubServer.err(-1, "no such account");
		a.detail.put("uadvancedDevUrl", req.intParam("on", 1) != 0 ? a.detail.path("usupportUrl").asText() : "");
		return StubServer.ok();
	}

	private ObjectNode keyword(String text) {
		return StubServer.JSON.createObjectNode().put("id", nextId++).put("text", text);
	}
}
