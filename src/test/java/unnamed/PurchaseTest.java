package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import standin.StandInServer;

/** The trial purchase from the main menu, against the billing stand-in. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PurchaseTest {

	private static StandInServer server;

	@BeforeClass
	public static void startToMenu() throws Exception {
		server = Device.startToMenu();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Chooses the purchase in the menu, passes both confirmations and waits for the payment choice. */
	private static void purchase() throws Exception {
		Device.waitShown(GameScreenState.class);
		Device.press(Canvas.FIRE);
		Device.choose("", 0);
		Device.choose("確認傳送嗎?", 1);
		final Field state = PaymentScreen.class.getDeclaredField("screenState");
		state.setAccessible(true);
		Device.waitFor(new Device.Check() {
			public boolean done() throws Exception {
				// screenState is static, hence getInt(null); the choice must also be on screen,
				// not only set.
				return state.getInt(null) == 2 && Device.current().isShown();
			}
		});
	}

	private static void keys(int[] gameActions) throws Exception {
		for (int i = 0; i < gameActions.length; i++) {
			Device.press(gameActions[i]);
		}
	}

	@Test
	public void unpaidAnswersLeaveTheTrial() throws Exception {
		Device.press(Canvas.DOWN);
		purchase();
		assertEquals("T1001", BaseCanvas.tsi);
		assertEquals("", BaseCanvas.userName);
		assertEquals("0912345678", PaymentScreen.priceTable[1][0]);
		assertEquals("PAY100", PaymentScreen.priceTable[1][1]);
		// The first way to pay: the pay request is answered unpaid, then the text message fallback
		// is not sent.
		Device.press(Canvas.FIRE);
		Device.dialog("尚未付款");
		Device.command("確認");
		Device.choose("", 1);
		purchase();
		// Another way to pay: the Qme login, first with an empty account.
		keys(new int[] {Canvas.UP, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE});
		keys(new int[] {Canvas.DOWN, Canvas.DOWN, Canvas.FIRE});
		Device.dialog("\u5E33\u865F\u6216\u5BC6\u78BC\u70BA\u7A7A\u503C");
		Device.command("確認");
		keys(new int[] {Canvas.UP, Canvas.UP, Canvas.FIRE});
		Device.type("player1");
		keys(new int[] {Canvas.DOWN, Canvas.FIRE});
		Device.type("secret");
		keys(new int[] {Canvas.DOWN, Canvas.FIRE});
		Device.dialog("尚未付款");
		Device.command("確認");
		Device.dialog("");
		Device.command("確認");
		Device.waitShown(GameScreenState.class);
		assertFalse(ScreenConfig.authorized);
	}

	@Test
	public void whenPaidTheFullVersionOpens() throws Exception {
		// Name order runs this after unpaidAnswersLeaveTheTrial, which needs unpaid answers; from
		// here on pay requests are answered paid.
		server.billing().setPaid(true);
		purchase();
		// Back to the first way to pay, then pay.
		keys(new int[] {Canvas.UP, Canvas.FIRE, Canvas.UP, Canvas.FIRE, Canvas.DOWN, Canvas.FIRE});
		Device.waitFor(new Device.Check() {
			public boolean done() {
				return ScreenConfig.authorized;
			}
		});
		Device.waitShown(GameScreenState.class);
	}
}
