// Part of the stand-in backend (see StubServer), area "fans & groups (issue 7)": its routes and state, seeded from seed/<area>.json.
package stubserver;

import stubserver.StubServer.Request;

public class ContactApi implements StubServer.Handler {
	private StubServer server;

	public void register(StubServer s) {
		server = s;
	}

	public Object handle(Request req) throws Exception {
		return null;
	}
}
