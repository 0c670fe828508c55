/*
 * Drives the framework's lower parts directly on the windowless Bare device, with no screen loop
 * running. Drawing is checked by painting into new 240x320 images, which start white, and reading
 * single pixels against the colours of the test resources. Load counts come from a Layer subclass
 * that tallies onLoaded calls. The confirm test answers a dialog from this thread while a second
 * thread waits in showConfirm.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The framework's parts that the screens rest on, driven directly. */
public class PartsTest {

	/**
	 * 0xRRGGBB values as Device.rgb returns them; WHITE is the untouched ground of a new image.
	 */
	static final int WHITE = 0xFFFFFF, SPEECH = 0xF0F0DC, CARD_BACK = 0x283CA0, COIN = 0xDCB428;

	@BeforeClass
	public static void device() throws Exception {
		Device.start(Device.Bare.class);
	}

	/** Counts the loads reported to it. */
	static final class Steps extends Layer {
		int count;

		Steps() {
			// Layer's constructor ignores both of its arguments.
			super(null, 0);
		}

		public void advance() {
			count++;
		}
	}

	@Test
	public void sheetsLoadTheirFramesAndDrawThem() throws Exception {
		Steps steps = new Steps();
		SpriteSheet cards = SpriteSheet.loadSheet("ipoker", steps);
		// The image is attached after loading, and drawFrame then draws from it.
		cards.image = ResourceLoader.loadImage("tpoker_b");
		SpriteSheet coins = SpriteSheet.fromShortArrays("tcoin", new short[][] {{24, 24, 0, 0}, {24, 24, 0, 96}}, steps);
		SpriteSheet speech = SpriteSheet.loadSheetFromMap(TileMap.loadMap("tspeech", steps), "aspeech", steps);
		// Each of the four loads given steps reports once; loadImage reports nothing.
		assertEquals(4, steps.count);
		// Layout values are in 12-pixel blocks.
		assertEquals(2, cards.getCount());
		assertEquals(36, cards.getWidth(1));
		assertEquals(48, cards.getHeight(1));
		assertEquals(11, speech.getCount());
		assertEquals(12, speech.getHeight(10));
		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		cards.drawFrame(g, 1, 10, 10);
		coins.drawFrame(g, 1, 100, 10);
		speech.drawFrame(g, 10, 200, 10);
		// Frame 1, 36 by 48 at (10,10), ends at (45,57); one more column or row is ground.
		assertEquals(CARD_BACK, Device.rgb(image, 45, 57));
		assertEquals(WHITE, Device.rgb(image, 46, 57));
		assertEquals(WHITE, Device.rgb(image, 45, 58));
		// The 24 by 24 coin at (100,10) ends at (123,33).
		assertEquals(COIN, Device.rgb(image, 123, 33));
		assertEquals(WHITE, Device.rgb(image, 124, 33));
		assertEquals(SPEECH, Device.rgb(image, 211, 21));
		assertEquals(WHITE, Device.rgb(image, 212, 21));
		try {
			// A missing resource throws IOException rather than giving null.
			SpriteSheet.loadSheet("nosuch", null);
			fail();
		} catch (java.io.IOException e) {
		}
	}

	@Test
	public void tileMapPaintsItsCellsScrolledAndSkipsEmptyOnes() throws Exception {
		// 4 by 3 cells of 12x12; the last cell is empty (0xff).
		TileMap map = TileMap.loadMap("tspeech", null);
		Image image = Image.createImage(240, 320);
		map.paint(image.getGraphics());
		// (35,35) is in the last row; (40,30) is the empty cell, (48,0) lies past the 48-pixel
		// width and (0,36) under the 36-pixel height.
		assertEquals(SPEECH, Device.rgb(image, 0, 0));
		assertEquals(SPEECH, Device.rgb(image, 35, 35));
		assertEquals(SPEECH, Device.rgb(image, 47, 23));
		assertEquals(WHITE, Device.rgb(image, 40, 30));
		assertEquals(WHITE, Device.rgb(image, 48, 0));
		assertEquals(WHITE, Device.rgb(image, 0, 36));
		// Scrolled 5 right and 7 down with the edges left open: the map moves up and left.
		map.index = 5;
		map.offsetX = 7;
		image = Image.createImage(240, 320);
		map.paint(image.getGraphics());
		// Everything shifts by (-5,-7): the empty cell starts at (31,17), the right edge at 43 and
		// the bottom at 29.
		assertEquals(SPEECH, Device.rgb(image, 0, 0));
		assertEquals(SPEECH, Device.rgb(image, 30, 28));
		assertEquals(SPEECH, Device.rgb(image, 42, 16));
		assertEquals(WHITE, Device.rgb(image, 31, 17));
		assertEquals(WHITE, Device.rgb(image, 43, 0));
		assertEquals(WHITE, Device.rgb(image, 0, 29));
		// Right edge 20, bottom edge 10: only the tiles that start before them are drawn.
		map.offsetY = 20;
		map.priority = 10;
		image = Image.createImage(240, 320);
		map.paint(image.getGraphics());
		// Columns start at -5, 7, 19 and 31, and rows at -7, 5 and 17; those starting before 20
		// and 10 are drawn whole, so (30,16) is filled while column 31 and row 17 are not.
		assertEquals(SPEECH, Device.rgb(image, 30, 16));
		assertEquals(WHITE, Device.rgb(image, 31, 0));
		assertEquals(WHITE, Device.rgb(image, 0, 17));
	}

	@Test
	public void textLayoutMeasuresEachGlyphAndTheSpacingBetween() {
		SpriteSheet glyphs = SpriteSheet.fromShortArrays("tword", new short[][] {{5, 12, 0, 0}, {9, 12, 5, 0}}, null);
		// Fixed width is asked for but never used.
		SpriteTextLayout layout = SpriteTextLayout.create(glyphs, new String[] {"i", "m"}, true);
		// With the default spacing the widths simply add: 5 + 9 + 5 = 19.
		assertEquals(5 + 9 + 5, layout.measure("imi"));
		layout.letterSpacing = -3;
		// Spacing counts once per gap between glyphs: "mi" has one gap, so 14 - 3 = 11; the empty
		// string, at minus one gap, comes to +3.
		assertEquals(9 + 5 - 3, layout.measure("mi"));
		assertEquals(3, layout.measure(""));
	}

	@Test
	public void marqueeEntersFromTheRightAndStartsAgainAfterTheLastCharacter() {
		Marquee marquee = new Marquee(0, new TextUtil());
		marquee.startScroll("ABC", 60, 0, 5);
		Graphics g = Image.createImage(240, 320).getGraphics();
		marquee.scrollAndDraw(g);
		assertEquals(60, Marquee.cursorX);
		assertEquals(0, Marquee.wordEnd);
		boolean allIn = false, dropped = false;
		// Runs until a character has left on the left and wordStart is back at 0, which is the
		// restart; 200 steps bound the wait.
		for (int step = 0; step < 200 && !(dropped && Marquee.wordStart == 0); step++) {
			marquee.scrollAndDraw(g);
			allIn |= Marquee.wordEnd == 3;
			dropped |= Marquee.wordStart > 0;
			// What shows stays inside the 60-pixel box.
			assertTrue(Marquee.cursorX >= 0);
			assertTrue(Marquee.cursorX + AppUtil.getStringWidth(TextUtil.getFont(), "ABC".substring(Marquee.wordStart, Marquee.wordEnd)) <= 60);
		}
		assertTrue(allIn && dropped);
		// After the restart only A has entered, flush with the right edge: 60 minus its width.
		assertEquals(1, Marquee.wordEnd);
		assertEquals(60 - AppUtil.getStringWidth(TextUtil.getFont(), "A"), Marquee.cursorX);
	}

	@Test
	public void unlockTableFollowsEachCharactersThreshold() {
		// The highest level still locked for each value of rTotalC; 3 and 7 lock nothing from 17 on.
		int[] locked = {21, 19, 20, 16, 20, 18, 19, 16};
		UnlockChecker checker = new UnlockChecker();
		// With the flag at 1, the per-rTotalC levels decide.
		GameState.unlockFlags[0] = 1;
		for (int c = 0; c < 8; c++) {
			ScreenConfig.rTotalC = c;
			// At max(17, locked) the result is locked exactly when the locked level is 17 or more:
			// rTotalC 0 at 21 stays locked, while rTotalC 3 at 17 unlocks.
			checker.levels[0] = Math.max(17, locked[c]);
			assertEquals("rTotalC " + c, locked[c] < 17, checker.isUnlocked(0));
			checker.levels[0] = locked[c] + 1;
			assertTrue("rTotalC " + c, checker.isUnlocked(0));
		}
		// Below 17, at difficulty 1 or for another rTotalC, the stored flag stands.
		ScreenConfig.rTotalC = 0;
		// Clears the stored flag so that the checks below show it deciding alone.
		checker.unlocked[0] = false;
		checker.levels[0] = 16;
		assertFalse(checker.isUnlocked(0));
		checker.levels[0] = 30;
		GameState.difficulty = 1;
		assertFalse(checker.isUnlocked(0));
		GameState.difficulty = 0;
		ScreenConfig.rTotalC = 8;
		assertFalse(checker.isUnlocked(0));
		// With unlockFlags[0] at 0 every threshold is met.
		ScreenConfig.rTotalC = 0;
		GameState.unlockFlags[0] = 0;
		checker.levels[0] = 17;
		assertTrue(checker.isUnlocked(0));
	}

	static int state(SoundPlayer sound) throws Exception {
		// The Player sits in a private field, which is read by reflection.
		Field player = SoundPlayer.class.getDeclaredField("player");
		player.setAccessible(true);
		return ((Player) player.get(sound)).getState();
	}

	@Test
	public void soundResumesAfterTheLastPauseOnlyWhenLoopingAndNotMuted() throws Exception {
		SoundPlayer theme = SoundPlayer.create("theme.mid");
		theme.play(0);
		assertEquals(Player.STARTED, state(theme));
		SoundPlayer.pushPause();
		// Pauses nest: two pushes need two pops before the looping sound starts again.
		SoundPlayer.pushPause();
		assertEquals(Player.REALIZED, state(theme));
		SoundPlayer.popPause();
		assertEquals(Player.REALIZED, state(theme));
		SoundPlayer.popPause();
		assertEquals(Player.STARTED, state(theme));
		// Muting frees the playing sound; muted, neither play nor the end of a pause starts it.
		SoundPlayer.setMuted(true);
		assertEquals(Player.REALIZED, state(theme));
		theme.play(0);
		SoundPlayer.pushPause();
		SoundPlayer.popPause();
		assertEquals(Player.REALIZED, state(theme));
		SoundPlayer.setMuted(false);
		// A sound played a set number of times stays stopped after a pause.
		SoundPlayer once = SoundPlayer.create("theme.mid");
		once.play(1);
		assertEquals(Player.STARTED, state(once));
		SoundPlayer.pushPause();
		SoundPlayer.popPause();
		assertEquals(Player.REALIZED, state(once));
	}

	@Test
	public void loadingProgressGrowsWithEachLoadAndIsFullOnceStopped() throws Exception {
		GameLoop loop = new GameLoop(null, 161, new Renderer());
		loop.start();
		for (int i = 0; i < 80; i++) {
			loop.onLoaded();
		}
		int width = DisplayManager.screenWidth * 2 / 3, x = (DisplayManager.screenWidth - width) / 2;
		// y + 4 lies inside the 8-pixel bar, and filled rounds down: a 160-pixel bar, for example,
		// fills 160 * 80 / 161 = 79.
		int y = DisplayManager.screenHeight / 2 + 4, filled = width * 80 / 161;
		Image image = Image.createImage(DisplayManager.screenWidth, DisplayManager.screenHeight);
		Graphics g = image.getGraphics();
		g.setColor(0);
		g.fillRect(0, 0, DisplayManager.screenWidth, DisplayManager.screenHeight);
		loop.paint(g);
		assertEquals(WHITE, Device.rgb(image, x + filled - 1, y));
		assertEquals(0, Device.rgb(image, x + filled + 1, y));
		loop.stop();
		loop.paint(g);
		assertEquals(WHITE, Device.rgb(image, x + width - 1, y));
	}

	@Test
	public void settingsFallBackToDefaultsAndComeBackAsSaved() throws Exception {
		// saveStore becomes save300, which has no record yet on this fresh in-memory device.
		ResourceLoader.init(300);
		ScreenConfig.musicOn = false;
		ScreenConfig.flowerCounts[0] = 5;
		// false loads, and with no record the fields set above are overwritten.
		ScreenConfig.syncSaveData(false);
		assertTrue("no record yet: the defaults", ScreenConfig.musicOn);
		assertEquals(1, ScreenConfig.flowerCounts[0]);
		ScreenConfig.musicOn = false;
		ScreenConfig.coinCounts[1] = 321;
		// true saves; the fields are then changed so that the load must bring them back.
		ScreenConfig.syncSaveData(true);
		ScreenConfig.musicOn = true;
		ScreenConfig.coinCounts[1] = 0;
		ScreenConfig.syncSaveData(false);
		assertFalse(ScreenConfig.musicOn);
		assertEquals(321, ScreenConfig.coinCounts[1]);
		// Overwrites record 0, the one the settings load reads, with just two booleans.
		java.io.DataOutputStream cut = ResourceLoader.openOutput(0);
		cut.writeBoolean(true);
		cut.writeBoolean(false);
		cut.close();
		ScreenConfig.syncSaveData(false);
		assertTrue("a record cut short reads as none", ScreenConfig.musicOn);
	}

	/**
	 * showConfirm blocks until the dialog ends, so it runs on its own thread while this one
	 * answers; a negative pick confirms without touching the choice.
	 */
	private static boolean confirm(final boolean yesFirst, int pick) throws Exception {
		final boolean[] answer = new boolean[1];
		Thread asking = new Thread() {
			public void run() {
				answer[0] = DisplayManager.showConfirm("?", yesFirst);
			}
		};
		asking.start();
		if (pick < 0) {
			Device.dialog("?");
			Device.command("確認");
		} else {
			Device.choose("?", pick);
		}
		asking.join(10000);
		return answer[0];
	}

	@Test
	public void confirmAnswersTheFirstChoiceUnlessTheOtherIsPicked() throws Exception {
		// Starts from an empty Form, which Device.dialog skips because it has no items.
		DisplayManager.setCurrent(new javax.microedition.lcdui.Form(""));
		Device.waitShown(javax.microedition.lcdui.Form.class);
		assertTrue(confirm(true, -1));
		// Index 1 is the second answer, which flips the result: no when yes comes first.
		assertFalse(confirm(true, 1));
		assertFalse(confirm(false, -1));
		assertTrue(confirm(false, 1));
	}
}
