package unnamed;

/**
 * Global screen layout constants.
 */
public final class ScreenLayout
{

	/** The x-coordinate of the right panel. */
	static final int rightPanelX = ScreenConfig.originX + 240 - 24;
	
	/** The x-coordinate of the left panel. */
	static final int leftPanelX = ScreenConfig.originX + 24;

	/** The y-coordinate of the top panel. */
	static final int topPanelY = ScreenConfig.originY + 24;


	/** The y-coordinate of the bottom panel. */
	static final int bottomPanelY = ScreenConfig.originY + 180;

	/** The width of the screen. */
	static final int wideWidth = 240 + (ScreenConfig.originX << 1);

	/** The height of the screen. */
	static final int tallHeight = 240 + (ScreenConfig.originY << 1);
	
	private ScreenLayout()
	{
	}

}
