// Stand-in for the game's two servers, which can't be had here: the community server
// (service.example) and the billing server (billing.example). The game reaches it through the
// HTTP proxy setting, so each request carries the absolute URL; it answers by host, path and query.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class StandInServer implements HttpHandler {

	private final HttpServer server;
	private final Community community = new Community();
	private final Billing billing = new Billing();

	private StandInServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server on this machine; port 0 takes a free one. */
	public static StandInServer start(int port) throws IOException {
		return new StandInServer(port);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public Billing billing() {
		return billing;
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		String query = uri.getRawQuery();
		if ("POST".equals(exchange.getRequestMethod())) {
			query = read(exchange.getRequestBody());
		}
		String answer = host != null && host.startsWith("billing.")
				? billing.answer(uri.getPath(), query)
				: community.answer(uri.getPath(), query);
		byte[] body = answer == null ? new byte[0] : answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** The name=value pairs of a query, as they stand (not decoded). */
	static Map<String, String> parameters(String query) {
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : (query == null ? "" : query).split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				values.put(pair.substring(0, equals), pair.substring(equals + 1));
			}
		}
		return values;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			data.write(b);
		}
		return data.toString("UTF-8");
	}

	public static void main(String[] args) throws IOException {
		StandInServer server = start(Integer.parseInt(args[0]));
		System.out.println("stand-in server on 127.0.0.1:" + server.port());
	}
}
