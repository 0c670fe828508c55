/*
 * Walks the app from launch through the loading screen, the music question and the title to the
 * menu, and then out through the exit entry, checking the music setting both in memory and in
 * saved data. key waits until DisplayManager.keyState returns to 0, so each press has been handled
 * before the next is sent. savedMusic reads the fourth stored boolean of resource 0 as the music
 * flag.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	/** Presses a key and waits until the screen has taken it. */
	private static void key(int gameAction) throws Exception {
		Device.press(gameAction);
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return DisplayManager.keyState == 0;
			}
		});
	}

	private static boolean savedMusic() throws Exception {
		// Skips the first three stored booleans; the fourth is the music flag.
		DataInputStream in = ResourceLoader.openInput(0);
		in.readBoolean();
		in.readBoolean();
		in.readBoolean();
		return in.readBoolean();
	}

	@Test
	public void keysWalkFromLoadingThroughTheMusicQuestionAndTitleToTheMenuAndExit() throws Exception {
		Device.start(GameMIDlet.class);
		Device.waitShown(LoadingScreen.class);
		key(Canvas.FIRE);
		Device.waitShown(GameScreenState.class);
		assertTrue("no save yet: music defaults to on", ScreenConfig.musicOn);
		// DOWN then FIRE picks the question's second answer, which turns music off.
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return !ScreenConfig.musicOn;
			}
		});
		Device.waitShown(ScreenConfig.class);
		assertFalse(savedMusic());
		assertFalse("the trial: the licence stand-in refuses", ScreenConfig.authorized);
		key(Canvas.FIRE);
		Device.waitShown(GameScreenState.class);
		// From the menu, two DOWNs and FIRE switch music back on, and the saved flag changes with
		// it.
		key(Canvas.DOWN);
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return ScreenConfig.musicOn;
			}
		});
		assertTrue(savedMusic());
		// The next entry exits; sprite sheet 34 turning null shows the assets were released.
		key(Canvas.DOWN);
		key(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return ScreenConfig.spriteSheets[34] == null;
			}
		});
	}
}
