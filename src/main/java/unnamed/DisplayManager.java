package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

/**
 * A screen of the game: a full-screen Canvas whose runScreen() runs it and returns the
 * screen that comes next (null ends the MIDlet), and whose drawScene(Graphics) draws it over the
 * background colour. The statics hold what every screen shares and the drawing helpers.
 */
public abstract class DisplayManager extends Canvas {

	/**
	 * All of these are null or 0 until init has run.
	 */
	public static MIDlet mainInstance;
	public static Display display;
	public static Font font;
	public static int screenWidth;
	public static int screenHeight;
	/** The last key code pressed, 0 when none since handleEvents(). */
	public static int keyState;
	/** Set by any key press; a screen may end early on it. */
	public static int skipRequested;

	/** The screen that is running: pause and updateFrame redraw it. */
	private static DisplayManager current;
	/**
	 * Starts at 0, so a screen that never sets it clears to black.
	 */
	private int backgroundColor;

	/** Sets up what every screen reads: the MIDlet, its display, the font and the screen size. */
	static void init(MIDlet midlet) {
		mainInstance = midlet;
		display = Display.getDisplay(midlet);
		font = Font.getDefaultFont();
		// A throwaway canvas measures the full-screen size before any screen exists. Full-screen
		// mode has to be set first, as it changes the size reported.
		Canvas probe = new Canvas() {
			protected void paint(Graphics g) {
			}
		};
		probe.setFullScreenMode(true);
		screenWidth = probe.getWidth();
		screenHeight = probe.getHeight();
	}

	protected DisplayManager() {
		setFullScreenMode(true);
	}

	protected abstract DisplayManager runScreen();

	protected abstract void drawScene(Graphics g);

	/** Shows this screen and runs it; returns the screen that comes next, null to end. */
	final DisplayManager run() {
		// current is put back afterwards. A screen run from inside another, as by setNextScreen,
		// then hands the redraws back to the outer one when it ends.
		DisplayManager previous = current;
		current = this;
		// Clears keys first, so a press meant for the previous screen does not act on this one.
		handleEvents();
		setCurrent(this);
		DisplayManager next = runScreen();
		current = previous;
		return next;
	}

	/** Runs the given screen now, then comes back to this one. */
	public final void setNextScreen(DisplayManager screen) {
		// The screen that run returns is dropped, and this screen is shown again instead.
		screen.run();
		handleEvents();
		setCurrent(this);
	}

	public final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	/** Forgets the keys pressed so far. */
	public static void handleEvents() {
		keyState = 0;
		skipRequested = 0;
	}

	protected void onResize() {
	}

	/**
	 * Each frame clears the whole canvas to the background before the screen draws, so drawScene
	 * need not erase.
	 */
	protected final void paint(Graphics g) {
		resetGraphics(g);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, getWidth(), getHeight());
		drawScene(g);
	}

	/**
	 * Only the last key survives between polls: two presses before the loop reads keyState count
	 * as one.
	 */
	protected final void keyPressed(int keyCode) {
		keyState = keyCode;
		skipRequested = 1;
	}

	protected final void sizeChanged(int w, int h) {
		// The statics follow the last size change of any screen, not only the current one.
		screenWidth = w;
		screenHeight = h;
		onResize();
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/** Redraws the current screen, then waits. */
	public static void pause(long millis) {
		updateFrame();
		AppUtil.sleep(millis);
	}

	/** Redraws the current screen now. */
	public static void updateFrame() {
		// Read once into a local, so a change of current between the check and the calls cannot
		// leave it null.
		DisplayManager screen = current;
		if (screen != null) {
			screen.repaint();
			screen.serviceRepaints();
		}
	}

	public static void setCurrent(Displayable next) {
		display.setCurrent(next);
	}

	public static boolean canStart() {
		return display != null;
	}

	public static void resetGraphics(Graphics g) {
		// The clip uses the shared screen size, not this canvas's own getWidth and getHeight.
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setFont(font);
		g.setColor(0);
	}

	public static void setColor(Graphics g, int color) {
		g.setColor(color);
	}

	public static void drawString(Graphics g, String s, int x, int y) {
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}

	public static void drawImage(Graphics g, Image image, int x, int y) {
		g.drawImage(image, x, y, Graphics.LEFT | Graphics.TOP);
	}

	/** A box of w by h filled from the nine-part frames 0-8 of the sheet. */
	public static void drawBox(Graphics g, SpriteSheet sheet, int x, int y, int w, int h) {
		drawTiledPanel(g, sheet, 0, x, y, w, h);
	}

	/**
	 * Fills w by h with the nine square frames from first on, in rows of three: corners, edges
	 * repeated along the sides, and the middle repeated inside.
	 */
	public static void drawTiledPanel(Graphics g, SpriteSheet sheet, int first, int x, int y, int w, int h) {
		// The tiles are square, with the side taken from the width of frame first.
		int tile = sheet.getWidth(first);
		for (int ty = y; ty < y + h; ty += tile) {
			// A strip whose next tile would reach the bottom is the bottom edge. When h is no more
			// than one tile, only the top row is drawn.
			int row = ty == y ? 0 : ty + tile >= y + h ? 2 : 1;
			for (int tx = x; tx < x + w; tx += tile) {
				int column = tx == x ? 0 : tx + tile >= x + w ? 2 : 1;
				// The last tile is pulled back to end exactly at the edge. With w 50 and tiles of
				// 12, columns start at 0, 12, 24, 36 and 48; the last is drawn at 38, overlapping
				// the one before.
				sheet.drawFrame(g, first + row * 3 + column, Math.min(tx, x + w - tile), Math.min(ty, y + h - tile));
			}
		}
	}

	/** The two softkey icons: frame left at x and frame right at x + gap. */
	public static void drawBar(Graphics g, SpriteSheet sheet, int left, int right, int x, int y, int gap) {
		sheet.drawFrame(g, left, x, y);
		sheet.drawFrame(g, right, x + gap, y);
	}

	/** A modal message: returns once it is dismissed. */
	public static void showMessage(String message) {
		AppUtil.showDialog("訊息", message, "確認", null, display, new Listener());
	}

	/**
	 * A modal yes/no question whose first, preselected answer is yesFirst; returns true for yes.
	 */
	public static boolean showConfirm(String question, boolean yesFirst) {
		// choiceResult 1 is the second answer: with yesFirst it means no, otherwise yes.
		AppUtil.showChoiceDialog("確認", question, yesFirst ? "否" : "是", yesFirst ? "是" : "否", null, display, new Listener());
		// Untouched, choiceResult keeps the clock value and the first answer stands.
		return (AppUtil.choiceResult == 1) != yesFirst;
	}

	/** Ends the wait of AppUtil's dialogs and keeps the answer picked in a choice dialog. */
	private static final class Listener implements CommandListener, ItemStateListener {

		public void commandAction(Command command, Displayable displayable) {
			// Any command ends the wait, whatever its label.
			AppUtil.dialogDismissed = true;
		}

		public void itemStateChanged(Item item) {
			AppUtil.choiceResult = AppUtil.choiceGroup.getSelectedIndex();
		}
	}
}
