package unnamed;

/**
 * Reads the server's answers, which give each field as {@code <tag>value</tag>}.
 */
public final class ResponseParser {

	/** The text between {@code <tag>} and {@code </tag>}, or null when the tag is missing. */
	public static String getField(String data, String tag) {
		int start = data.indexOf("<" + tag + ">");
		if (start == -1) {
			return null;
		}
		// Skips the opening tag, whose length is the tag plus 2 for "<" and ">".
		start += tag.length() + 2;
		// The first closing tag after the opening one ends the value: "<a>x</a>" with tag "a"
		// gives "x".
		return data.substring(start, data.indexOf("</" + tag + ">", start));
	}
}
