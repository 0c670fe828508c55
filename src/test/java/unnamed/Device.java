package unnamed;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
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

/** A MIDP device with no window in the test JVM, running a MIDlet of this package. */
final class Device {

	private Device() {
	}

	/** Starts the MIDlet on a new device whose records live in memory. */
	static void start(Class midlet) throws Exception {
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
		common.initParams(new ArrayList(Arrays.asList("--rms", "memory", "--appclassloader", "system", midlet.getName())),
				new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		common.initMIDlet(true);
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
		for (long end = System.currentTimeMillis() + 30000; !check.done(); Thread.sleep(50)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
		}
	}

	static Displayable current() {
		return DisplayManager.display.getCurrent();
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	/** Presses and releases the key of a game action on the current screen. */
	static void press(int gameAction) throws Exception {
		Displayable shown = current();
		int key = ((javax.microedition.lcdui.Canvas) shown).getKeyCode(gameAction);
		access().keyPressed(key);
		access().keyReleased(key);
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
				access().commandAction(c, shown);
				return;
			}
		}
		throw new AssertionError("no command " + label);
	}

	/** The colour of one pixel of the image, as 0xRRGGBB. */
	static int rgb(Image image, int x, int y) {
		int[] pixel = new int[1];
		image.getRGB(pixel, 0, 1, x, y, 1, 1);
		return pixel[0] & 0xFFFFFF;
	}

	/** A MIDlet that only sets up the screens' statics, for tests that drive parts directly. */
	public static final class Bare extends MIDlet {
		protected void startApp() {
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
