// Stand-in for the community server: see StandInServer.
package standin;

final class Community {

	/** The answer to a request for path?query, or null when there is none. */
	String answer(String path, String query) {
		return null;
	}
}
