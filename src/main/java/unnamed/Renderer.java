package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the loading progress: a bar across the middle of the screen that fills as the loads
 * advance.
 */
public final class Renderer {

	public void render(Graphics g, int max, int current) {
		// The bar is two thirds of the screen wide and centred.
		int width = DisplayManager.screenWidth * 2 / 3;
		int x = (DisplayManager.screenWidth - width) / 2;
		int y = DisplayManager.screenHeight / 2;
		g.setColor(0xFFFFFF);
		g.drawRect(x, y, width, 8);
		// max must not be 0. Example: width 160 with 80 of 161 loads fills 160 * 80 / 161 = 79
		// pixels.
		g.fillRect(x, y, width * current / max, 8);
	}
}
