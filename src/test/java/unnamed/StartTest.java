package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class StartTest {

	@Test
	public void startWalksToTheMenu() throws Exception {
		Device.start(GameMIDlet.class);
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return Device.current() instanceof LoadingScreen;
			}
		});
		Device.press(Canvas.FIRE);
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return Device.current() instanceof GameScreenState;
			}
		});
		System.out.println("reached " + Device.current());
	}
}
