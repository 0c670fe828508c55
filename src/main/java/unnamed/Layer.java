package unnamed;

/**
 * Counts the loading steps: each loader calls onLoaded() once a resource is in, which takes the
 * step with advance().
 */
public abstract class Layer {

	/**
	 * Neither argument is kept.
	 */
	protected Layer(DisplayManager owner, int steps) {
	}

	public final void onLoaded() {
		advance();
	}

	public abstract void advance();
}
