// Part of the stand-in backend (see StubServer), area "settings (notification settings, keyword ignores, feedback, timing...) (issue 5)": its routes and state, seeded from seed/<area>.json.
package stubserver;

import stubserver.StubServer.Request;

public class SettingApi implements StubServer.Handler {
	private StubServer server;

	public void register(StubServer s) {
		server = s;
	}

	public Object handle(Request req) throws Exception {
		return null;
	}
}
