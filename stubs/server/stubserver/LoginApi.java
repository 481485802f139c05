// Part of the stand-in backend (see StubServer), area "start & login": accounts, login with image code,
// QR or SMS verification, binding, the user detail, app version, splash ad, notices, guides, register and help pages.
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stubserver.StubServer.Account;
import stubserver.StubServer.Request;
import stubserver.StubServer.Session;

public class LoginApi implements StubServer.Handler {
	private static final String PENDING = "login.pending", BIND = "login.bind", CODE = "login.code:";

	/** An app login account (老农号): straight, or needing an image code, QR or SMS verification; unbound = -3001. */
	public static final class LaUser {
		public final String passport, password, verify, alias, phone;
		public final boolean imageCode;
		/** Tag of the bound official account, null until bound. */
		public String account;

		LaUser(JsonNode n) {
			passport = n.path("passport").asText();
			password = n.path("password").asText();
			verify = n.path("verify").asText();
			alias = n.path("alias").asText();
			phone = n.path("phone").asText();
			imageCode = n.path("imageCode").asBoolean();
			account = n.hasNonNull("account") ? n.get("account").asText() : null;
		}
	}

	private static final class Pending {
		final LaUser user;
		boolean scanned;
		String sms;

		Pending(LaUser user) {
			this.user = user;
		}
	}

	public final Map<String, LaUser> users = new LinkedHashMap<String, LaUser>();
	private final Map<String, String> lastCode = new HashMap<String, String>(), lastSms = new HashMap<String, String>();
	private final Random random = new Random();
	private StubServer server;
	private JsonNode seed;
	private ObjectNode version;

	public void register(StubServer s) {
		server = s;
		seed = s.seed("login");
		for (JsonNode a : seed.path("accounts")) {
			String pw = a.path("mpPassword").asText();
			s.accounts.put(a.path("tag").asText(), new Account(a.path("tag").asText(), a.path("fakeid").asText(),
					(ObjectNode) a.get("detail"), a.path("mpPassport").asText(),
					StubServer.md5(pw.length() > 16 ? pw.substring(0, 16) : pw)));
		}
		for (JsonNode u : seed.path("users"))
			users.put(u.path("passport").asText(), new LaUser(u));
		version = (ObjectNode) seed.get("version");
		s.on(this, "/lauser/login", "/lauser/bind", "/user/imageCode", "/user/qrCode", "/user/checkQrCode",
				"/user/getSmsCode", "/user/checkSmsCode", "/userDetail/get", "/appversion/get", "/mpad/get",
				"/notice/get", "/guide/list", "/userpage/postReg", "/page/", "/download/", "/admin/imageCode",
				"/admin/scanQr", "/admin/sms", "/admin/release");
	}

	public Object handle(Request req) throws Exception {
		String path = req.path;
		if (path.startsWith("/page/"))
			return page(seed.path("pages").path(path.substring(6)).asText(null));
		// The reply carries the Android package media type, but its body is a short text rather
		// than an Android package, so an installer cannot open it.
		if (path.startsWith("/download/"))
			return StubServer.Reply.bytes("application/vnd.android.package-archive",
					("stand-in package " + version.path("vid").asText()).getBytes("UTF-8"));
		switch (path) {
		case "/lauser/login":
			return login(req);
		case "/lauser/bind":
			return bind(req);
		case "/user/imageCode": {
			String passport = req.param("pass_port", "").trim(), code = digits(4);
			server.session(req, true).data.put(CODE + passport, code);
			lastCode.put(passport, code);
			return StubServer.Reply.bytes("image/png", Images.code(code));
		}
		case "/user/qrCode": {
			Session s = server.session(req, true);
			Pending p = (Pending) s.data.get(PENDING);
			return StubServer.Reply.bytes("image/png", Images.qr(s.id + (p == null ? "" : p.user.passport)));
		}
		case "/user/checkQrCode": {
			Pending p = pending(req, "qr");
			if (p == null)
				return StubServer.err(-1, "二维码已失效，请重新登录");
			return p.scanned ? verified(req, p) : StubServer.err(-1038, "等待扫描确认");
		}
		case "/user/getSmsCode": {
			Pending p = pending(req, "sms");
			if (p == null)
				return StubServer.err(-1, "请先登录");
			p.sms = digits(6);
			lastSms.put(p.user.phone, p.sms);
			lastSms.put("", p.sms);
			return StubServer.ok("验证码已发送");
		}
		case "/user/checkSmsCode": {
			Pending p = pending(req, "sms");
			if (p == null)
				return StubServer.err(-1, "请先登录");
			if (p.sms == null || !p.sms.equals(req.param("sms_code", "").trim()))
				return StubServer.err(-2015, "验证码错误");
			return verified(req, p);
		}
		case "/userDetail/get": {
			Account a = server.need(req);
			ObjectNode d = a.detail.deepCopy();
			d.put("uuniqueTag", a.tag);
			return StubServer.ok().set("userDetail", d);
		}
		case "/appversion/get":
			return StubServer.ok().set("app_version", version);
		case "/mpad/get":
			return StubServer.ok().set("mp_ad", seed.get("ad"));
		case "/notice/get":
			return StubServer.ok().set("list_notice", seed.get("notices"));
		case "/guide/list":
			return StubServer.ok().set("list_guide", seed.get("guides"));
		case "/userpage/postReg":
			return register(req);
		case "/admin/imageCode":
			return StubServer.ok().put("code", lastCode.get(req.param("pass_port", "")));
		case "/admin/sms":
			return StubServer.ok().put("code", lastSms.get(req.param("phone", "")));
		case "/admin/scanQr": {
			int n = 0;
			for (Session s : server.sessions()) {
				Pending p = (Pending) s.data.get(PENDING);
				if (p != null && "qr".equals(p.user.verify)
						&& (req.param("passport") == null || p.user.passport.equals(req.param("passport")))) {
					p.scanned = true;
					n++;
				}
			}
			return StubServer.ok().put("count", n);
		}
		case "/admin/release":
			version.put("vid", req.param("vid", version.path("vid").asText()));
			version.put("vcontent", req.param("vcontent", version.path("vcontent").asText()));
			return StubServer.ok().set("app_version", version);
		}
		return null;
	}

	private Object login(Request req) {
		String passport = req.param("pass_port", "").trim(), code = req.param("image_code", "").trim();
		Session s = server.session(req, true);
		LaUser u = users.get(passport);
		if (u != null && u.imageCode) {
			// each code is good for one try: a wrong one makes the app fetch a new one
			String want = (String) s.data.remove(CODE + passport);
			if (want == null || !want.equals(code))
				return StubServer.err(-1002, code.length() == 0 ? "请输入验证码" : "验证码错误");
		}
		if (u == null || !u.password.equals(req.param("pass_word", "")))
			return StubServer.err(-1, "帐号或密码错误");
		s.data.remove(PENDING);
		s.data.remove(BIND);
		if (u.account == null) {
			s.data.put(BIND, u);
			return StubServer.err(-3001, "该帐号还没有绑定公众号，请先绑定");
		}
		if (u.verify.equals("qr")) {
			s.data.put(PENDING, new Pending(u));
			return StubServer.err(-1036, "帐号已开启登录保护，请扫描二维码验证").put("bindalias", u.alias);
		}
		if (u.verify.equals("sms")) {
			s.data.put(PENDING, new Pending(u));
			return StubServer.err(-1000, "帐号已开启登录保护，请输入短信验证码").put("phone", u.phone);
		}
		server.logIn(req, server.accounts.get(u.account));
		return StubServer.ok("登录成功");
	}

	private Object bind(Request req) {
		String passport = req.param("pass_port", "").trim(), code = req.param("image_code", "").trim();
		Session s = server.session(req, false);
		LaUser u = s == null ? null : (LaUser) s.data.get(BIND);
		if (u == null)
			return StubServer.err(-1, "请先登录老农号");
		String want = (String) s.data.remove(CODE + passport);
		if (want == null || !want.equals(code))
			return StubServer.err(-1002, code.length() == 0 ? "请输入验证码" : "验证码错误");
		for (Account a : server.accounts.values())
			if (a.mpPassport.equals(passport) && a.mpPasswordMd5.equalsIgnoreCase(req.param("pass_word", ""))) {
				u.account = a.tag;
				s.data.remove(BIND);
				server.logIn(req, a);
				return StubServer.ok("绑定成功");
			}
		return StubServer.err(-1, "公众号帐号或密码错误");
	}

	private Pending pending(Request req, String verify) {
		Pending p = req.session == null ? null : (Pending) req.session.data.get(PENDING);
		return p != null && p.user.verify.equals(verify) ? p : null;
	}

	private Object verified(Request req, Pending p) {
		req.session.data.remove(PENDING);
		server.logIn(req, server.accounts.get(p.user.account));
		return StubServer.ok("验证成功");
	}

	/** The register page (GET: the form; POST: a new unbound 老农号). */
	private Object register(Request req) {
		String passport = req.param("pass_port", "").trim(), password = req.param("pass_word", "");
		String msg = "";
		if (req.method.equals("POST")) {
			if (passport.length() == 0 || password.length() < 6)
				msg = "请填写老农号和至少6位的密码";
			else if (users.containsKey(passport))
				msg = "该老农号已被注册";
			else {
				ObjectNode n = StubServer.JSON.createObjectNode().put("passport", passport).put("password", password);
				users.put(passport, new LaUser(n));
				return page("<h3>注册成功</h3><p>请返回用 " + esc(passport) + " 登录，并绑定公众号。</p>");
			}
		}
		return page("<h3>注册老农号</h3><p style='color:red'>" + msg + "</p><form method='post'>"
				+ "<p>老农号 <input name='pass_port' value='" + esc(passport) + "'></p>"
				+ "<p>密码 <input name='pass_word' type='password'></p><p><button type='submit'>注册</button></p></form>");
	}

	private static String page(String body) {
		return body == null ? null : "<!DOCTYPE html><html><head><meta charset='utf-8'>"
				+ "<meta name='viewport' content='width=device-width'></head><body>" + body + "</body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace("'", "&#39;");
	}

	private String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++)
			sb.append(random.nextInt(10));
		return sb.toString();
	}
}
