package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The screens' assets loaded, drawn with ScreenConfig's helpers and released, from the title. */
public class ScreenAssetsTest {

	static final int WHITE = 0xFFFFFF, BD = 0x321E14, BOARD = 0x146E32, MENU_BG = 0x141E3C, BDG = 0x78A0DC,
			COIN = 0xDCB428, NPC = 0x96645A, NPC2 = 0x5A6496, SPEECH = 0xF0F0DC, WORD = 0xFAFAFA,
			SOFTKEY = 0xC8C8C8, CARD = 0xFAF0E6, NUMBER = 0x0A0A0A, FLOWER = 0xC81E1E, JQK = 0xE6BE3C;

	static void check(Image image, int color, int... points) {
		for (int i = 0; i < points.length; i += 2) {
			// Hex strings make a failure show both colours, with the point as its message.
			assertEquals("(" + points[i] + ", " + points[i + 1] + ")", Integer.toHexString(color),
					Integer.toHexString(Device.rgb(image, points[i], points[i + 1])));
		}
	}

	@Test
	public void screensLoadDrawAndRelease() throws Exception {
		Device.start(GameMIDlet.class);
		Device.waitFor(() -> Device.current() instanceof LoadingScreen);
		Device.press(Canvas.FIRE);
		Device.waitFor(() -> Device.current() instanceof GameScreenState);
		Device.press(Canvas.FIRE);
		// The title waits for a key and draws none of the slots.
		Device.waitFor(() -> Device.current() instanceof ScreenConfig);
		// The test device is 176x220; the game's screen reports 240x320 once shown full screen.
		((DisplayManager) Device.current()).sizeChanged(240, 320);

		ScreenConfig.loadScreenAssets(0, null);
		ScreenConfig.loadScreenAssets(1, null);
		ScreenConfig.loadScreenAssets(4, null);
		for (int i = 0; i <= 40; i++) {
			if (i != 1 && (i < 24 || i > 30)) {
				assertNotNull("slot " + i, ScreenConfig.spriteSheets[i].image);
			}
		}
		for (int i = 0; i < 4; i++) {
			assertNotNull(ScreenConfig.spriteGroups[0].parts[i]);
			assertNotNull(ScreenConfig.flowerImages[i]);
			assertNotNull(ScreenConfig.jqkImages[i]);
		}
		assertNotNull(ScreenConfig.numberImages[1]);
		assertNotNull(ScreenConfig.tableBackground);

		Image image = Image.createImage(240, 320);
		Graphics g = image.getGraphics();
		ScreenConfig.drawTiledBackground(g);
		check(image, BD, 0, 0, 239, 319);
		ScreenConfig.drawBoardBackground(g);
		check(image, BOARD, 0, 0, 239, 319);
		ScreenConfig.drawMenuFrame(g);
		check(image, MENU_BG, 0, 0, 239, 319);
		ScreenConfig.drawSprite(g, 0, 36, 60, 168, 36);
		// 168 x 36 at (36, 60) covers x 36 to 203 and y 60 to 95; the next two points lie just
		// past its right and bottom edges.
		check(image, BDG, 36, 60, 203, 95);
		check(image, MENU_BG, 204, 95, 203, 96);
		// Card 14 shows suit frame 4 twice, 2 pixels apart.
		ScreenConfig.drawCardSuit(g, 10, 120, true, true, 2, 14);
		// Each suit frame is 24 wide: the first covers x 10 to 33, the gap is x 34 and 35, and the
		// second starts at 36.
		check(image, COIN, 10, 120, 33, 143, 36, 120);
		check(image, MENU_BG, 34, 120, 35, 120);
		ScreenConfig.drawFlowerMarker(g, 0, 60, 200);
		ScreenConfig.drawFlowerMarker(g, 1, 0, 200);
		check(image, NPC, 48, 176, 119, 259);
		check(image, NPC2, 156, 158, 227, 241);
		// "12:30!" is 57 pixels wide: a 72x36 panel above (100, 150), the left tail under it.
		ScreenConfig.drawMessageBox(g, "12:30!", 100, 150, 1);
		check(image, SPEECH, 100, 114, 171, 149, 100, 159, 111, 159, 171, 120);
		check(image, MENU_BG, 112, 159, 172, 149);
		check(image, WORD, 107, 120, 163, 131);
		// Two lines of 13 and 4 glyphs in a panel of 10 tiles, the right tail under it.
		ScreenConfig.drawMessageBox(g, "0123456789+-x/:!?", 10, 310, 2);
		// Ten tiles of 12 pixels span x 10 to 129, and the panel ends at y 309, just above the
		// tail.
		check(image, SPEECH, 10, 250, 129, 309, 129, 319, 49, 280);
		check(image, WORD, 10, 256, 50, 280);
		// The dealer's name is written outlined in the screen font.
		ScreenConfig.drawMessageBox(g, "莊家", 130, 60, 0);
		ScreenConfig.drawLetterbox(g);
		ScreenConfig.drawStatusBar(g, 0, 1);
		// An 18 x 18 softkey sits in each bottom corner, at x 0 to 17 and 222 to 239; x 221 stays
		// background.
		check(image, SOFTKEY, 0, 300, 17, 317, 222, 300, 239, 317);
		check(image, MENU_BG, 221, 300);

		// apoker's parts: the card centred, the number 8/16 unit and 4 pixels in, the suit a unit
		// below it, the picture at the bottom right less 10%; frame 2 a card back at (6, 6).
		image = Image.createImage(240, 320);
		g = image.getGraphics();
		ScreenConfig.spriteGroups[0].drawFrame(g, 1, 0, 0);
		ScreenConfig.spriteGroups[0].drawFrame(g, 2, 50, 60);
		// The card is 36 x 48, centred on 240 x 320: (240 - 36) / 2 = 102 and (320 - 48) / 2 =
		// 136.
		int x = 102, y = 136;
		check(image, CARD, x, y, x + 35, y + 47, x + 5, y + 4, x + 33, y + 43, x + 32, y + 44, 56, 66, 91, 113);
		check(image, WHITE, x + 36, y + 47, x - 1, y, 55, 66, 92, 113);
		check(image, NUMBER, x + 6, y + 4, x + 17, y + 7);
		check(image, FLOWER, x + 6, y + 16, x + 8, y + 27);
		check(image, JQK, x + 9, y + 8, x + 32, y + 43);

		ScreenConfig.releaseScreenAssets(1);
		ScreenConfig.releaseScreenAssets(2);
		ScreenConfig.releaseScreenAssets(5);
		// Only the font (31) and the softkeys (40) stay.
		for (int i = 0; i <= 40; i++) {
			if (i != 31 && i != 40) {
				assertNull("slot " + i, ScreenConfig.spriteSheets[i]);
			}
		}
		assertNull(ScreenConfig.spriteGroups[0]);
		assertNull(ScreenConfig.flowerImages[0]);
		assertNull(ScreenConfig.jqkImages[3]);
		assertNull(ScreenConfig.tableBackground);
	}
}
