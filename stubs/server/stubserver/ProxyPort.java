// Part of the stand-in server (stubs/server): the port that the app uses as its HTTP proxy. Plain proxied http is relayed
// as it comes to StubServer's HttpServer. "CONNECT host:443" for a host that the server stands in for is answered 200,
// TLS is spoken inside the tunnel with the server's own self-signed certificate (stubserver.p12, made with keytool, naming
// those hosts) and the requests in it go to the same HttpServer: https serves the same routes and state as http.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class ProxyPort implements Runnable {
	/** The hosts the server stands in for, each named by the certificate in stubserver.p12. */
	static final List<String> HOSTS = Arrays.asList("server.example", "app.example", "editor.example",
			"register.example", "broadcast.example");
	static final String KEYSTORE = "stubserver.p12", PASSWORD = "stubserver";

	private final ServerSocket socket;
	private final int target;
	private final ExecutorService pool;
	private SSLSocketFactory tls;

	/** Listens on 127.0.0.1:port (0: any free one) and relays to the HttpServer on 127.0.0.1:target. */
	ProxyPort(int port, int target, ExecutorService pool) throws IOException {
		this.socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		this.target = target;
		this.pool = pool;
		pool.execute(this);
	}

	int port() {
		return socket.getLocalPort();
	}

	void close() {
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}

	public void run() {
		while (!socket.isClosed()) {
			try {
				final Socket client = socket.accept();
				pool.execute(new Runnable() {
					public void run() {
						serve(client);
					}
				});
			} catch (IOException e) {
				// closed by StubServer.stop()
			}
		}
	}

	private void serve(Socket client) {
		Socket server = null;
		try {
			InputStream in = client.getInputStream();
			String line = readLine(in);
			server = new Socket(InetAddress.getByName("127.0.0.1"), target);
			// A general HTTP proxy would forward a plain request to the host named in its request
			// line. Here every plain request goes to the local HttpServer, whatever host it names.
			if (!line.startsWith("CONNECT ")) {
				server.getOutputStream().write((line + "\r\n").getBytes("ISO-8859-1"));
				relay(client, in, server);
				return;
			}
			while (readLine(in).length() > 0)
				; // the rest of the CONNECT request's head
			String[] hostPort = line.split(" ")[1].split(":");
			OutputStream out = client.getOutputStream();
			// A general HTTP proxy would tunnel CONNECT to any host. Here only the listed hosts on
			// port 443 get a tunnel, and every other target gets 403.
			if (hostPort.length != 2 || !HOSTS.contains(hostPort[0]) || !hostPort[1].equals("443")) {
				out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes("ISO-8859-1"));
				close(client, server);
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("ISO-8859-1"));
			// The tunnel does not reach the named host. TLS ends here with the local certificate,
			// so the client must accept that certificate.
			SSLSocket secure = (SSLSocket) tls().createSocket(client, hostPort[0], 443, true);
			secure.setUseClientMode(false);
			relay(secure, secure.getInputStream(), server);
		} catch (Exception e) {
			System.err.println("[stubserver] proxy: " + e);
			close(client, server);
		}
	}

	/** Copies client to server on a pool thread and server to client on this one; when either ends, both close. */
	private void relay(final Socket client, final InputStream in, final Socket server) throws IOException {
		final OutputStream out = server.getOutputStream();
		pool.execute(new Runnable() {
			public void run() {
				copy(in, out, client, server);
			}
		});
		copy(server.getInputStream(), client.getOutputStream(), client, server);
	}

	private static void copy(InputStream from, OutputStream to, Socket client, Socket server) {
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = from.read(buf)) > 0;)
				to.write(buf, 0, n);
		} catch (IOException e) {
			// the other side closed
		}
		close(client, server);
	}

	private static void close(Socket client, Socket server) {
		for (Socket s : new Socket[] { client, server })
			try {
				if (s != null)
					s.close();
			} catch (IOException e) {
				// already closed
			}
	}

	/** One line of a request's head, without its line end (as far as it goes at the end of the stream). */
	private static String readLine(InputStream in) throws IOException {
		StringBuilder line = new StringBuilder();
		for (int c; (c = in.read()) >= 0 && c != '\n';)
			line.append((char) c);
		return line.toString().replaceFirst("\r$", "");
	}

	private synchronized SSLSocketFactory tls() throws Exception {
		if (tls == null) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(StubServer.open(KEYSTORE), PASSWORD.toCharArray());
			KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			managers.init(keys, PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(managers.getKeyManagers(), null, null);
			tls = context.getSocketFactory();
		}
		return tls;
	}
}
