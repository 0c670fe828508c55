// Stand-in for the outside licence library au.Authorize, which no package registry serves.
// It always refuses: a() never answers 1, so the game runs as the trial.
package au;

public final class Authorize {

	private Authorize() {
	}

	/** The licence check: 1 would mark the full version; this stand-in always answers 0. */
	public static int a() {
		return 0;
	}
}
