package unnamed;

import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Hands a registration or a payment on by text message.
 */
public final class BrowserLauncher {

	/** The "rate-" and "gameitem" lines that AppUtil.loadSmsRates reads. */
	public static Hashtable rateTable = new Hashtable();

	/** Sends text to sms://number and says whether it went. */
	public boolean launch(Display display, String itemCode, String number, String text) {
		// If Connector.open fails, connection stays null. The NullPointerException from close is
		// swallowed below, so false still comes back.
		MessageConnection connection = null;
		try {
			connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
	}
}
