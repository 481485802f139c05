// Part of the stand-in backend (see StubServer), area "discover, recommendations & news (issue 11)": its routes and state, seeded from seed/<area>.json.
package stubserver;

import stubserver.StubServer.Request;

public class DiscoverApi implements StubServer.Handler {
	private StubServer server;

	public void register(StubServer s) {
		server = s;
	}

	public Object handle(Request req) throws Exception {
		return null;
	}
}
