/*
 * Checks AppUtil's string, resource and network helpers on the windowless Bare device, which is
 * started once before all tests; the HTTP test serves from a local JDK HttpServer on a free port.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class AppUtilTest {

	@BeforeClass
	public static void device() throws Exception {
		Device.start(Device.Bare.class);
	}

	@Test
	public void splitKeepsEmptyPartsAndPadNumberFillsToThreeDigits() {
		assertArrayEquals(new String[] {"a", "", "b", ""}, AppUtil.split("a,,b,", ','));
		assertArrayEquals(new String[] {"abc"}, AppUtil.split("abc", ','));
		// Empty or null input gives null, not one empty part.
		assertNull(AppUtil.split("", ','));
		assertNull(AppUtil.split(null, ','));
		assertEquals("007", AppUtil.padNumber(7, 0));
		assertEquals("042", AppUtil.padNumber(42, 0));
		// Longer numbers keep every digit.
		assertEquals("1234", AppUtil.padNumber(1234, 0));
	}

	@Test
	public void wrapTextBreaksAtWordsAtStarsAndBetweenWideCharacters() {
		Font f = DisplayManager.font;
		assertArrayEquals(new String[] {"ab cd", "ef"}, AppUtil.wrapText("ab cd*ef", 500, f));
		// At the width of "ab " the space stays on the first line, and the star breaks the line
		// without being kept.
		assertArrayEquals(new String[] {"ab ", "cd", "ef"}, AppUtil.wrapText("ab cd*ef", f.stringWidth("ab "), f));
		// Wide characters may break between any two, with no space needed.
		assertArrayEquals(new String[] {"遊戲", "社群"}, AppUtil.wrapText("遊戲社群", f.stringWidth("遊戲"), f));
		assertArrayEquals(new String[] {""}, AppUtil.wrapText("", 100, f));
		assertNull(AppUtil.wrapText(null, 100, f));
	}

	@Test
	public void resourcesAreReadWithTheKey() throws Exception {
		String[] title = AppUtil.readParameters("title", 5);
		// Index 3 is the page that BaseCanvas opens for items of type 98.
		assertEquals("http://service.example/igb/", title[3]);
		// The text ends with a line break, so there is no fifth entry.
		assertNull(title[4]);
		// Without a key the stored bytes come back as they are; without the file, nothing.
		InputStream in = ResourceLoader.openStream("title");
		byte[] stored = new byte[in.available()];
		in.read(stored);
		assertArrayEquals(stored, AppUtil.decryptResource("title", "nosuch"));
		assertNull(AppUtil.decryptResource("nosuch", "key"));
	}

	@Test
	public void fetchStringGetsPostsAndFollowsARedirect() throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Port 0 lets the system pick a port; the bound port is read back here.
		final String base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/", (HttpExchange x) -> {
			String path = x.getRequestURI().getPath();
			byte[] body = new byte[0];
			int code = 200;
			if (path.equals("/moved")) {
				x.getResponseHeaders().add("Location", base + "/page?id=2");
				code = 302;
			} else if (path.equals("/page")) {
				// The method, the query and a wide word show that the answer is decoded as UTF-8.
				body = (x.getRequestMethod() + " " + x.getRequestURI().getQuery() + " 社群").getBytes("UTF-8");
			} else if (path.equals("/post")) {
				InputStream in = x.getRequestBody();
				byte[] sent = new byte[100];
				// Echoes the POST body back; a read of -1 gives an empty one.
				body = Arrays.copyOf(sent, Math.max(0, in.read(sent)));
			} else {
				code = 404;
			}
			// -1 tells HttpServer that no body follows.
			x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
			OutputStream out = x.getResponseBody();
			out.write(body);
			out.close();
		});
		server.start();
		try {
			assertEquals("GET id=1 社群", AppUtil.fetchString(base + "/page?id=1", 0, null, null, 1, 2048));
			// The last argument caps the answer's length: 3 leaves only GET.
			assertEquals("GET", AppUtil.fetchString(base + "/page?id=1", 0, null, null, 1, 3));
			// Mode 1 sends the query as the POST body, which comes back whole.
			assertEquals("a=1&b=2", AppUtil.fetchString(base + "/post?a=1&b=2", 1, null, null, 0, 2048));
			// The 302 is followed to /page?id=2.
			assertEquals("GET id=2 社群", AppUtil.fetchString(base + "/moved", 0, null, null, 1, 2048));
			// A 404 gives null.
			assertNull(AppUtil.fetchString(base + "/missing", 0, null, null, 1, 2048));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void escapeForHtmlWritesEveryCharacterAsACodeReference() {
		// Each character becomes a decimal &#n; reference, which is then URL-encoded: A is 65 and
		// the space is 32.
		assertEquals("%26%2365%3B%26%2332%3B%26%2336938%3B", AppUtil.escapeForHtml("A 遊"));
		assertEquals("", AppUtil.escapeForHtml(""));
	}
}
