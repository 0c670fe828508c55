package unnamed;

import javax.microedition.lcdui.Graphics;

// Splash screen: steps the loading sprite animation frame by frame while runScreen() runs.
public final class LoadingScreen extends DisplayManager {
	
	private SpriteSheet loadingSprite;
	private int offsetX;
	private int offsetY;
	private boolean animating;

	/**
	 * Per-frame entries {sprite frame, X offset, Y offset} for the first animation phase.
	 */
	private static final int[][] frameOffsets = {
		{1, -60, -12}, {1, -42, -6}, {1, -24, 6}, {2, -6, 18}, {1, 0, 12},
		{3, 6, 6}, {1, 12, 12}, {2, 18, 18}, {1, 24, 12}, {3, 30, 6},
		{1, 36, 12}, {2, 42, 18}, {1, 48, 12}, {3, 54, 6}, {1, 60, 12},
		{2, 66, 18}, {1, 66, 12}, {3, 66, 6}, {1, 66, 12}, {2, 66, 18},
		{4, 60, 12}, {5, 54, 6}, {6, 48, -6}, {6, 54, 0}, {6, 48, -6},
		{6, 54, 0}, {6, 48, -6}, {5, 54, 6}, {4, 60, 12}, {2, 66, 18},
		{1, 48, 12}, {3, 36, 6}, {1, 24, 12}, {2, 12, 18}, {1, 6, 12},
		{2, -12, 18}, {1, -12, 12}, {3, -12, 6}, {1, -12, 12}, {2, -12, 18},
		{1, -12, 0}, {1, -6, -18}, {3, 0, -30}, {1, 11, -12}, {1, 11, 0}
	};

	/**
	 * Per-frame {X, Y} offsets of the sliding logo in the second animation phase.
	 */
	private static final int[][] bounceOffsets = {
		{162, 0}, {126, 0}, {84, 0}, {42, 0}, {18, 0}, {6, 0}, {0, 0}
	};
	
	private int phase;
	private int frame;
	// Bit 1 enables the second sprite sheet drawn in the last phase.
	private byte flags;
	private SpriteSheet smallSprite;
	
	public LoadingScreen() {
		this((byte) 1);
	}
	
	private LoadingScreen(byte mode) {
		this.flags = 1;
	}
	
	protected final DisplayManager runScreen() {
		super.setBackgroundColor(0x00FFFFFF);
		this.loadingSprite = SpriteSheet.fromShortArrays("j_loading.png",
				new short[][] {
				{144, 30, 0, 0},
				{6, 6, 144, 0},
				{6, 6, 150, 0},
				{6, 6, 156, 0},
				{6, 12, 144, 6},
				{12, 12, 144, 18},
				{12, 24, 156, 6},
				{18, 6, 0, 36},
				{18, 6, 18, 36},
				{18, 6, 36, 36},
				{18, 6, 54, 36},
				{18, 6, 72, 36}
				},
				null);
		// Centers the full logo frame (frame 0, 144x30) on screen; all later draw positions are
		// relative to this corner.
		this.offsetX = (screenWidth - (this.loadingSprite.getWidth(0))) / 2;
		this.offsetY = (screenHeight - (this.loadingSprite.getHeight(0))) / 2;
		
		if ((this.flags & 1) > 0) {
			this.smallSprite = SpriteSheet.fromShortArrays("j_loading_sc.png",
					new short[][] {
					{78, 18, 0, 0},
					{78, 18, 0, 18},
					{78, 18, 0, 36},
					{78, 18, 0, 54},
					{78, 18, 0, 72}
					},
					null);
		}

		this.animating = true;
		int pauseTime = 100;
		// Runs exactly 50 steps, frames 0 to 49; the drawScene clamps keep indices in range past
		// frame 44.
		for (int i = 0; i < 50; i++) {
			// A skip request jumps straight to the final frame and phase so the loop ends after
			// one more pause.
			if (skipRequested != 0) {
				handleEvents();
				this.frame = 49;
				i = 49;
				this.phase = 2;
			}
			switch (this.frame) {
			// Frame 29 starts the slide-in; bounceOffsets then index from frame 29, e.g. frame 35
			// gives {0, 0}.
			case 29:
				this.phase = 1;
				break;
			// Frame 44 is the last frameOffsets entry; the closing phase runs slower at 250 ms per
			// step.
			case 44:
				this.phase = 2;
				pauseTime = 250;
				break;
			}
			
			if (i == 49) {
				// The final frame is held for 2 seconds before runScreen() returns.
				pauseTime = 2000;
			}
			pause(pauseTime);
			this.frame++;
		}
		this.animating = false;
		// Clearing the sheet after animating is false keeps drawScene() from touching a null sprite.
		this.loadingSprite = null;
		return null;
	}
	
	protected final void drawScene(Graphics graphics) {
		if (!this.animating) {
			return;
		}
		// Later phases fall through so the earlier layers are drawn as well.
		switch (this.phase) {
		case 2:
			// Clamped to 4 so frames 48 and 49 keep showing the last of the five end frames
			// (sprite frames 7 to 11).
			int index3 = this.frame - 44 > 4 ? 4 : this.frame - 44;
			this.loadingSprite.drawFrame(graphics, index3 + 7, this.offsetX + 144, this.offsetY + 18);
			if ((this.flags & 1) > 0) {
				this.smallSprite.drawFrame(graphics, index3, this.offsetX + 66, this.offsetY + 30);
			}
		case 1:
			// Clamped to the last entry so the logo rests at {0, 0} once the slide finishes.
			int index2 = this.frame - 29 > bounceOffsets.length - 1 ? bounceOffsets.length - 1
					: this.frame - 29;
			this.loadingSprite.drawFrame(graphics, 0, this.offsetX + bounceOffsets[index2][0], this.offsetY + bounceOffsets[index2][1]);
		case 0:
			// Frame 45 onward reuses entry 44, the last in frameOffsets.
			int index1 = this.frame > 44 ? 44 : this.frame;
			this.loadingSprite.drawFrame(graphics, frameOffsets[index1][0], this.offsetX + frameOffsets[index1][1],
			this.offsetY + frameOffsets[index1][2]);
		}
	}
	
}
