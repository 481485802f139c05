// Part of the stand-in backend (see StubServer), area "messages & chat": its routes and state, seeded from seed/<area>.json.
// Conversations with followers, replies, phrases, chat uploads, message pictures and voices, follower head images, and
// the admin call for a follower's message, which is pushed to the app through the push stand-in (JPushInterface).
package stubserver;

import cn.jpush.android.api.JPushInterface;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.StubServer.Account;
import stubserver.StubServer.Request;

public class MessageApi implements StubServer.Handler {
	/** A follower may be answered only within 48 hours of the last message he sent. */
	static final long REPLY_WINDOW = 48 * 3600;

	/** One message of a conversation, fan's (fakeid = the fan's) or the account's (fakeid = the account's). */
	public static final class Msg {
		public final int id, type;
		public final boolean fromFan;
		public final String fakeid, nickName, content;
		public final long time;
		public int playLength;
		byte[] data;
		ArrayNode articles;

		Msg(int id, boolean fromFan, String fakeid, String nickName, long time, int type, String content) {
			this.id = id;
			this.fromFan = fromFan;
			this.fakeid = fakeid;
			this.nickName = nickName;
			this.time = time;
			this.type = type;
			this.content = content;
		}
	}

	/** The messages between the account and one follower, oldest first. */
	public static final class Conv {
		public final String fakeid;
		public String nickName;
		public final List<Msg> msgs = new ArrayList<Msg>();

		Conv(String fakeid, String nickName) {
			this.fakeid = fakeid;
			this.nickName = nickName;
		}

		Msg lastFromFan() {
			for (int i = msgs.size() - 1; i >= 0; i--)
				if (msgs.get(i).fromFan)
					return msgs.get(i);
			return null;
		}
	}

	private StubServer server;
	/** Conversations of each account (by tag), by the follower's fakeid. */
	public final Map<String, Map<String, Conv>> convs = new HashMap<String, Map<String, Conv>>();
	private final Map<String, List<ObjectNode>> phrases = new HashMap<String, List<ObjectNode>>();
	private final Map<Integer, Msg> byId = new HashMap<Integer, Msg>();
	/** Chat uploads: file_id -> {kind, bytes}. */
	private final Map<String, Object[]> files = new HashMap<String, Object[]>();
	/** Previews sent: "app_msg_id user_name". */
	public final List<String> previews = new ArrayList<String>();
	private int nextId = 100001, nextPhrase = 1, nextFile = 1;

	public void register(StubServer s) {
		server = s;
		JsonNode seed = s.seed("message");
		long now = System.currentTimeMillis() / 1000;
		for (Account a : s.accounts.values()) {
			JsonNode as = seed.path(a.tag);
			List<ObjectNode> ps = new ArrayList<ObjectNode>();
			for (JsonNode p : as.path("phrases"))
				ps.add(StubServer.JSON.createObjectNode().put("id", nextPhrase++).put("pcontent", p.asText()));
			phrases.put(a.tag, ps);
			Map<String, Conv> cs = new LinkedHashMap<String, Conv>();
			for (JsonNode c : as.path("conversations")) {
				Conv conv = new Conv(c.path("fakeid").asText(), c.path("nickName").asText());
				for (JsonNode m : c.path("messages")) {
					Msg msg = add(a, conv, !m.path("me").asBoolean(), now - m.path("ago").asLong(), m.path("type").asInt(1),
							m.path("content").asText(""));
					msg.playLength = m.path("playLength").asInt(0);
					if (m.has("articles"))
						msg.articles = articles(msg.id, (ArrayNode) m.get("articles"));
				}
				cs.put(conv.fakeid, conv);
			}
			convs.put(a.tag, cs);
		}
		s.on(this, "/message/get", "/message/getRecent20Message", "/message/reply", "/message/preview",
				"/message/uploadImage", "/message/uploadVoice", "/message/getImage", "/message/getVoice", "/phrase/list",
				"/phrase/create", "/phrase/delete", "/contact/headImage", "/admin/fanMessage");
	}

	public Object handle(Request req) throws Exception {
		String path = req.path;
		if (path.equals("/contact/headImage")) {
			String fakeid = req.param("fakeid", "");
			for (Account a : server.accounts.values())
				if (a.fakeid.equals(fakeid))
					return StubServer.Reply.bytes("image/png", Images.placeholder("head_" + a.tag + ".png"));
			return StubServer.Reply.bytes("image/png", Images.placeholder("fan" + fakeid));
		}
		if (path.equals("/message/getImage") || path.equals("/message/getVoice")) {
			Msg m = byId.get(req.intParam("msg_id", 0));
			byte[] b = "mass".equals(req.param("source")) ? server.broadcast.massFile(req.intParam("msg_id", 0))
					: m == null ? null : m.data;
			if (path.endsWith("Image"))
				return StubServer.Reply.bytes("image/png", b != null ? b : Images.placeholder("msg" + req.param("msg_id")));
			return StubServer.Reply.bytes("audio/amr", b != null ? b : BroadcastApi.silentAmr(m == null ? 1 : (m.playLength + 999) / 1000));
		}
		if (path.equals("/admin/fanMessage"))
			return fanMessage(req);
		if (path.startsWith("/message/upload")) {
			// on app.example, which gets no session cookie: the file_id is what /message/reply then names
			StubServer.Upload f = req.files.isEmpty() ? null : req.files.get(0);
			if (f == null || f.data.length == 0)
				return StubServer.err(-1, "上传失败，文件为空");
			String id = String.valueOf(nextFile++);
			files.put(id, new Object[] { path.endsWith("Image") ? 2 : 3, f.data });
			return StubServer.ok().put("file_id", id);
		}
		Account a = server.need(req);
		Map<String, Conv> cs = convs.get(a.tag);
		List<ObjectNode> ps = phrases.get(a.tag);
		if (path.equals("/message/get"))
			return list(req, cs);
		if (path.equals("/message/getRecent20Message")) {
			Conv c = cs.get(req.param("fakeid", ""));
			ObjectNode r = StubServer.ok();
			ArrayNode out = r.putArray("messages");
			if (c != null)
				for (Msg m : c.msgs.subList(Math.max(0, c.msgs.size() - 20), c.msgs.size()))
					out.add(json(m));
			return r;
		}
		if (path.equals("/message/reply"))
			return reply(req, a, cs.get(req.param("fakeid", "")));
		if (path.equals("/message/preview")) {
			String user = req.param("user_name", "").trim();
			if (server.article.article(a, req.intParam("app_msg_id", 0)) == null)
				return StubServer.err(-1, "图文不存在或已删除");
			if (!user.matches("[a-zA-Z][-_a-zA-Z0-9]{5,19}"))
				return StubServer.err(-1, "微信号格式不正确");
			previews.add(req.param("app_msg_id") + " " + user);
			return StubServer.ok("预览已发送");
		}
		if (path.equals("/phrase/list")) {
			ObjectNode r = StubServer.ok();
			r.putArray("phrases").addAll(ps);
			return r;
		}
		if (path.equals("/phrase/create")) {
			String content = req.param("content", "").trim();
			if (content.length() == 0)
				return StubServer.err(-1, "短语不能为空");
			for (ObjectNode p : ps)
				if (p.path("pcontent").asText().equals(content))
					return StubServer.err(-1, "该短语已存在");
			ps.add(StubServer.JSON.createObjectNode().put("id", nextPhrase++).put("pcontent", content));
			return StubServer.ok("创建成功");
		}
		int id = req.intParam("id", 0);
		for (ObjectNode p : ps)
			if (p.path("id").asInt() == id) {
				ps.remove(p);
				return StubServer.ok("删除成功");
			}
		return StubServer.err(-1, "短语不存在");
	}

	/** type 2: up to fake_page_total conversations not among fakeIds, newest first; type 1: those with a follower's
	 * message that came after last_message_id (the newest message id when the list was first loaded, then the newest
	 * sent by type 1). Each row is the follower's latest message. */
	private Object list(Request req, Map<String, Conv> cs) {
		int type = req.intParam("type", 2), last = req.intParam("last_message_id", 0);
		last = type != 1 && last == 0 ? nextId - 1 : last;
		int size = req.intParam("fake_page_total", 15), offset = req.intParam("offset", 0);
		Set<String> shown = new HashSet<String>(Arrays.asList(req.param("fakeIds", "").split(",")));
		List<Msg> rows = new ArrayList<Msg>();
		for (Conv c : cs.values()) {
			Msg m = c.lastFromFan();
			if (m != null && (type == 1 ? m.id > last : !shown.contains(c.fakeid)))
				rows.add(m);
		}
		Collections.sort(rows, new Comparator<Msg>() {
			public int compare(Msg x, Msg y) {
				return x.time != y.time ? (x.time < y.time ? 1 : -1) : y.id - x.id;
			}
		});
		if (type != 1 && rows.size() > size)
			rows = rows.subList(0, size);
		ObjectNode r = StubServer.ok();
		ArrayNode out = r.putArray("listMessages");
		for (Msg m : rows) {
			out.add(json(m));
			last = type == 1 ? Math.max(last, m.id) : last;
		}
		return r.put("offset", offset + (type == 1 ? 0 : rows.size())).put("last_message_id", last);
	}

	private Object reply(Request req, Account a, Conv c) {
		int type = req.intParam("type", 0);
		String param = req.param("param", "");
		Msg last = c == null ? null : c.lastFromFan();
		if (last == null)
			return StubServer.err(-1, "该粉丝没有给你发过消息，无法回复");
		if (System.currentTimeMillis() / 1000 - last.time > REPLY_WINDOW)
			return StubServer.err(-1, "粉丝超过48小时未与你互动，无法回复");
		ObjectNode article = type == 10 ? server.article.article(a, req.intParam("param", 0)) : null;
		Object[] file = type == 2 || type == 3 ? files.get(param) : null;
		if (type == 1 && param.trim().length() == 0)
			return StubServer.err(-1, "回复内容不能为空");
		if ((type == 2 || type == 3) && (file == null || !file[0].equals(type)))
			return StubServer.err(-1, "文件不存在，请重新上传");
		if (type == 10 && article == null)
			return StubServer.err(-1, "图文不存在或已删除");
		if (type != 1 && type != 2 && type != 3 && type != 10)
			return StubServer.err(-1, "不支持的消息类型");
		Msg m = add(a, c, false, System.currentTimeMillis() / 1000, type == 10 ? 6 : type, param);
		if (file != null) {
			m.data = (byte[]) file[1];
			m.playLength = type == 3 ? BroadcastApi.amrMs(m.data) : 0;
		}
		if (article != null) {
			ArrayNode pages = StubServer.JSON.createArrayNode();
			for (JsonNode p : article.path("multi_item"))
				pages.addObject().put("title", p.path("title").asText()).put("cover", p.path("cover").asText())
						.put("digest", p.path("digest").asText()).put("contentUrl", p.path("content_url").asText())
						.put("index", p.path("seq").asInt());
			m.articles = articles(m.id, pages);
		}
		return StubServer.ok("发送成功");
	}

	/** Admin: a follower (fakeid; nickName if not a fan) sends the account (tag) a message (type 1 text, 2 picture, 3 voice of
	 * playLength ms); it is stored and, as the account's push settings allow, pushed to the app. */
	private Object fanMessage(Request req) {
		Account a = server.accounts.get(req.param("tag", ""));
		String fakeid = req.param("fakeid", "");
		if (a == null || fakeid.length() == 0)
			return StubServer.err(-1, "tag and fakeid needed");
		Map<String, Conv> cs = convs.get(a.tag);
		Conv c = cs.get(fakeid);
		ObjectNode fan = server.contact.fan(a.tag, fakeid);
		if (c == null)
			cs.put(fakeid, c = new Conv(fakeid, fan != null ? fan.path("nick_name").asText() : req.param("nickName", fakeid)));
		int type = req.intParam("type", 1);
		Msg m = add(a, c, true, System.currentTimeMillis() / 1000, type, req.param("content", ""));
		m.playLength = type == 3 ? req.intParam("playLength", 2000) : 0;
		String text = c.nickName + ": " + (type == 1 ? m.content : type == 2 ? "[图片]" : "[语音]");
		return StubServer.ok().put("id", m.id).put("pushed", wanted(a, m.content) && push(a.tag, "message", text));
	}

	/** The account's push settings let a follower's message through: message push on, and no ignored keyword in it
	 * while that filter is on. */
	private boolean wanted(Account a, String content) {
		ObjectNode set = server.setting.settings.get(a.tag);
		if (set.path("umessagePush").asInt() == 0)
			return false;
		for (ObjectNode k : server.setting.keywords.get(a.tag))
			if (set.path("ukeywordNotPush").asInt() != 0 && content.contains(k.path("text").asText()))
				return false;
		return true;
	}

	/** Pushes a custom message to the app whose push alias is the tag (kind "message": a follower's message, "fans":
	 * a follow or unfollow); false if no such device is reachable. */
	public boolean push(String tag, String kind, String text) {
		return JPushInterface.deliver(tag, text, "{\"type\":\"" + kind + "\"}");
	}

	/** The bytes of a chat upload (/message/uploadImage or uploadVoice), or null. */
	public byte[] upload(String fileId) {
		Object[] f = files.get(fileId);
		return f == null ? null : (byte[]) f[1];
	}

	/** How many followers of the account sent it a message in the last 48 hours. */
	public int active48(Account a) {
		int n = 0;
		for (Conv c : convs.get(a.tag).values()) {
			Msg m = c.lastFromFan();
			if (m != null && System.currentTimeMillis() / 1000 - m.time <= REPLY_WINDOW)
				n++;
		}
		return n;
	}

	private Msg add(Account a, Conv c, boolean fromFan, long time, int type, String content) {
		Msg m = new Msg(nextId++, fromFan, fromFan ? c.fakeid : a.fakeid,
				fromFan ? c.nickName : a.detail.path("uname").asText(), time, type, content);
		c.msgs.add(m);
		byId.put(m.id, m);
		return m;
	}

	private static ArrayNode articles(int msgId, ArrayNode pages) {
		for (JsonNode p : pages)
			((ObjectNode) p).put("message_id", msgId);
		return pages;
	}

	/** The message as MPMessage JSON (dataTime: 10-digit epoch seconds). */
	private static ObjectNode json(Msg m) {
		ObjectNode o = StubServer.JSON.createObjectNode().put("id", m.id).put("fakeid", m.fakeid)
				.put("nickName", m.nickName).put("dataTime", String.format("%010d", m.time)).put("type", m.type)
				.put("content", m.content).put("playLength", m.playLength);
		o.set("messageArticles", m.articles == null ? StubServer.JSON.createArrayNode() : m.articles);
		return o;
	}

}
