/*
 * Base drawable whose paint() draws nothing; construction sets offsetY and priority to
 * Integer.MAX_VALUE.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Widget {

	protected int index, offsetX, offsetY, priority, flags;

	public Widget() {
		this.offsetY = this.priority = Integer.MAX_VALUE;
	}

	public void paint(Graphics graphics) {
		
	}

}
