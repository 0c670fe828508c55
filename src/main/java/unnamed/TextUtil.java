/*
 * Draws left- and top-anchored text in the shared font that DisplayManager.init sets and getFont
 * returns.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Plain text in the screens' font.
 */
public class TextUtil {

	public static Font getFont() {
		return DisplayManager.font;
	}

	public static void drawText(Graphics g, String s, int x, int y) {
		g.setFont(getFont());
		g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
	}
}
