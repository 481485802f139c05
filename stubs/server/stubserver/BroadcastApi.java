// Part of the stand-in backend (see StubServer), area "broadcasts": mass sends with their counts and the
// protection QR check, 48-hour broadcasts with their uploads, the timed-broadcast reminder; seeded from seed/broadcast.json.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Account;
import stubserver.StubServer.Reply;
import stubserver.StubServer.Request;
import stubserver.StubServer.Session;

public class BroadcastApi implements StubServer.Handler {
	/** Session keys: the shown QR (Boolean: scanned yet) and the one-time code its check issued. */
	private static final String QR = "broadcast.qr", CODE = "broadcast.code";

	/** AMR-NB frame sizes (without the header byte) by frame type; every frame is 20 ms. */
	private static final int[] AMR = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 6, 5, 5, 0, 0, 0, 0 };

	private StubServer server;
	private JsonNode seed;
	/** Mass sends and 48-hour broadcasts of each account (by tag), oldest first. */
	private final Map<String, List<ObjectNode>> mass = new HashMap<String, List<ObjectNode>>(),
			mass48 = new HashMap<String, List<ObjectNode>>();
	private final Map<String, ObjectNode> timing = new HashMap<String, ObjectNode>();
	/** Picture or voice of each mass send (by its id); 48-hour uploads (by file_id). */
	private final Map<Integer, byte[]> massFiles = new HashMap<Integer, byte[]>(), files48 = new HashMap<Integer, byte[]>();
	private final Random random = new Random();
	private int nextId = 5001, nextFile = 1;

	public void register(StubServer s) {
		server = s;
		seed = s.seed("broadcast");
		s.on(this, "/count/getBroadcastHistory", "/count/getBroadcast48History", "/message/broadcast",
				"/message/broadcast48", "/message/qrCode", "/message/checkQrCode", "/message/upload48Image",
				"/message/upload48Voice", "/message/file48", "/usertiming/get", "/usertiming/update",
				"/admin/scanBroadcastQr", "/admin/deliver48", "/admin/protect");
	}

	/** The picture or voice of a mass send (for /message/getImage and /message/getVoice with source=mass), or null. */
	public byte[] massFile(int msgId) {
		return massFiles.get(msgId);
	}

	public Object handle(Request req) throws Exception {
		String path = req.path;
		if (path.equals("/message/file48")) {
			byte[] b = files48.get(req.intParam("file_id", 0));
			return b == null ? new Reply(404, "text/plain", new byte[0])
					: Reply.bytes(b[0] == '#' ? "audio/amr" : b[0] == (byte) 0x89 ? "image/png" : "image/jpeg", b);
		}
		if (path.startsWith("/admin/"))
			return admin(req);
		if (path.startsWith("/message/upload48")) {
			// on app.example: the app's cookies (host server.example) do not come along; the file_id is the token
			StubServer.Upload f = req.files.isEmpty() ? null : req.files.get(0);
			if (f == null || f.data.length == 0)
				return StubServer.err(-1, "上传的文件为空");
			files48.put(nextFile, f.data);
			return StubServer.ok().put("file_id", String.valueOf(nextFile)).put("file_url", url48(nextFile++));
		}
		Account a = server.need(req);
		Map<String, Object> data = req.session.data;
		switch (path) {
		case "/count/getBroadcastHistory": {
			ObjectNode r = StubServer.ok();
			r.putObject("broadcast_history").set("msg_item", page(req, mass(a)));
			return r;
		}
		case "/count/getBroadcast48History":
			return StubServer.ok().set("broadcast48_history", page(req, mass48(a)));
		case "/message/qrCode":
			if (!data.containsKey(QR))
				data.put(QR, Boolean.FALSE);
			return Reply.bytes("image/png", Images.qr(req.session.id + req.param("time", "")));
		case "/message/checkQrCode": {
			if (!Boolean.TRUE.equals(data.get(QR)))
				return StubServer.err(-1038, "等待扫码验证");
			data.remove(QR);
			String code = String.valueOf(100000 + random.nextInt(900000));
			data.put(CODE, code);
			return StubServer.ok("验证成功").put("code", code);
		}
		case "/message/broadcast":
			return broadcast(req, a);
		case "/message/broadcast48":
			return broadcast48(req, a);
		case "/usertiming/get":
			return StubServer.ok().set("user_timing", timing(a));
		case "/usertiming/update": {
			ObjectNode t = timing(a);
			t.put("ubroadcastHour", req.intParam("hour", t.path("ubroadcastHour").asInt()));
			t.put("ubroadcastMinute", req.intParam("minute", t.path("ubroadcastMinute").asInt()));
			t.put("ubroadcastStatus", req.intParam("status", t.path("ubroadcastStatus").asInt()));
			return StubServer.ok("设置成功");
		}
		}
		return null;
	}

	private Object broadcast(Request req, Account a) {
		int protect = a.detail.path("uprotectStatus").asInt(), type = req.intParam("type", 0);
		String param = req.param("param", "");
		if (protect == 0)
			return StubServer.err(-1, "群发消息需开启微信保护");
		if ((protect & 2) == 2) {
			Object want = req.session.data.remove(CODE);
			if (want == null || !want.equals(req.param("code")))
				return StubServer.err(-1039, "请先扫描二维码完成验证");
		}
		ObjectNode m = StubServer.JSON.createObjectNode();
		m.put("id", nextId);
		m.put("type", type == 10 ? 9 : type);
		m.put("content", type == 1 ? param : "");
		m.put("date_time", System.currentTimeMillis() / 1000);
		m.put("play_length", 0);
		if (type == 1) {
			if (param.trim().length() == 0)
				return StubServer.err(-1, "群发内容不能为空");
		} else if (type == 2 || type == 3) {
			byte[] b = server.message.upload(param);
			if (b == null)
				return StubServer.err(-1, "文件不存在，请重新上传");
			massFiles.put(nextId, b);
			m.put("play_length", type == 3 ? amrMs(b) : 0);
		} else if (type == 10) {
			ObjectNode art = server.article.article(a, parseInt(param));
			if (art == null)
				return StubServer.err(-1, "图文不存在或已删除");
			ArrayNode items = m.putArray("multi_item");
			for (JsonNode p : art.get("multi_item"))
				items.addObject().put("title", p.path("title").asText()).put("digest", p.path("digest").asText())
						.put("cover", p.path("cover").asText()).put("content_url", p.path("content_url").asText());
		} else {
			return StubServer.err(-1, "不支持的消息类型");
		}
		// every follower is sent to; those in 黑名单 (group 1) do not receive it
		List<ObjectNode> fans = server.contact.fans(a.tag);
		int succ = 0;
		for (ObjectNode f : fans)
			if (f.path("group_id").asInt() != 1)
				succ++;
		m.putObject("send_stat").put("total", fans.size()).put("succ", succ);
		mass(a).add(m);
		nextId++;
		return StubServer.ok("群发成功");
	}

	private Object broadcast48(Request req, Account a) {
		int type = req.intParam("type", 0);
		String param = req.param("param", "");
		if (type == 1 ? param.trim().length() == 0
				: type == 2 || type == 3 ? !files48.containsKey(parseInt(param))
						: type != 10 || server.article.article(a, parseInt(param)) == null)
			return StubServer.err(-1, type == 1 ? "群发内容不能为空" : "要群发的文件或图文不存在");
		double playLength;
		try {
			playLength = Double.parseDouble(req.param("playLength", "0"));
		} catch (NumberFormatException e) {
			playLength = 0;
		}
		mass48(a).add(record48(System.currentTimeMillis(), type, req.param("dbParam", param),
				server.message.active48(a), 1000, 0, playLength));
		return StubServer.ok("群发已提交");
	}

	private ObjectNode record48(long start, int type, String param, int target, long end, int success, double playLength) {
		ObjectNode m = StubServer.JSON.createObjectNode();
		m.put("startTime", start);
		m.put("id", nextId++);
		m.put("nofans", "0");
		m.put("param", param);
		m.put("target", target);
		m.put("endTime", end);
		m.put("type", type);
		m.put("success", success);
		m.put("norecv", end == 1000 ? 0 : target - success);
		m.put("playLength", playLength);
		return m;
	}

	/** Test hooks: the admin scans the shown broadcast QR; the 48-hour broadcasts get delivered; protection is set. */
	private Object admin(Request req) {
		String tag = req.param("tag");
		int n = 0;
		if (req.path.equals("/admin/protect")) {
			Account a = server.accounts.get(tag);
			if (a == null)
				return StubServer.err(-1, "no such account");
			a.detail.put("uprotectStatus", req.intParam("status", 0));
			return StubServer.ok();
		}
		if (req.path.equals("/admin/scanBroadcastQr")) {
			for (Session s : server.sessions())
				if (s.data.containsKey(QR) && s.account != null && (tag == null || tag.equals(s.account.tag))) {
					s.data.put(QR, Boolean.TRUE);
					n++;
				}
		} else {
			for (Map.Entry<String, List<ObjectNode>> e : mass48.entrySet())
				for (ObjectNode m : e.getValue())
					if ((tag == null || tag.equals(e.getKey())) && m.path("endTime").asLong() == 1000) {
						m.put("endTime", System.currentTimeMillis());
						m.put("success", m.path("target").asInt());
						n++;
					}
		}
		return StubServer.ok().put("count", n);
	}

	/** The page_index-th page (0 = newest) of page_total records. */
	private static ArrayNode page(Request req, List<ObjectNode> list) {
		int size = Math.max(1, req.intParam("page_total", 10)), from = Math.max(0, req.intParam("page_index", 0)) * size;
		ArrayNode out = StubServer.JSON.createArrayNode();
		for (int i = list.size() - 1 - from; i >= 0 && i > list.size() - 1 - from - size; i--)
			out.add(list.get(i));
		return out;
	}

	private List<ObjectNode> mass(Account a) {
		List<ObjectNode> list = mass.get(a.tag);
		if (list == null) {
			mass.put(a.tag, list = new ArrayList<ObjectNode>());
			long now = System.currentTimeMillis() / 1000;
			for (JsonNode s : seed.path(a.tag).path("history")) {
				int type = s.path("type").asInt();
				ObjectNode m = StubServer.JSON.createObjectNode();
				m.put("id", nextId);
				m.put("type", type);
				m.put("content", s.path("content").asText(""));
				m.put("date_time", now - s.path("ago").asLong());
				m.put("play_length", s.path("seconds").asInt() * 1000);
				if (type == 9)
					m.set("multi_item", s.get("multi_item"));
				m.putObject("send_stat").put("total", s.path("total").asInt()).put("succ", s.path("succ").asInt());
				if (type == 2)
					massFiles.put(nextId, Images.placeholder(s.path("image").asText()));
				if (type == 3)
					massFiles.put(nextId, silentAmr(s.path("seconds").asInt()));
				nextId++;
				list.add(m);
			}
		}
		return list;
	}

	private List<ObjectNode> mass48(Account a) {
		List<ObjectNode> list = mass48.get(a.tag);
		if (list == null) {
			mass48.put(a.tag, list = new ArrayList<ObjectNode>());
			long now = System.currentTimeMillis();
			for (JsonNode s : seed.path(a.tag).path("history48")) {
				int type = s.path("type").asInt(), seconds = s.path("seconds").asInt();
				String param = s.path("param").asText("");
				if (type == 3) {
					files48.put(nextFile, silentAmr(seconds));
					param = url48(nextFile++);
				} else if (type == 10 && !s.has("param")) {
					param = s.get("article").toString();
				}
				long start = now - s.path("ago").asLong() * 1000;
				list.add(record48(start, type, param, s.path("target").asInt(), start + 600000, s.path("success").asInt(),
						seconds * 1000));
			}
		}
		return list;
	}

	private ObjectNode timing(Account a) {
		ObjectNode t = timing.get(a.tag);
		if (t == null) {
			t = StubServer.JSON.createObjectNode().put("unoticeLastTime", 0L).put("ubroadcastHour", 20)
					.put("ubroadcastMinute", 0).put("ubroadcastStatus", 0);
			if (seed.path(a.tag).has("timing"))
				t.setAll((ObjectNode) seed.path(a.tag).get("timing").deepCopy());
			timing.put(a.tag, t);
		}
		return t;
	}

	private static String url48(int fileId) {
		return "http://app.example/message/file48?file_id=" + fileId;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** The length in ms of AMR-NB audio (20 ms a frame), 0 if the bytes are no AMR. */
	public static int amrMs(byte[] b) {
		if (b.length < 6 || !new String(b, 0, 6).equals("#!AMR\n"))
			return 0;
		int frames = 0;
		for (int i = 6; i < b.length; i += 1 + AMR[(b[i] >> 3) & 15])
			frames++;
		return frames * 20;
	}

	/** AMR-NB audio of the given seconds of silence (4.75 kbit/s frames of zeros). */
	public static byte[] silentAmr(int seconds) {
		byte[] b = new byte[6 + seconds * 50 * 13];
		System.arraycopy("#!AMR\n".getBytes(), 0, b, 0, 6);
		for (int i = 6; i < b.length; i += 13)
			b[i] = 0x04;
		return b;
	}
}
