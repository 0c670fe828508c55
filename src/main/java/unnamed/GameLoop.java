/*
 * Runs a background thread that calls DisplayManager.updateFrame() repeatedly, sleeping after each
 * tick so that each tick lasts at least frameDelayMs (100 ms). start() resets currentFrame and
 * launches the thread. stop() clears running and then busy-waits until the thread ends. Before
 * ending, run() forces currentFrame to maxFrames and ticks once more. advance() moves the counter
 * up to maxFrames only while running, and paint() passes both values to the renderer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameLoop extends Layer implements Runnable {

	private volatile boolean running;

	private DisplayManager owner;
	private int maxFrames;
	private int currentFrame;
	private Renderer renderer;
	private int frameDelayMs;
	private Thread thread;

	public GameLoop(DisplayManager display, int alignment, Renderer renderer) {
		super(display, 161);
		this.owner = display;
		this.maxFrames = 161;
		this.currentFrame = 0;
		this.frameDelayMs = 100;
		this.running = false;
		this.renderer = renderer;
	}
	
	public final void start() {
		try {
			this.currentFrame = 0;
			this.running = true;
			this.thread = new Thread(this);
			this.thread.start();
		} catch (Exception e) {
			return;
		}
	}

	public final void stop() {
		this.running = false;
		while (this.thread.isAlive()) {
			AppUtil.sleep(10);
		}
	}

	public final void run() {
		while (this.running) {
			this.tick();
		}
		this.currentFrame = this.maxFrames;
		this.tick();
	}
	
	private void tick() {
		long preTick = System.currentTimeMillis();
		DisplayManager.updateFrame();
		long delay = System.currentTimeMillis() - preTick;
		// If an update takes 30 ms, the thread sleeps 70 ms; if it takes 100 ms or more, tick()
		// returns at once.
		long remainder = this.frameDelayMs - delay;
		if (remainder <= 0) {
			return;
		}
		try {
			Thread.sleep(remainder);
		} catch (Exception e) {
			return;
		}
	}
	
	public final void paint(Graphics graphics) {
		if (this.renderer != null) {
			this.renderer.render(graphics, this.maxFrames, this.currentFrame);
		}
	}
	
	public final void advance() {
		if (!this.running) {
			return;
		}
		this.currentFrame++;
		if (this.currentFrame > this.maxFrames) {
			this.currentFrame = this.maxFrames;
		}
		
	}

}
