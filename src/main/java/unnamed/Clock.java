package unnamed;

/**
 * The clock that dialogs stamp their start with.
 */
public final class Clock {

	private Clock() {
	}

	public static int now() {
		// Cut to the low 32 bits, so the value wraps about every 49.7 days and can be negative.
		return (int) System.currentTimeMillis();
	}
}
