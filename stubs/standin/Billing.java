// Stand-in for the billing server: see StandInServer. It looks up the item a phone asks about and
// lists the ways to pay for it, and it answers every pay request unpaid; only a test's own call to
// setPaid makes it answer paid.
package standin;

import java.util.HashMap;
import java.util.Map;

public final class Billing {

	private volatile boolean paid;
	private int users;

	/** For tests only: whether pay requests are answered paid. */
	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	/** The answer to a request for path?query, or null when there is none. */
	synchronized String answer(String path, String query) {
		Map<String, String> q = StandInServer.parameters(query);
		if ("userinfo".equals(q.get("ac"))) {
			String tsi = q.get("tsi");
			if (tsi == null || tsi.length() == 0) {
				tsi = "T" + (1000 + ++users);
			}
			// id, name (empty: a guest), type, points, expiry
			return "user=" + tsi + ",,0,0,none;";
		}
		if ("query".equals(q.get("do")) && "smbody".equals(q.get("ac"))) {
			// The item is the text-message number and text the phone pays with, and its item code.
			String smbody = q.get("smbody");
			int digits = 0;
			while (digits < smbody.length() && Character.isDigit(smbody.charAt(digits))) {
				digits++;
			}
			String number = smbody.substring(0, digits);
			String text = smbody.substring(digits);
			String price = text.replaceAll("\\D", "").replaceAll("\\d{3}$", "");
			String item = "正式版";
			return "smbody;付款後即可開啟正式版;3;igb=小額付款," + price + "," + item + "," + number + "," + text
					+ ";igb=帳單代收," + price + "," + item + "," + number + "," + text + ",bill"
					+ ";billingcard=Qme\u4ED8\u8CBB," + price + "," + item + "," + number + "," + text + ",qme";
		}
		if ("pay".equals(q.get("ac"))) {
			return q.get("do") + "," + q.get("inf") + ",ret=" + (paid ? "1,付款完成" : "0,尚未付款");
		}
		return null;
	}
}
