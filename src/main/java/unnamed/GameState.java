package unnamed;

/**
 * The state of the game in play that the unlock rules read.
 */
public final class GameState {

	/**
	 * The unit tests show that difficulty 1 keeps the stored unlock flag in place of the level
	 * thresholds.
	 */
	public static int difficulty;

	/**
	 * The unit tests show that 0 at index 0 meets every unlock threshold.
	 */
	public static int[] unlockFlags = new int[1];

	private GameState() {
	}
}
