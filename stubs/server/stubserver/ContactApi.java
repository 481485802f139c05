// Part of the stand-in backend (see StubServer), area "fans & groups": each account's groups (0 未分组,
// 1 黑名单, 2 星标组 fixed, own ones from 100) and fans (profile, remark name, group), seeded from seed/contact.json.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.StubServer.Account;
import stubserver.StubServer.Request;

/**
 * Keeps each account's groups and fans in memory, built once in register from the seed plus three
 * fixed groups, and serves four routes through handle, which first requires a logged-in account
 * via server.need. Fans are mutable ObjectNodes also handed out by fans and fan, so remark and
 * group changes are seen by every reader, while getcontactInfo returns a deep copy without
 * group_id. A created group gets the id after the highest one, at least OWN_GROUPS, and deleting a
 * group moves its fans to group 0.
 */
public class ContactApi implements StubServer.Handler {
	/** Groups a user can neither rename nor delete have ids below this. */
	static final int OWN_GROUPS = 100;

	private StubServer server;
	/** Group names of each account (by tag), by id. */
	private final Map<String, TreeMap<Integer, String>> groups = new HashMap<String, TreeMap<Integer, String>>();
	/** Fans of each account, each as FansModel JSON plus group_id. */
	private final Map<String, List<ObjectNode>> fans = new HashMap<String, List<ObjectNode>>();

	public void register(StubServer s) {
		server = s;
		JsonNode seed = s.seed("contact");
		for (Account a : s.accounts.values()) {
			TreeMap<Integer, String> gs = new TreeMap<Integer, String>();
			gs.put(0, "未分组");
			gs.put(1, "黑名单");
			gs.put(2, "星标组");
			for (JsonNode g : seed.path(a.tag).path("groups"))
				gs.put(g.path("id").asInt(), g.path("name").asText());
			List<ObjectNode> fs = new ArrayList<ObjectNode>();
			for (JsonNode f : seed.path(a.tag).path("fans"))
				fs.add(StubServer.JSON.createObjectNode().put("fake_id", f.path("fake_id").asText())
						.put("nick_name", f.path("nick_name").asText()).put("remark_name", f.path("remark_name").asText())
						.put("group_id", f.path("group_id").asInt()).put("gender", f.path("gender").asInt())
						.put("country", f.path("country").asText("中国")).put("province", f.path("province").asText())
						.put("city", f.path("city").asText()).put("signature", f.path("signature").asText()));
			groups.put(a.tag, gs);
			fans.put(a.tag, fs);
		}
		s.on(this, "/contact/getfans", "/contact/modifyContacts", "/contact/modifyGroup", "/contact/getcontactInfo");
	}

	/** The account's fans (FansModel properties plus group_id), in list order; for other areas to read. */
	public List<ObjectNode> fans(String tag) {
		List<ObjectNode> fs = fans.get(tag);
		return fs == null ? new ArrayList<ObjectNode>() : fs;
	}

	/** One fan of the account, or null. */
	public ObjectNode fan(String tag, String fakeid) {
		for (ObjectNode f : fans(tag))
			if (f.path("fake_id").asText().equals(fakeid))
				return f;
		return null;
	}

	public Object handle(Request req) throws Exception {
		Account a = server.need(req);
		TreeMap<Integer, String> gs = groups.get(a.tag);
		if (req.path.equals("/contact/getfans"))
			return getFans(a, gs, req.intParam("group_id", -1), req.intParam("page_index", 0), req.intParam("page_total", 15));
		if (req.path.equals("/contact/getcontactInfo")) {
			ObjectNode f = fan(a.tag, req.param("fakeid", ""));
			if (f == null)
				return StubServer.err(-1, "粉丝不存在");
			ObjectNode info = f.deepCopy();
			info.remove("group_id");
			return StubServer.ok().set("user_info", info);
		}
		if (req.path.equals("/contact/modifyContacts"))
			return modifyContacts(a, gs, req);
		return modifyGroup(a, gs, req);
	}

	/** One page of the group's fans (all for -1; none for a group that is gone) and every group with its member count. */
	private ObjectNode getFans(Account a, TreeMap<Integer, String> gs, int groupId, int page, int size) {
		Map<Integer, Integer> counts = new HashMap<Integer, Integer>();
		List<ObjectNode> in = new ArrayList<ObjectNode>();
		for (ObjectNode f : fans(a.tag)) {
			int g = f.path("group_id").asInt();
			counts.put(g, counts.containsKey(g) ? counts.get(g) + 1 : 1);
			if (groupId == -1 || g == groupId)
				in.add(f);
		}
		ObjectNode r = StubServer.ok();
		ArrayNode users = r.putArray("users");
		for (int i = Math.max(0, page * size); i < Math.min(in.size(), (page + 1) * size); i++) {
			ObjectNode f = in.get(i);
			users.addObject().put("fake_id", f.path("fake_id").asText()).put("nick_name", f.path("nick_name").asText())
					.put("remark_name", f.path("remark_name").asText()).put("group_id", f.path("group_id").asInt());
		}
		ArrayNode list = r.putArray("listGroupModels");
		for (Map.Entry<Integer, String> g : gs.entrySet())
			list.addObject().put("id", g.getKey()).put("name", g.getValue())
					.put("count", counts.containsKey(g.getKey()) ? counts.get(g.getKey()) : 0);
		return r;
	}

	/** type 1: param is the remark name; type 2: param is the id of the group to move the fan to. */
	private ObjectNode modifyContacts(Account a, TreeMap<Integer, String> gs, Request req) {
		ObjectNode f = fan(a.tag, req.param("fakeid", ""));
		String param = req.param("param", "").trim();
		if (f == null)
			return StubServer.err(-1, "粉丝不存在");
		int type = req.intParam("type", 0);
		if (type == 1) {
			f.put("remark_name", param);
			return StubServer.ok("修改成功");
		}
		if (type != 2)
			return StubServer.err(-1, "不支持的操作");
		int g = parse(param);
		if (!gs.containsKey(g))
			return StubServer.err(-1, "分组不存在");
		f.put("group_id", g);
		return StubServer.ok("移动成功");
	}

	/** type 1 creates (name), 2 renames (groupId, name), 3 deletes (groupId; its fans move to 未分组). */
	private ObjectNode modifyGroup(Account a, TreeMap<Integer, String> gs, Request req) {
		int type = req.intParam("type", 0), id = req.intParam("groupId", -1);
		String name = req.param("name", "").trim();
		if (type == 1 || type == 2) {
			if (name.length() == 0)
				return StubServer.err(-1, "分组名不能为空");
			for (Map.Entry<Integer, String> g : gs.entrySet())
				if (g.getValue().equals(name) && g.getKey() != id)
					return StubServer.err(-1, "分组名已存在");
		}
		if (type == 1) {
			gs.put(Math.max(OWN_GROUPS, gs.lastKey() + 1), name);
			return StubServer.ok("创建成功");
		}
		if (type != 2 && type != 3)
			return StubServer.err(-1, "不支持的操作");
		if (!gs.containsKey(id))
			return StubServer.err(-1, "分组不存在");
		if (id < OWN_GROUPS)
			return StubServer.err(-1, "系统分组不能修改或删除");
		if (type == 2) {
			gs.put(id, name);
			return StubServer.ok("修改成功");
		}
		gs.remove(id);
		for (ObjectNode f : fans(a.tag))
			if (f.path("group_id").asInt() == id)
				f.put("group_id", 0);
		return StubServer.ok("删除成功");
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return Integer.MIN_VALUE;
		}
	}
}
