// Stand-in for the billing server: see StandInServer. It answers unpaid.
package standin;

public final class Billing {

	/** The answer to a request for path?query, or null when there is none. */
	String answer(String path, String query) {
		return null;
	}
}
