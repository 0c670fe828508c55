/*
 * Runs the title and loading screen for a card-table game and holds the state that its other
 * screens share: screen geometry, the bitmap font, sounds, sprite slots and saved settings.
 * runScreen builds a loading GameLoop, loads strings, sounds and the font, reads saved settings,
 * then shows the title until a key is pressed. Sprites live in one static array of 41 slots at
 * fixed indices. loadScreenAssets fills the slots a screen needs and releaseScreenAssets nulls
 * them, so each draw helper needs its slots loaded first. syncSaveData reads or writes settings
 * and counters in one fixed field order.
 */
package unnamed;

import au.Authorize;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScreenConfig
	extends DisplayManager
{

	public static int rTotalA = 0;

	/**
	 * Added to 15 to choose one of the marker slots 15 to 22, so it is expected to be 0 to 7;
	 * drawFlowerMarker also compares it with its player argument.
	 */
	public static int rTotalB = 0;

	/**
	 * Added to 23 to choose one of the slots 23 to 30, so it is expected to be 0 to 7.
	 */
	public static int rTotalC = 0;

	/**
	 * Left edge of a 240-pixel area centred on the screen, e.g. a 320-pixel-wide screen gives 40;
	 * updateOrigins recomputes it on resize.
	 */
	static int originX = (screenWidth - 240) / 2;

	static int originY = (screenHeight - 240) / 2;

	/**
	 * Left edge of a centred 264-pixel area; drawLetterbox blacks out everything outside that
	 * square.
	 */
	static int clipOriginX = (screenWidth - 264) / 2;

	private static int clipOriginY = (screenHeight - 264) / 2;

	/**
	 * Width of the last message panel in 12-pixel cells, set by drawMessageBox and capped at 10.
	 */
	private static int panelCols;

	private static int panelRows;

	/** used to animate loading press to start text */
	private int loadingTicks = 0;

	/**
	 * Title and start images exist only while runScreen shows the title; releaseScreenAssets(0)
	 * drops them.
	 */
	private static Image titleImage;

	private static Image startImage;

	private static Image backgroundImage;

	/**
	 * Table image for the current tableIndex, loaded by loadScreenAssets(1) and dropped by
	 * releaseScreenAssets(2).
	 */
	public static Image tableBackground;

	private static PaymentScreen purchaseDialog;

	public static CommunityCanvas community;

	public static String[] strings;

	public static SoundPlayer[] sounds;

	public static SpriteSheet[] spriteSheets;

	public static SpriteSheet2[] spriteGroups;

	public static boolean authorized;

	/**
	 * Non-null only while runScreen is loading; drawScene then paints it instead of the title.
	 */
	private GameLoop loadingScreen;

	private int titleY;

	private int startY;

	public static boolean soundOn;

	public static boolean vibrateOn;

	public static boolean musicOn;

	public static boolean tutorialDone;

	public static int stage;

	public static int maxLevel = 5;

	public static int currentLevel;

	/**
	 * Saved counters; syncSaveData reads and writes exactly 7 entries of each flower array and 2
	 * of each card and coin array, so their lengths must not shrink.
	 */
	public static int[] flowerCounts;

	public static int[] flowerCounts2;

	public static int[] coinCounts;

	public static int[] cardCounts;

	public static int[] cardCounts2;

	public static int[] cardCounts3;

	public static int[] cardCounts4;

	private static String[] flowerNames;

	private static String[] numberNames;

	public static Image[] flowerImages;

	public static Image[] numberImages;

	private static String[] jqkNames;

	public static Image[] jqkImages;

	/**
	 * Selects the table image "tbg" plus this value; only 0 to 4 are tried by loadScreenAssets.
	 */
	public static int tableIndex;

	/**
	 * Maps the 0 to 4 value computed in drawCardSuit to a frame of slot 39.
	 */
	private static short[] suitOrder;

	private static SpriteTextLayout fontRenderer;

	/**
	 * One name per spriteSheets slot, 41 in all; slots 2 to 40 take their image from here.
	 */
	private static String[] resourceNames;

	/**
	 * Covers slots 0 to 31 only; slots 32 to 40 are built from spriteFrames and never read this
	 * array.
	 */
	private static String[] resourceNamesAlt;

	private static String[] groupNames;

	/**
	 * One frame table for each of slots 32 to 40, indexed by slot minus 32; each row holds the
	 * four values for one frame.
	 */
	private static short[][][] spriteFrames;

	/**
	 * First value of the save record; syncSaveData always writes it as true, and a false read
	 * triggers resetSaveData.
	 */
	private static boolean dataLoaded;

	static
	{
		// Same defaults as resetSaveData: entry 0 starts at 1 and the rest at 0.
		flowerCounts = new int[]{1, 0, 0, 0, 0, 0, 0};
		flowerCounts2 = new int[]{1, 0, 0, 0, 0, 0, 0};
		coinCounts = new int[]{0, 0};
		cardCounts = new int[]{0, 0};
		cardCounts2 = new int[]{0, 0};
		cardCounts3 = new int[]{0, 0};
		cardCounts4 = new int[]{0, 0};
		flowerNames = new String[]{"tpoker_flower_0", "tpoker_flower_1", "tpoker_flower_2", "tpoker_flower_3"};
		numberNames = new String[]{"tpoker_num_b", "tpoker_num_r"};
		flowerImages = new Image[flowerNames.length];
		numberImages = new Image[numberNames.length];
		jqkNames = new String[]{"tpoker_JQK_0", "tpoker_JQK_1", "tpoker_JQK_2", "tpoker_JQK_3"};
		jqkImages = new Image[jqkNames.length];
		tableIndex = 0;
		suitOrder = new short[]{0, 1, 2, 3, 4};
		resourceNames = new String[]{"tspeech", "tunit_bar", "tpoker", "tpoker_flower_0", "tpoker_num_b", "tpoker_JQK_0",
				"tpoker_flip", "tpoker_b", "tingame_obj_1", "tingame_obj_2", "tingame_obj_3", "tingame_obj_4",
				"twinner", "tcard_effect", "twin_lose", "tnpc_0", "tnpc_1", "tnpc_2", "tnpc_3", "tnpc_4", "tnpc_5",
				"tnpc_6", "tnpc_7", "tnpc2_0", "tnpc2_1", "tnpc2_2", "tnpc2_3", "tnpc2_4", "tnpc2_5", "tnpc2_6",
				"tnpc2_7", "tword", "pf", "tmenu", "tmenu_bg", "tselbg", "sl", "tna", "tbdg", "tcoin", "tsoftkey"};
		resourceNamesAlt = new String[]{"aspeech", "aunit_bar", "ipoker", "ipoker_flower_0", "ipoker_num_b", "ipoker_JQK_0",
				"ipoker", "ipoker", "aingame_obj_1", "aingame_obj_2", "aingame_obj_3", "aingame_obj_4", "awinner",
				"acard_effect", "awin_lose", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0",
				"anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "anpc_0", "aword"};
		groupNames = new String[]{"apoker"};
		spriteFrames = new short[][][]{{{18, 18, 0, 0}, {18, 18, 0, 18}, {18, 18, 0, 36}, {18, 18, 0, 54}, {18, 18, 0, 72},
				{18, 18, 18, 0}, {18, 18, 18, 18}, {18, 18, 18, 36}, {18, 18, 18, 54}, {18, 18, 18, 72},
				{18, 18, 36, 0}, {18, 18, 36, 18}, {18, 18, 36, 36}, {18, 18, 36, 54}, {18, 18, 36, 72},
				{18, 18, 54, 0}, {18, 18, 54, 18}, {18, 18, 54, 36}, {18, 18, 54, 54}, {18, 18, 54, 72}},
				{{96, 24, 0, 0}, {96, 24, 0, 240}, {96, 24, 0, 168}, {96, 24, 0, 24}, {96, 24, 0, 264}, {96, 24, 0, 48},
				{96, 24, 0, 72}, {48, 24, 0, 288}, {48, 24, 48, 192}, {48, 24, 0, 312}, {48, 24, 48, 288},
				{48, 24, 48, 312}, {0, 0, 0, 0}, {0, 0, 0, 0}, {96, 24, 0, 120}, {96, 24, 0, 144}, {96, 24, 0, 96},
				{18, 18, 60, 342}, {18, 18, 78, 342}, {96, 24, 0, 216}, {48, 24, 0, 192}},
				{{264, 72, 0, 0}, {264, 216, 0, 72}, {264, 126, 0, 288}, {18, 216, 264, 0}, {6, 24, 264, 216},
				{18, 18, 264, 240}, {18, 18, 264, 258}},
				{{264, 132, 0, 0}, {228, 66, 0, 132}, {60, 60, 0, 198}, {60, 60, 60, 198}, {18, 48, 120, 198},
				{18, 48, 174, 198}, {12, 258, 264, 0}, {30, 24, 228, 132}, {30, 24, 228, 156}, {6, 48, 258, 132}},
				{{72, 18, 0, 0}, {48, 18, 72, 0}},
				{{228, 24, 0, 120}, {228, 24, 0, 144}, {228, 24, 0, 72}, {228, 24, 0, 96}, {228, 24, 0, 0},
				{228, 24, 0, 48}, {228, 24, 0, 24}, {228, 24, 0, 168}, {228, 24, 0, 192}, {228, 24, 0, 216}},
				{{12, 12, 0, 0}, {12, 12, 12, 0}, {12, 12, 24, 0}, {12, 12, 0, 12}, {12, 12, 12, 12}, {12, 12, 24, 12},
				{12, 12, 0, 24}, {12, 12, 12, 24}, {12, 12, 24, 24}, {192, 24, 36, 0}, {24, 24, 36, 24},
				{24, 24, 60, 24}, {48, 24, 84, 24}, {48, 24, 132, 24}},
				{{24, 24, 0, 0}, {24, 24, 0, 24}, {24, 24, 0, 48}, {24, 24, 0, 72}, {24, 24, 0, 96}},
				{{18, 18, 0, 0}, {18, 18, 18, 0}}};
	}

	protected final void drawScene(Graphics g)
	{
		// While loading, the loading screen owns the whole frame.
		if (loadingScreen != null)
		{
			loadingScreen.paint(g);
			return;
		}
		DisplayManager.resetGraphics(g);
		g.drawImage(titleImage, originX - 12, titleY, Graphics.TOP | Graphics.LEFT);
		// loadingTicks rises once per 300 ms in runScreen, so the start text shows for two ticks
		// and hides for two, blinking every 600 ms.
		if ((loadingTicks / 2) % 2 == 0)
			g.drawImage(startImage, originX + 99, startY, Graphics.TOP | Graphics.LEFT);
	}

	protected final DisplayManager runScreen()
	{
		int index;
		//Load Resources
		loadingScreen = new GameLoop(this, 161, new Renderer());
		// Must run before any ResourceLoader load below.
		ResourceLoader.init(300);
		//Used to mark the "Full" version
		authorized = Authorize.a() == 1;
		new BaseCanvas(mainInstance, 300);
		//Create the dialog that pops up if the user wishes to buy the full version
		purchaseDialog = new PaymentScreen(1, false);
		community = new CommunityCanvas();
		//And start it.
		if (canStart())
		{
			loadingScreen.start();
		}
		else
		{
			// If the loading screen cannot start, nothing is loaded and the caller gets no next
			// screen.
			return null;
		}
		//Load strings and sounds.
		strings = ResourceLoader.loadStrings("str", loadingScreen);
		sounds = ResourceLoader.loadSounds("mid", loadingScreen);
		//Allocate slots for our sprites and spritegroups
		spriteSheets = new SpriteSheet[41];
		spriteGroups = new SpriteSheet2[1];
		//Load some early resources used for loading screen and press start screen
		titleImage = ResourceLoader.loadImage("ttitle");
		startImage = ResourceLoader.loadImage("tstart");
		//Do our custom font creation.
		String[] textData;
		// The first two entries give the row and column counts of the font table; e.g.
		// "2","3",a,b,marker,c builds rows {a,b} and {c}. A row longer than the column count would
		// overflow fontData.
		String[][] fontData = new String[Integer.parseInt((textData = ResourceLoader.loadStrings("IMG_TEXT", null))[0])][Integer.parseInt(textData[1])];
		int row = 0;
		int col = 0;
		index = 2;
		//Rows of the font table are separated by a line-break marker entry
		for (; index < textData.length; index++)
		{
			if (textData[index].equals("斷行"))
			{
				row++;
				col = 0;
				continue;
			}
			fontData[row][col] = textData[index];
			col++;
		}
		// Only cell [0][0] is used: each of its characters becomes one glyph name, in the order
		// the font sheet's frames are matched.
		String fontImgName = fontData[0][0];
		String[] fontChars = new String[fontImgName.length()];
		for (int c = 0; c < fontChars.length; c++)
			fontChars[c] = fontImgName.substring(c, c + 1);
		// Slot 31 must hold its sheet before SpriteTextLayout.create reads it.
		loadSpriteSlot(31, loadingScreen);
		fontRenderer = SpriteTextLayout.create(spriteSheets[31], fontChars, false);
		fontRenderer.letterSpacing = -3;
		//Clean up
		loadingScreen.stop();
		loadingScreen = null;
		//Create the next screen we would like to view once this screen is done
		setNextScreen(new LoadingScreen());
		//Load saved settings
		syncSaveData(false);
		setNextScreen(new GameScreenState(5));
		//Play our main theme song.
		sounds[0].play(0);
		// On tall screens both images sit around the 240 area, e.g. height 320 gives originY 40,
		// title at -2 and start at 298; shorter screens pin both to the bottom edge.
		if (getScreenHeight() >= 320)
		{
			titleY = originY - 42;
			startY = originY + 258;
		}
		else
		{
			titleY = getScreenHeight() - titleImage.getHeight();
			startY = getScreenHeight() - startImage.getHeight() - 6;
		}
		// Busy-waits on keyState, sleeping 300 ms per pass; each pass also advances the blink
		// counter used by drawScene.
		while (keyState == 0)
		{
			loadingTicks += 1;
			DisplayManager.pause(300L);
		}
		//Clean up again
		releaseScreenAssets(0);
		//Set whatever comes after the loading screen as the next thing to display
		return new GameScreenState(0);
	}

	/**
	 * Uses slot 34, which loadScreenAssets(0) loads; the middle frame is drawn first, then the top
	 * and bottom frames at fixed offsets from originY.
	 */
	public static void drawMenuFrame(Graphics g)
	{
		spriteSheets[34].drawFrame(g, 1, originX - 12, originY + 18);
		spriteSheets[34].drawFrame(g, 0, originX - 12, originY - 42);
		spriteSheets[34].drawFrame(g, 2, originX - 12, originY + 168);
	}

	public static void drawSprite(Graphics g, int mode, int x, int y, int width, int height)
	{
		// Slot 38 comes from loadScreenAssets(0); only the position and size are used.
		DisplayManager.drawBox(g, ScreenConfig.spriteSheets[38], x, y, width, height);
	}

	public static void drawTiledBackground(Graphics g)
	{
		int width = backgroundImage.getWidth();
		int height = backgroundImage.getHeight();
		// One extra tile per axis covers the remainder, e.g. a 240-wide screen with 64-pixel tiles
		// draws 4 columns spanning 256 pixels.
		int mx = screenWidth / width + 1;
		int my = screenHeight / height + 1;
		for (int i2 = 0; i2 < mx; i2++)
			for (int y2 = 0; y2 < my; y2++) 
				DisplayManager.drawImage(g, backgroundImage, width * i2, height * y2);
	}

	public static void drawCardSuit(Graphics g, int x, int y, boolean first, boolean second, int gap, int card)
	{
		// card % 15 / 3 yields 0 to 4, e.g. card 22 gives 7 and then 2, so suitOrder[2] picks the
		// frame.
		short suit = suitOrder[(card % 15) / 3];
		if (first)
			spriteSheets[39].drawFrame(g, suit, x, y);
		if (second)
			spriteSheets[39].drawFrame(g, suit, x + (spriteSheets[39].getHeight(0) + gap), y);
	}

	public static void drawBoardBackground(Graphics g)
	{
		int width = spriteSheets[9].getWidth(0);
		int height = spriteSheets[9].getHeight(0);
		// The inclusive bounds add one extra tile in each direction; tiling starts at originX and
		// 42 pixels above originY.
		for (int i = 0; i <= getScreenWidth() / width; i++)
			for (int k = 0; k <= (getScreenHeight() + 42) / height; k++)
				spriteSheets[9].drawFrame(g, 0, originX + (i * width), originY - 42 + (k * height));
	}

	public static void drawFlowerMarker(Graphics g, int player, int x, int y)
	{
		// Both branches read marker slots that loadScreenAssets(1) loads for the current rTotalB
		// and rTotalC.
		if (player == rTotalB)
			spriteSheets[15 + rTotalB].drawFrame(g, 0, x - 12, y - 24);
		else
			spriteSheets[23 + rTotalC].drawFrame(g, 0, x + 156, y - 42);
	}

	public static void drawMessageBox(Graphics g, String message, int xx, int yy, int vertPos)
	{
		//Split the message into lines no wider than 120 pixels
		Vector lines = new Vector();
		int lineStart = 0;
		// Grows the current line one character at a time; once it measures over 120 pixels, it is
		// cut before the last character and the next line starts there. The final piece is added
		// when end reaches the message length. The message must be non-empty, or textBlocks[0]
		// below has no element.
		for (int end = 1; end <= message.length(); end++)
		{
			if (fontRenderer.measure(message.substring(lineStart, end)) > 120)
			{
				lines.addElement(message.substring(lineStart, end - 1));
				lineStart = end - 1;
			}
			if (end == message.length())
				lines.addElement(message.substring(lineStart, end));
		}
		String[] textBlocks = new String[lines.size()];
		for (int i = 0; i < textBlocks.length; i++)
			textBlocks[i] = (String) lines.elementAt(i);
		// Width is based on the whole message, e.g. a 60-pixel message gives 7 cells (84 pixels);
		// wrapped text hits the cap of 10 cells, 120 pixels, the wrap width.
		panelCols = (fontRenderer.measure(message) / 12 + 2);
		if (panelCols > 10)
			panelCols = 10;
		panelRows = 2;
		// Two 12-pixel rows per line plus one, e.g. two lines give 5 rows, 60 pixels; the panel is
		// drawn upward so its bottom sits at yy.
		panelRows = panelRows * textBlocks.length + 1;
		DisplayManager.drawTiledPanel(g, ScreenConfig.spriteSheets[0], 0, xx, yy - panelRows * 12, panelCols * 12, panelRows * 12);
		// vertPos 1 adds frame 9 at the left edge, 2 adds frame 10 flush with the right edge, and
		// any other value adds nothing.
		if (vertPos == 1)
			spriteSheets[0].drawFrame(g, 9, xx, yy - 2);
		else if (vertPos == 2)
			spriteSheets[0].drawFrame(g, 10, xx + panelCols * 12 - spriteSheets[0].getWidth(10), yy - 2);
		// A single line is centred in the panel, e.g. 3 rows (36 pixels) put it at yy - 30;
		// several lines start 6 pixels below the top and step 24 pixels, drawn white.
		if (textBlocks.length < 2)
			drawOutlinedText(g, textBlocks[0], xx + (panelCols * 12 - fontRenderer.measure(message)) / 2, yy + (panelRows * 12 - 24) / 2 - panelRows * 12, 0, 16777215);
		else for (int i = 0; i < textBlocks.length; i++)
			drawOutlinedText(g, textBlocks[i], xx + (panelCols * 12 - fontRenderer.measure(textBlocks[i])) / 2, yy + (i * 24 + 6) - panelRows * 12, 0, 16777215);
	}

	private static void drawOutlinedText(Graphics g, String text, int xx, int yy, int placer, int color)
	{
		// These two labels use the device font with a black outline instead of the bitmap font.
		if (text.equals("莊家") || text.equals("閒家"))
		{
			DisplayManager.resetGraphics(g);
			DisplayManager.setColor(g, 0);
			// j2 from 0 to 8 without 4 gives the eight offsets around the text, each one pixel
			// away.
			for (int j2 = 0; j2 < 9; j2++)
				if (j2 != 4)
					DisplayManager.drawString(g, text, xx - 1 + j2 % 3, yy - 1 + j2 / 3);
			for (int k2 = -1; k2 < 2; k2++)
				for (int inner = -1; inner < 2; inner++)
					if (k2 != 0 || inner != 0)
						DisplayManager.drawString(g, text, xx + k2, yy + k2);
			// The fill colour goes on last so it sits above the black outline.
			DisplayManager.setColor(g, color);
			DisplayManager.drawString(g, text, xx, yy);
			return;
		}
		//Draw each character with the bitmap font
		int offset = 0;
		// Bitmap path: each character is looked up as a frame of the font sheet; color and placer
		// are not used here.
		for (int i = 0; i < text.length(); i++)
		{
			String ch = text.substring(i, i + 1);
			int glyph = fontRenderer.indexOf(ch);
			fontRenderer.sheet.drawFrame(g, glyph, xx + offset, yy);
			// The negative letterSpacing set in runScreen makes each glyph overlap the
			// previous one by 3 pixels.
			offset += fontRenderer.getWidth(ch) + fontRenderer.letterSpacing;
		}
	}

	public static void drawLetterbox(Graphics g)
	{
		// Only when the screen exceeds 264 pixels both ways; the four fills cover the right,
		// bottom, top and left bands around the centred square.
		if (clipOriginX > 0
		&& clipOriginY > 0)
		{
			DisplayManager.setColor(g, 0);
			// Right and bottom bands are 120 pixels deep, e.g. width 360 gives clipOriginX 48 and
			// a band from 312 that covers the remaining 48.
			g.fillRect(clipOriginX + 264, 0, 120, (clipOriginY << 1) + 264);
			g.fillRect(0, clipOriginY + 264, (clipOriginX << 1) + 264, 120);
			g.fillRect(0, 0, getScreenWidth(), clipOriginY);
			g.fillRect(0, 0, clipOriginX, getScreenHeight());
		}
	}

	public static void drawStatusBar(Graphics g, int x, int y)
	{
		int sh = 0;
		// Uses the same vertical placement rule as the start text in runScreen.
		if (getScreenHeight() >= 320)
			sh = originY + 258 + 2;
		else sh = getScreenHeight() - spriteSheets[40].getHeight(0);
		// Slot 40 is loaded by loadScreenAssets(0).
		DisplayManager.drawBar(g, spriteSheets[40], x, y, originX, sh, 222);
	}

	protected final void onResize()
	{
		updateOrigins();
	}

	public static void updateOrigins()
	{
		// Same formulas as the field initialisers, rerun after a screen size change.
		originX = (screenWidth - 240) / 2;
		originY = (screenHeight - 240) / 2;
		clipOriginX = (screenWidth - 264) / 2;
		clipOriginY = (screenHeight - 264) / 2;
	}

	private static void loadSpriteSlot(int i, GameLoop loader)
	{
		// Up to three tries while the slot is empty; an already filled slot skips the loop, and
		// after three failures the slot stays null.
		for (int attempt = 0; attempt < 3 && spriteSheets[i] == null; attempt++)
		{
			System.gc();
			try
			{
				// Slots 2 to 31 read frame data under the alternate name and the image under the
				// main name.
				if (i >= 2 && i <= 31)
				{
					SpriteSheet sheet = SpriteSheet.loadSheet(resourceNamesAlt[i], loader);
					sheet.image = ResourceLoader.loadImage(resourceNames[i]);
					spriteSheets[i] = sheet;
				}
				else if (i >= 32 && i <= 40)
				{
					// Slots 32 to 40 build frames from spriteFrames.
					spriteSheets[i] = SpriteSheet.fromShortArrays(resourceNames[i], spriteFrames[i - 32], loader);
				}
				else
				{
					// Slots 0 and 1 build from a TileMap.
					spriteSheets[i] = SpriteSheet.loadSheetFromMap(TileMap.loadMap(resourceNames[i], loader), resourceNamesAlt[i], loader);
				}
			}
			catch (Throwable ex)
			{
				// Any Throwable, including running out of memory, just moves on to the next try.
				continue;
			}
		}
	}

	public static void releaseScreenAssets(int screen)
	{
		// Case numbers are one above the matching loadScreenAssets case: release 1 undoes load 0,
		// 2 undoes 1 and 5 undoes 4; cases 3 and 4 free nothing.
		switch (screen)
		{
			case 0:
				titleImage = null;
				startImage = null;
				break;
			case 1:
				// Slot 40 stays loaded here.
				spriteSheets[33] = spriteSheets[34] = spriteSheets[38] = spriteSheets[39] =  null;
				break;
			case 2:
				spriteSheets[0] = spriteSheets[2] = spriteSheets[3] = spriteSheets[4] = spriteSheets[5] = null;
				spriteGroups[0] = null;
				clearImages(flowerImages);
				clearImages(numberImages);
				clearImages(jqkImages);
				spriteSheets[6] = spriteSheets[7] = spriteSheets[8] = spriteSheets[9] = spriteSheets[10] = spriteSheets[11] = spriteSheets[12] = spriteSheets[13] = spriteSheets[14] = spriteSheets[32] = null;
				tableBackground = null;
				// Uses the current rTotalB and rTotalC, so they must still hold the values used
				// when these slots were loaded.
				spriteSheets[15 + rTotalB] = null;
				spriteSheets[23 + rTotalC] = null;
				break;
			case 3:
				return;
			case 4:
				return;
			case 5:
				// Frees all eight slots 15 to 22, matching the loop in loadScreenAssets(4).
				for (int i = 0; i < 8; i++)
					spriteSheets[15 + i] = null;
				backgroundImage = null;
				spriteSheets[35] = spriteSheets[36] = spriteSheets[37] = null;
				break;
		}
	}

	public static void loadScreenAssets(int screen, GameLoop loader)
	{
		switch (screen)
		{
			case 0:
				// Menu sprites; these loads pass no loader.
				loadSpriteSlot(33, null);
				loadSpriteSlot(34, null);
				loadSpriteSlot(38, null);
				loadSpriteSlot(39, null);
				loadSpriteSlot(40, null);
				break;
			case 1:
				loadSpriteSlot(0, null);
				loadSpriteSlot(2, null);
				loadSpriteSlot(3, null);
				loadSpriteSlot(4, null);
				loadSpriteSlot(5, null);
				// The group's parts point at sheets already in spriteSheets, so slots 0 and 2..5 must
				// be loaded first. Each part name takes the first match in resourceNamesAlt, which
				// lists "anpc_0" and "ipoker" several times; an unmatched part stays null.
				for (int attempt = 0; attempt < 3 && spriteGroups[0] == null; attempt++)
				{
					System.gc();
					try
					{
						spriteGroups[0] = SpriteSheet2.load(groupNames[0]);
						String[] names = spriteGroups[0].names;
						SpriteSheet[] sheets = new SpriteSheet[names.length];
						//Link each part name to the already loaded sprite sheet of the same name
						for (int n = 0; n < names.length; n++)
							for (int e = 0; e < resourceNamesAlt.length; e++)
								if (names[n].equals(resourceNamesAlt[e]))
								{
									sheets[n] = spriteSheets[e];
									break;
								}
						spriteGroups[0].parts = sheets;
					}
					catch (Throwable ex)
					{
						System.gc();
						continue;
					}
				}
				loadImages(flowerImages, flowerNames);
				loadImages(numberImages, numberNames);
				loadImages(jqkImages, jqkNames);
				loadSpriteSlot(6, null);
				loadSpriteSlot(7, null);
				loadSpriteSlot(8, null);
				loadSpriteSlot(9, null);
				loadSpriteSlot(10, null);
				loadSpriteSlot(11, null);
				loadSpriteSlot(12, null);
				loadSpriteSlot(13, null);
				loadSpriteSlot(14, null);
				loadSpriteSlot(32, null);
				// Only the pass where t equals tableIndex tries the image, up to three times;
				// success loads the two marker slots and returns. After three failures, the code
				// after the loop still loads them.
				for (int t = 0; t < 5; t++)
				{
					if (t != tableIndex)
					{
						continue;
					}
					String tableName = "tbg" + t;
					int attempt = 0;
					while (attempt < 3)
					{
						// Also true on entry if the image is already loaded, so no reload happens.
						if (tableBackground != null)
						{
							loadSpriteSlot(15 + rTotalB, null);
							loadSpriteSlot(23 + rTotalC, null);
							return;
						}
						System.gc();
						tableBackground = ResourceLoader.loadImage(tableName);
						attempt++;
					}
				}
				loadSpriteSlot(15 + rTotalB, null);
				loadSpriteSlot(23 + rTotalC, null);
				return;
			case 2:
				return;
			case 3:
				return;
			case 4:
				// Loads all eight slots 15 to 22 along with the background used by
				// drawTiledBackground.
				for (int i = 0; i < 8; i++)
					loadSpriteSlot(15 + i, null);
				backgroundImage = ResourceLoader.loadImage("bd");
				loadSpriteSlot(35, null);
				loadSpriteSlot(36, null);
				loadSpriteSlot(37, null);
				break;
		}
	}

	private static Image[] loadImages(Image[] images, String[] names)
	{
		// Each name gets up to three tries, and filled entries are skipped; Exceptions are printed
		// and retried, while Errors propagate. The same array is returned.
		for (int i = 0; i < names.length; i++)
			for (int attempt = 0; attempt < 3 && images[i] == null; attempt++)
			{
				System.gc();
				try
				{
					images[i] = ResourceLoader.loadImage(names[i]);
				}
				catch (Exception e)
				{
					System.out.println("ResName[ " + i + "]: " + names[i] + "/n" + e.toString());
				}
			}
		return images;
	}

	private static void clearImages(Image[] images)
	{
		for (int i = 0; i < images.length; i++)
			images[i] = null;
		// Collects once after clearing so the freed images can be reclaimed.
		System.gc();
	}

	private static void resetSaveData ()
	{
		// Set true so a later write and read keep this record instead of resetting again.
		dataLoaded = true;
		soundOn = true;
		vibrateOn = true;
		musicOn = true;
		tutorialDone = true;
		for (int i = 0; i < 7; i++)
		{
			flowerCounts[i] = 0;
			if (i == 0)
				flowerCounts[i] = 1;
		}
		for (int i = 0; i < 7; i++)
		{
			flowerCounts2[i] = 0;
			if (i == 0)
				flowerCounts2[i] = 1;
		}
		for (int i = 0; i < 2; i++)
			cardCounts[i] = 0;
		for (int i = 0; i < 2; i++)
			cardCounts2[i] = 0;
		for (int i = 0; i < 2; i++)
			cardCounts3[i] = 0;
		for (int i = 0; i < 2; i++)
			cardCounts4[i] = 0;
		for (int i = 0; i < 2; i++)
			coinCounts[i] = 0;
	}

	public static void syncSaveData(boolean store)
	{
		DataInputStream is;
		// false reads the record; true writes it.
		if (!store)
		{
			is = null;
			try
			{
				is = ResourceLoader.openInput(0);
				// Reads 5 booleans, then 24 shorts: 7 and 7 flower counts, four pairs of card
				// counts and the coin pair, 53 bytes in all. The write path below must keep the
				// same order.
				dataLoaded = is.readBoolean();
				soundOn = is.readBoolean();
				vibrateOn = is.readBoolean();
				musicOn = is.readBoolean();
				tutorialDone = is.readBoolean();
				for (int i = 0; i < 7; i++)
				{
					flowerCounts[i] = is.readShort();
				}
				for (int i = 0; i < 7; i++)
				{
					flowerCounts2[i] = is.readShort();
				}
				for (int i = 0; i < 2; i++)
				{
					cardCounts[i] = is.readShort();
				}
				for (int i = 0; i < 2; i++)
				{
					cardCounts2[i] = is.readShort();
				}
				for (int i = 0; i < 2; i++)
				{
					cardCounts3[i] = is.readShort();
				}
				for (int i = 0; i < 2; i++)
				{
					cardCounts4[i] = is.readShort();
				}
				for (int i = 0; i < 2; i++)
				{
					coinCounts[i] = is.readShort();
				}
				// A record whose first flag is false is replaced by defaults.
				if (!dataLoaded)
					resetSaveData();
			}
			catch (Exception ex)
			{
				// A missing or short record also falls back to defaults.
				resetSaveData();
			}
			finally
			{
				try
				{
					is.close();
				}
				catch (Exception ex)
				{
				}
			}
			return;
		}
		DataOutputStream s = null;
		try
		{
			s = ResourceLoader.openOutput(0);
			// writeShort keeps 16 bits, so counters must stay within -32768 to 32767 to read back
			// unchanged, e.g. 40000 returns as -25536.
			s.writeBoolean(true);
			s.writeBoolean(soundOn);
			s.writeBoolean(vibrateOn);
			s.writeBoolean(musicOn);
			s.writeBoolean(tutorialDone);
			for (int i = 0; i < 7; i++)
				s.writeShort(flowerCounts[i]);
			for (int i = 0; i < 7; i++)
				s.writeShort(flowerCounts2[i]);
			for (int i = 0; i < 2; i++)
				s.writeShort(cardCounts[i]);
			for (int i = 0; i < 2; i++)
				s.writeShort(cardCounts2[i]);
			for (int i = 0; i < 2; i++)
				s.writeShort(cardCounts3[i]);
			for (int i = 0; i < 2; i++)
				s.writeShort(cardCounts4[i]);
			for (int i = 0; i < 2; i++)
				s.writeShort(coinCounts[i]);
		}
		catch (Exception ex1)
		{
			// Needs strings loaded, which runScreen does before its first save read.
			showMessage(strings[4]);
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (Exception ex)
			{
			}
		}
	}

	public static final void toggleMusic(int index)
	{
		// Flips the flag and mutes SoundPlayer whenever music ends up off.
		musicOn = !musicOn;
		SoundPlayer.setMuted(!musicOn);
	}

	public static boolean tryTrialPurchase ()
	{
        // Short-circuit order: the second dialog shows only if the first is accepted, and payment
        // starts only if both are.
        if (showConfirm("\u8a66\u73a9\u5df2\u7d50\u675f, \u611f\u8b1d\u60a8\u7684\u8a66\u73a9. \u73a9\u5f97\u4e0d\u904e\u766e\u55ce?"
			+ "\u73fe\u5728\u7acb\u5373\u70ba\u60a8\u5c0e\u5411\u4ed8\u8cbb\u9801\u9762\uff0c"
			+ "\u5c31\u53ef\u4ee5\u4eab\u53d7\u66f4\u5b8c\u6574\u7684\u904a\u6232\u5594!"
			+ "(\u50c5\u6536\u53d6\u4e00\u6b21\u8cbb\u7528)",true) == true
		&& showConfirm("確認傳送嗎?",false) == true
		&& purchaseDialog.startPayment(1,"試玩轉正式"))
		{
			try
			{
				// finishPurchase errors are ignored, so true is returned once payment succeeds.
				ResourceLoader.finishPurchase();
			}
			catch (Exception ignored)
			{
			}
			return true;
		}
		return false;
	}
}
