// Part of the stand-in backend (see StubServer), area "statistics (issue 10)": its routes and state, seeded from seed/<area>.json.
package stubserver;

import stubserver.StubServer.Request;

public class CountApi implements StubServer.Handler {
	private StubServer server;

	public void register(StubServer s) {
		server = s;
	}

	public Object handle(Request req) throws Exception {
		return null;
	}
}
