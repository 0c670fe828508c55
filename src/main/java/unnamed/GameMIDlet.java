package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The start: sets up the screens and runs them from ScreenConfig until one returns null.
 */
public final class GameMIDlet extends MIDlet implements Runnable {

	protected void startApp() {
		// startApp runs again after every pause. mainInstance marks the first call, so setup and
		// the screen thread happen once, and later calls only resume the sound.
		if (DisplayManager.mainInstance == null) {
			DisplayManager.init(this);
			new Thread(this).start();
		} else {
			SoundPlayer.popPause();
		}
	}

	protected void pauseApp() {
		SoundPlayer.pushPause();
	}

	protected void destroyApp(boolean unconditional) {
		SoundPlayer.stopCurrent();
	}

	public void run() {
		// Each screen runs on this thread and returns its successor.
		for (DisplayManager screen = new ScreenConfig(); screen != null; screen = screen.run()) {
		}
		// notifyDestroyed does not call destroyApp, so the sound is stopped here first.
		destroyApp(true);
		notifyDestroyed();
	}
}
