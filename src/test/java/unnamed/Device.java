package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

import standin.StandInServer;

/** A MIDP device with no window in the test JVM, running a MIDlet of this package. */
final class Device {

	private Device() {
	}

	/** Starts the MIDlet on a new device whose records live in memory. */
	static void start(Class midlet) throws Exception {
		// No window and no browser: platformRequest always answers false.
		EmulatorContext context = new EmulatorContext() {
			private final DisplayComponent component = new NoUiDisplayComponent();
			private final InputMethod input = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return component;
			}

			public InputMethod getDeviceInputMethod() {
				return input;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fonts;
			}

			public InputStream getResourceAsStream(String name) {
				return Device.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common common = new Common(context);
		// Records stay in memory, so every start begins with no saves.
		common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", midlet.getName())),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
		// Done once startApp has run DisplayManager.init.
		waitFor(new Check() {
			public boolean done() {
				return DisplayManager.mainInstance != null;
			}
		});
	}

	interface Check {
		boolean done() throws Exception;
	}

	/** Waits up to 30 s for the check to hold. */
	static void waitFor(Check check) throws Exception {
		// The check is tried before each 50 ms sleep, so a check that already holds costs no wait.
		for (long end = System.currentTimeMillis() + 30000; !check.done(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	static Displayable waitShown(final Class screen) throws Exception {
		waitFor(new Check() {
			public boolean done() {
				// isShown as well, because getCurrent can return a screen before it is on the
				// display.
				return screen.isInstance(current()) && current().isShown();
			}
		});
		return current();
	}

	/**
	 * Starts the stand-in server, which the emulator's HTTP reaches as its proxy, then the game,
	 * and walks with the keys from the splash to the main menu.
	 */
	static StandInServer startToMenu() throws Exception {
		StandInServer server = StandInServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		start(GameMIDlet.class);
		// Each FIRE is pressed only once the screen that has to take it is shown.
		waitShown(LoadingScreen.class);
		press(Canvas.FIRE);
		waitShown(GameScreenState.class);
		press(Canvas.FIRE);
		waitShown(ScreenConfig.class);
		press(Canvas.FIRE);
		waitShown(GameScreenState.class);
		return server;
	}

	static Displayable current() {
		return DisplayManager.display.getCurrent();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases the key of a game action on the current screen, and lets it be taken. */
	static void press(int gameAction) throws Exception {
		Displayable shown = current();
		// The device's key code for the game action, as the screen's getGameAction maps it back.
		int key = ((Canvas) shown).getKeyCode(gameAction);
		access().keyPressed(key);
		access().keyReleased(key);
		final boolean[] handled = {false};
		// The runnable runs on the event thread after the key events queued before it, so
		// handled[0] means the keys have been delivered.
		DisplayManager.display.callSerially(new Runnable() {
			public void run() {
				handled[0] = true;
			}
		});
		waitFor(new Check() {
			public boolean done() {
				return handled[0];
			}
		});
		// The screen's own loop takes the key on its next pass.
		Thread.sleep(300);
	}

	/** Waits for a dialog whose text holds the fragment, and returns that text. */
	static String dialog(final String fragment) throws Exception {
		final String[] text = new String[1];
		waitFor(new Check() {
			public boolean done() {
				if (!(current() instanceof Form) || ((Form) current()).size() == 0) {
					return false;
				}
				Item item = ((Form) current()).get(0);
				text[0] = item instanceof StringItem ? ((StringItem) item).getText() : item.getLabel();
				return text[0] != null && text[0].indexOf(fragment) != -1;
			}
		});
		// AppUtil's dialogs start waiting for the answer a moment after they are shown.
		Thread.sleep(300);
		return text[0];
	}

	/** Picks an answer of the choice dialog shown, as the phone's user would, and confirms it. */
	static void choose(String fragment, int index) throws Exception {
		dialog(fragment);
		// Displayable has no public getter for its listener, so it is reached by reflection.
		Method listener = Displayable.class.getDeclaredMethod("getCommandListener");
		listener.setAccessible(true);
		// A change made in code calls no listener, so itemStateChanged is called by hand. The cast
		// holds because the dialogs' Listener is both kinds.
		AppUtil.choiceGroup.setSelectedIndex(index, true);
		((ItemStateListener) listener.invoke(current())).itemStateChanged(AppUtil.choiceGroup);
		command("確認");
	}

	/** Fires the command with that label on the current screen, as its softkey would. */
	static void command(String label) throws Exception {
		Displayable shown = current();
		Method commands = Displayable.class.getDeclaredMethod("getCommands");
		commands.setAccessible(true);
		Vector all = (Vector) commands.invoke(shown);
		for (int i = 0; i < all.size(); i++) {
			Command c = (Command) all.elementAt(i);
			if (c.getLabel().equals(label)) {
				// Fired again while the screen stays: the app may still be arming its wait.
				for (int n = 0; current() == shown; n++) {
					assertTrue("timed out", n < 600);
					if (n % 40 == 0) {
						access().commandAction(c, shown);
					}
					Thread.sleep(50);
				}
				// The app's loop may still be clearing its last action: a key pressed now could be lost.
				Thread.sleep(300);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** Types the text into the text box shown and confirms it. */
	static void type(String text) throws Exception {
		((TextBox) waitShown(TextBox.class)).setString(text);
		command("確認");
	}

	/** The colour of one pixel of the image, as 0xRRGGBB. */
	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		// The alpha byte is masked off so the value compares with plain RGB constants.
		return pixel[0] & 0xFFFFFF;
	}

	/** A MIDlet that only sets up the screens' statics, for tests that drive parts directly. */
	public static final class Bare extends MIDlet {
		protected void startApp() {
			// Like GameMIDlet, it sets up only on the first start.
			if (DisplayManager.mainInstance == null) {
				DisplayManager.init(this);
			}
		}

		protected void pauseApp() {
		}

		protected void destroyApp(boolean unconditional) {
		}
	}
}
