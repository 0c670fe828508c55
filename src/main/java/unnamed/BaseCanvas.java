package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The online part's canvas: what the portal and the payment screen share, set up once with the
 * MIDlet and the game type.
 */
public class BaseCanvas extends Canvas {

	public static MIDlet midlet;
	public static Display display;
	public static Font font;
	public static int rowHeight;
	/** The user's id as the servers know it; it goes out as {@code &tsi=}. */
	public static String tsi = "";
	/** Empty for a guest. */
	public static String userName = "";
	public static String userGroup;
	public static String userType;
	public static String userPoints;
	public static String userExpiry;
	/** titles[3] is the web page that an item of type 98 opens. */
	public static String[] titles;
	/** labels[7] and labels[8] are the greeting lines. */
	public static String[] labels = new String[9];
	public static PaymentScreen paymentScreen;

	/**
	 * Sets none of the statics; they keep what the last two-argument construction left.
	 */
	protected BaseCanvas() {
	}

	/**
	 * The fields are static, so each construction replaces what an earlier one set, for every user
	 * of this class.
	 */
	public BaseCanvas(MIDlet midlet, int gameType) {
		BaseCanvas.midlet = midlet;
		display = Display.getDisplay(midlet);
		font = Font.getDefaultFont();
		rowHeight = font.getHeight();
		titles = AppUtil.readParameters("title", 4);
		AppUtil.loadSmsRates(gameType);
	}

	protected void paint(Graphics g) {
	}

	/** Shows next and waits until the display has it, as setCurrent may take effect later. */
	public static void show(Displayable next) {
		// A null next skips the wait.
		display.setCurrent(next);
		// No time limit: if the display never takes next, this never returns.
		while (next != null && display.getCurrent() != next) {
			AppUtil.sleep(50);
		}
	}

	public static void showError(String message) {
		DisplayManager.showMessage(message);
	}

	public static boolean confirm(String question, boolean yesFirst) {
		return DisplayManager.showConfirm(question, yesFirst);
	}

	/** Opens the URL through the platform, or shows failText when it can't. */
	public static void openUrl(String url, String failText) {
		try {
			midlet.platformRequest(url);
		} catch (ConnectionNotFoundException e) {
			showError(failText);
		}
	}

	/** Tells the server something; its answer is not needed. */
	public static void sendRequest(String url) {
		AppUtil.fetchText(url, 0, 1);
	}

	/** The price table's own record, apart from the game's save. */
	public static DataInputStream openInput(int index) throws IOException {
		// Index 0 is record id 1 of the "price" store. A missing store comes out as IOException.
		return ResourceLoader.openRecord("price", index);
	}

	public static DataOutputStream openOutput(int index) {
		return ResourceLoader.createRecord("price", index);
	}

	/** The name and greeting lines from the user fields that the user-info answer set. */
	public static void applyUserInfo() {
		// Until the user-info answer has set them, these fields are null. Concatenation then
		// writes "null / null" into labels[8].
		userName = userGroup;
		labels[7] = userGroup;
		labels[8] = userPoints + " / " + userExpiry;
	}
}
