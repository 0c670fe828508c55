/*
 * Wraps MIDP media Players for sound resources and tracks one static current sound. createPlayer()
 * first tries the MIME type "audio/midi". On MediaException it reopens the resource under a 3GPP
 * type, then realizes the player. Any other failure is swallowed and returns a SoundPlayer whose
 * player may be null. Unless sound is muted, play() releases the current sound before starting
 * this one. pushPause() and popPause() nest: pushing stops playback but keeps current, and the
 * outermost pop restarts it only if it loops forever.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class SoundPlayer implements PlayerListener {

	public int loopCount;
	private String mimeType;

	private volatile Player player;

	String locator;
	public static SoundPlayer active;
	/**
	 * The sound most recently passed to play(); the next play() stops and deallocates its player
	 * first.
	 */
	public static SoundPlayer current;

	private static boolean muted, vibrationEnabled;
	private static int pauseDepth;
	private static boolean shutdown;
	
	public static SoundPlayer create(String locator) {
		return createPlayer(locator, null);
	}

	private static SoundPlayer createPlayer(String locator, String mime) {
		SoundPlayer sound = new SoundPlayer();
		sound.mimeType = "audio/midi";
		InputStream first = null;
		try {
			try {
				sound.locator = locator;
				sound.player = Manager.createPlayer(
						first = ResourceLoader.openStream(locator),
						sound.mimeType);
			} catch (MediaException e) {
				// The retry reads the resource from a new stream.
				first.close();
				// mimeType was just set to "audio/midi", so the retry uses "video/3gpp".
				if (sound.mimeType.equals("video/3gpp")) {
					sound.mimeType = "audio/3gpp";
				} else {
					sound.mimeType = "video/3gpp";
				}
				sound.locator = locator;
				sound.player = Manager.createPlayer(ResourceLoader
						.openStream(locator), sound.mimeType);
			}
			sound.player.realize();
			sound.player.addPlayerListener(sound);
		} catch (Throwable e) {
		}

		return sound;
	}

	private SoundPlayer() {
	}

	public final void play(int loopCount) {
		try {
			if (!muted) {
				if (current != null && current.player != null) {
					// STARTED is the only state where stop() is needed before deallocating.
					if (current.player.getState() == Player.STARTED) {
						current.player.stop();
					}
					current.player.deallocate();
				}
				if (player != null) {
					// Below PREFETCHED the player still needs prefetch() before start().
					if (player.getState() < Player.PREFETCHED) {
						player.prefetch();
					}
					// A loopCount of 0 becomes -1, which Player treats as endless looping; play(2)
					// plays the sound twice.
					player.setLoopCount(loopCount == 0 ? -1 : loopCount);
					player.start();
				}
			}
		} catch (Throwable e) {
		}
		// These are set even when muted or when the player is null, so popPause() can still resume
		// this sound later.
		current = this;
		this.loopCount = loopCount;
	}

	public static void stopCurrent() {
		SoundPlayer sound = current;
		if (sound != null) {
			try {
				if (sound.player != null) {
					if (current.player.getState() == Player.STARTED) {
						sound.player.stop();
					}
					sound.player.deallocate();
				}
			} catch (Throwable e) {
				sound.player = null;
			}
			current = null;
		}
	}

	public static void setMuted(boolean muted) {
		if (SoundPlayer.muted != muted) {
			SoundPlayer.muted = muted;
			// While paused, the player is deallocated only when not inside a pushPause(), because
			// pushPause() has already released it through stopCurrent().
			if (pauseDepth == 0 && current != null && muted) {
				try {
					if (current.player != null) {
						current.player.deallocate();
					}
				} catch (Throwable e) {
				}
			}

		}
	}

	public final void playerUpdate(Player player, String event, Object eventData) {
	}

	public static void pushPause() {
		++pauseDepth;
		if (current != null) {
			SoundPlayer paused = current;
			stopCurrent();
			// stopCurrent() clears current, so it is restored here for popPause() to resume.
			current = paused;
		}
	}

	public static void popPause() {
		if (--pauseDepth == 0 && !muted && current != null
				&& current.loopCount == 0) {
			current.play(0);
		}
	}

	public static void setVibrationEnabled(boolean vibrate) {
		vibrationEnabled = vibrate;
	}

	public static void vibrate(int duration) {
		if (vibrationEnabled) {
			DisplayManager.display.vibrate(300);
		}
	}

	static {
		vibrationEnabled = true;
		shutdown = false;
	}

}
