/*
 * Drives the community portal with simulated key presses and checks its state by reading private
 * fields of the portal canvas and its pages through reflection. The menu shown after startup is
 * captured once, and every test ends with that menu current again, so the next test can start from
 * it. Most tests open the portal from the menu and leave through its last list entry. The server
 * is shared by all tests; the two tests that stop it restart it on the same port in a finally
 * block.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.StandInServer;

/** The community portal, opened from the main menu, against the stand-in server. */
public class PortalTest {

	/**
	 * The message the app shows when a request fails; tests expect it after stopping the server or
	 * loading a page that has no link.
	 */
	private static final String FAILED = "連線失敗,可能為網路不穩定或其他因素造成,請再次嘗試";
	private static StandInServer server;
	/**
	 * Compared by identity with the current screen to tell that the portal has been left.
	 */
	private static Displayable menu;

	@BeforeClass
	public static void startAtTheMenu() throws Exception {
		// The returned server is kept so tests can stop it and restart it on its port.
		server = Device.startToMenu();
		menu = Device.current();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void menuOpensPortalWhoseItemsExpandAndWhose97Leaves() throws Exception {
		open();
		assertEquals("會員免費註冊或登入", ((Vector) get(portal(), "titleTexts")).elementAt(0));
		assertEquals(8, ((Vector) get(portal(), "itemXmlList")).size());
		assertEquals(9, get(portal(), "dataType"));
		expand(3, 2);
		assertTrue(((Vector) get(portal(), "rowTexts")).contains("2. 小明 7600"));
		expand(2, 1);
		toSubRow(2);
		// The expected score assumes each RIGHT press moves the column by one and wraps over five
		// scores: offset 0 gives (0 + 2) % 5 + 1 = 3, and offset 4 gives (4 + 2) % 5 + 1 = 2.
		int score = ((Integer) get(portal(), "columnOffset") + 2) % 5 + 1;
		Device.press(Canvas.RIGHT);
		Device.press(Canvas.RIGHT);
		Device.press(Canvas.FIRE);
		ContentLoader thanks = page();
		assertTrue(((String) get(thanks, "data")).contains("您給了" + score + "分"));
		// The second action on the thanks page ends in the failure message, which must be
		// dismissed before leaving.
		Device.press(Canvas.RIGHT);
		Device.press(Canvas.FIRE);
		dismiss(FAILED);
		leave();
	}

	@Test
	public void boardPostIsWrittenSentAndShown() throws Exception {
		open();
		toSubRow(3);
		// Walks the pager left until action 0 is selected, so FIRE opens the writing page (type 6)
		// wherever the selection started.
		while ((Integer) get(portal(), "pagerAction") != 0) {
			Device.press(Canvas.LEFT);
		}
		Device.press(Canvas.FIRE);
		ContentLoader page = page();
		assertEquals(6, get(page, "type"));
		Device.press(Canvas.DOWN);
		Device.press(Canvas.DOWN);
		// Firing the submit row with an empty title and body brings up the empty-input warning.
		Device.press(Canvas.FIRE);
		dismiss("沒有輸入發表標題或內文!請重新輸入");
		Device.press(Canvas.UP);
		Device.press(Canvas.FIRE);
		Device.type("一起來玩");
		Device.press(Canvas.UP);
		Device.press(Canvas.FIRE);
		Device.type("約牌局");
		Device.press(Canvas.DOWN);
		Device.press(Canvas.DOWN);
		Device.press(Canvas.FIRE);
		waitShown(portal());
		// The list is refilled after the portal is shown again, so the test polls until the new
		// subject is the first entry row.
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return "約牌局".equals(((String[][]) get(portal(), "entryRows"))[0][0]);
			}
		});
		toSubRow(1);
		Device.press(Canvas.FIRE);
		ContentLoader post = page();
		assertEquals("一起來玩", ((String[]) get(post, "contentLines"))[0]);
		Device.press(Canvas.RIGHT);
		Device.press(Canvas.FIRE);
		waitShown(portal());
		leave();
	}

	@Test
	public void pagersTurnTheBoardAndTheGuestbook() throws Exception {
		open();
		toSubRow(3);
		// Walks right to pager action 3; pagerParts[1] holds the current page number from the
		// pager row, which becomes 1 once the next page is loaded.
		while ((Integer) get(portal(), "pagerAction") != 3) {
			Device.press(Canvas.RIGHT);
		}
		Device.press(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return "1".equals(((String[]) get(portal(), "pagerParts"))[1]);
			}
		});
		expand(4, 4);
		toSubRow(2);
		Device.press(Canvas.FIRE);
		final ContentLoader guestbook = page();
		// Moving down count - 1 rows reaches the guestbook's last row; two RIGHTs and FIRE turn
		// the page, and the second row then names page 2.
		for (int row = (Integer) get(guestbook, "count") - 1; row > 0; row--) {
			Device.press(Canvas.DOWN);
		}
		Device.press(Canvas.RIGHT);
		Device.press(Canvas.RIGHT);
		Device.press(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return ((String[][]) get(guestbook, "rows"))[1][0].equals("第2頁");
			}
		});
		toFooter(guestbook);
		Device.press(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() {
				// The footer's action opens a different ContentLoader, the note page, so the check
				// is by identity against the guestbook.
				return Device.current() instanceof ContentLoader && Device.current() != guestbook;
			}
		});
		Device.press(Canvas.FIRE);
		Device.type("加油");
		Device.press(Canvas.DOWN);
		Device.press(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				// The same guestbook object comes back with the new note at row 2, after the
				// heading row and the page row.
				return Device.current() == guestbook && ((String[][]) get(guestbook, "rows"))[2][0].equals("加油");
			}
		});
		toFooter(guestbook);
		Device.press(Canvas.RIGHT);
		Device.press(Canvas.FIRE);
		waitShown(portal());
		leave();
	}

	@Test
	public void linkItemAsksBeforeFetchingItsPage() throws Exception {
		open();
		moveTo(1);
		Device.press(Canvas.FIRE);
		Device.dialog("");
		Device.command("確認");
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return get(portal(), "focusIndex").equals(5) && get(portal(), "dataType").equals(9);
			}
		});
		Device.press(Canvas.FIRE);
		Displayable question = Device.waitShown(Form.class);
		// While the Form is shown, keys go straight to Device.access() using the portal's key
		// codes; the pause lets the Form settle first.
		Thread.sleep(500);
		Device.access().keyPressed(portal().getKeyCode(Canvas.DOWN));
		Device.access().keyPressed(portal().getKeyCode(Canvas.FIRE));
		Device.command("確認");
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return get(portal(), "dataType").equals(3) && ((Vector) get(portal(), "rowTexts")).contains("公告");
			}
		});
		leave();
	}

	@Test
	public void pageWithoutItsLinkIsRefused() throws Exception {
		// Starts true, so the assertion passes only if load actually returns false in time.
		final boolean[] loaded = {true};
		Thread load = new Thread() {
			public void run() {
				// Loading runs on its own thread so this thread can dismiss the failure dialog
				// while the load is pending.
				loaded[0] = new ContentLoader().load("<title>留言</title><type>7</type><name>w</name><count>2</count><w1>x</w1><w2>送出</w2>");
			}
		};
		load.start();
		dismiss(FAILED);
		load.join(5000);
		assertFalse(loaded[0]);
		backAtTheMenu();
	}

	@Test
	public void stoppedServerFailsEntriesAndThePortalReturnsToTheMenu() throws Exception {
		open();
		expand(4, 4);
		// Kept so the server can be restarted on the port the app already uses.
		int port = server.port();
		server.stop();
		try {
			// With the server down, firing the open entry fails and the portal stays current;
			// firing the menu entry again fails to load the index and returns to the menu.
			Device.press(Canvas.FIRE);
			dismiss(FAILED);
			assertSame(portal(), Device.current());
			leave();
			Device.press(Canvas.FIRE);
			dismiss(FAILED);
			backAtTheMenu();
		} finally {
			// Restarting in finally keeps later tests working even if an assertion here fails.
			server = StandInServer.start(port);
		}
	}

	@Test
	public void savedItemThatFailsAgainIsNotReopenedButTheIndexReloads() throws Exception {
		open();
		moveTo(1);
		Device.press(Canvas.FIRE);
		Device.choose("是否進行連線傳輸取得資料", 1);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return get(portal(), "focusIndex").equals(1) && get(portal(), "dataType").equals(3);
			}
		});
		int port = server.port();
		server.stop();
		try {
			// The server is restarted before the failure dialog is confirmed, so the index reload
			// that follows succeeds and focus returns to index 5.
			moveTo(0);
			Device.press(Canvas.FIRE);
			Device.dialog("是否進行連線傳輸取得資料");
			Device.command("確認");
			Device.dialog(FAILED);
		} finally {
			server = StandInServer.start(port);
		}
		Device.command("確認");
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return (Boolean) get(portal(), "ready") && get(portal(), "focusIndex").equals(5);
			}
		});
		leave();
	}

	private static CommunityCanvas portal() {
		// Read fresh on each call rather than cached, since the tests reach the portal through
		// this static field.
		return ScreenConfig.community;
	}

	/** Fires the menu's first entry and waits for the portal's index. */
	private static void open() throws Exception {
		waitShown(menu);
		Device.press(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				// Waiting for ready as well keeps key presses from arriving before the index has
				// loaded.
				return Device.current() == portal() && (Boolean) get(portal(), "ready");
			}
		});
	}

	/** Moves to the list row and fires it, then waits for it to open as the type given. */
	private static void expand(final int row, final int type) throws Exception {
		moveTo(row);
		Device.press(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				// Also waits for no pending action and for input to be unlocked, so the next press
				// is not lost while the item loads.
				return (Integer) get(portal(), "focusIndex") == row && (Integer) get(portal(), "pendingAction") == 0
						&& (Integer) get(portal(), "dataType") == type && !(Boolean) get(portal(), "inputLocked");
			}
		});
	}

	private static void moveTo(int row) throws Exception {
		// Re-reads selectedRow after each press; the 50-step bound fails the test instead of
		// looping forever when the row is never reached.
		for (int n = 0; (Integer) get(portal(), "selectedRow") != row; n++) {
			assertTrue(n < 50);
			Device.press((Integer) get(portal(), "selectedRow") < row ? Canvas.DOWN : Canvas.UP);
		}
	}

	/** Moves into the open item to its sub-row. */
	private static void toSubRow(int sub) throws Exception {
		// Stops only when the selection is inside the open item (selectedRow equals focusIndex)
		// and on the wanted sub-row; UP is pressed only inside the item below the target, DOWN
		// otherwise.
		for (int n = 0; !get(portal(), "selectedRow").equals(get(portal(), "focusIndex")) || (Integer) get(portal(), "subIndex") != sub; n++) {
			assertTrue(n < 50);
			boolean in = get(portal(), "selectedRow").equals(get(portal(), "focusIndex"));
			Device.press(in && (Integer) get(portal(), "subIndex") > sub ? Canvas.UP : Canvas.DOWN);
		}
	}

	/** Moves down a type 8 page to its footer bar. */
	private static void toFooter(ContentLoader page) throws Exception {
		// The footer is the row after the count content rows, so selectedRow equals count there.
		while (!get(page, "selectedRow").equals(get(page, "count"))) {
			Device.press(Canvas.DOWN);
		}
	}

	/** Goes to the last entry (type 97) and fires it: the menu comes back. */
	private static void leave() throws Exception {
		moveTo(((Vector) get(portal(), "itemXmlList")).size() - 1);
		Device.press(Canvas.FIRE);
		backAtTheMenu();
	}

	/** Waits until the portal has ended and the menu waits for keys again. */
	private static void backAtTheMenu() throws Exception {
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				// A null itemXmlList shows that the portal has released its list; the sleep after
				// it lets the menu get ready for keys.
				return Device.current() == menu && get(portal(), "itemXmlList") == null;
			}
		});
		Thread.sleep(300);
	}

	/** Waits for the message dialog, checks its text and confirms it. */
	private static void dismiss(String text) throws Exception {
		assertEquals(text, Device.dialog(text));
		Device.command("確認");
	}

	/** Waits for a ContentLoader page to be shown and waiting for keys. */
	private static ContentLoader page() throws Exception {
		final ContentLoader page = (ContentLoader) Device.waitShown(ContentLoader.class);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				return get(page, "state").equals(1);
			}
		});
		return page;
	}

	private static void waitShown(final Displayable shown) throws Exception {
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return Device.current() == shown;
			}
		});
	}

	private static Object get(Object o, String name) throws Exception {
		// Climbs the superclasses until a class declares the field; a name no class declares runs
		// past Object, where c becomes null and the lookup throws.
		for (Class c = o.getClass();; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				// Needed because the fields read are not public.
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
			}
		}
	}
}
