/*
 * Runs a key-driven menu: each pass rebuilds the entries, redraws and waits 100 ms, reads the last
 * key as a game action and clears it. FIRE passes the entry to choose; screen 5 ends after one
 * music pick, and the main menu ends only on its exit entry.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's own screens. 5 asks whether the music plays; 0 is the main menu, which opens the
 * community portal, the purchase of the full version while in the trial, music on/off and exit.
 */
public final class GameScreenState extends DisplayManager {

	/**
	 * choose compares entries by reference, so the menus must hold these very constants.
	 */
	private static final String COMMUNITY = "遊戲社群";
	private static final String PURCHASE = "購買正式版";
	private static final String EXIT = "離開遊戲";

	private final int screen;
	private int selected;
	private String[] entries;

	public GameScreenState(int screen) {
		this.screen = screen;
	}

	protected DisplayManager runScreen() {
		ScreenConfig.loadScreenAssets(0, null);
		if (screen == 5) {
			// Preselects the current setting, since index 0 is on.
			selected = ScreenConfig.musicOn ? 0 : 1;
		}
		boolean running = true;
		while (running) {
			// Rebuilt on each pass because a purchase or a music toggle changes the main menu.
			entries = screen == 5 ? new String[] {"開啟音樂", "關閉音樂"} : menuEntries();
			pause(100);
			int action = keyState == 0 ? 0 : getGameAction(keyState);
			handleEvents();
			if (action == Canvas.UP) {
				// Adding the length first keeps the index non-negative: with 4 entries, 0 goes to
				// 3.
				selected = (selected + entries.length - 1) % entries.length;
			} else if (action == Canvas.DOWN) {
				selected = (selected + 1) % entries.length;
			} else if (action == Canvas.FIRE) {
				running = choose(entries[selected]);
			}
		}
		entries = null;
		ScreenConfig.releaseScreenAssets(1);
		return null;
	}

	private String[] menuEntries() {
		String music = ScreenConfig.musicOn ? "音樂: 開" : "音樂: 關";
		return ScreenConfig.authorized ? new String[] {COMMUNITY, music, EXIT} : new String[] {COMMUNITY, PURCHASE, music, EXIT};
	}

	/** Carries out the chosen entry; false ends the screen. */
	private boolean choose(String entry) {
		if (screen == 5) {
			ScreenConfig.musicOn = selected == 0;
			SoundPlayer.setMuted(!ScreenConfig.musicOn);
			ScreenConfig.syncSaveData(true);
			return false;
		}
		if (entry == COMMUNITY) {
			ScreenConfig.community.run();
		} else if (entry == PURCHASE) {
			ScreenConfig.tryTrialPurchase();
		} else if (entry == EXIT) {
			return false;
		} else {
			// The remaining entry is the music label, whose text varies.
			ScreenConfig.toggleMusic(0);
			ScreenConfig.syncSaveData(true);
		}
		setCurrent(this);
		// Once authorized, the menu drops the purchase entry and shrinks from 4 to 3, so a
		// selection of 3 becomes 2.
		selected = Math.min(selected, menuEntries().length - 1);
		return true;
	}

	protected void drawScene(Graphics g) {
		// A local copy, as runScreen sets entries to null when it leaves.
		String[] shown = entries;
		if (shown == null) {
			return;
		}
		ScreenConfig.drawMenuFrame(g);
		for (int i = 0; i < shown.length; i++) {
			int y = ScreenConfig.originY + 60 + i * 36;
			if (i == selected) {
				ScreenConfig.drawSprite(g, 0, ScreenConfig.originX + 36, y - 6, 168, 36);
			}
			setColor(g, 0xFFFFFF);
			drawString(g, shown[i], ScreenConfig.originX + 60, y);
		}
		ScreenConfig.drawStatusBar(g, 0, 1);
	}
}
