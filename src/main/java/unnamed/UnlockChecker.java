/*
 * Decides whether slot 0 or 1 is unlocked from its level, the game's difficulty and a screen
 * setting, and caches the answer in the unlocked array.
 */
package unnamed;

/**
 * 管理等级的解锁状态。
 *
 */
public final class UnlockChecker
{
	public int[] upgradeCosts = {0, 0, 0, 0, 0, 0};
	public int[] upgradeLevels = {0, 0, 0, 0, 0, 0};
	public int pendingCount=0;
	public int unlockCount=0;
	public int[] maxLevels = {0, 0};
	/** 每个槽位是否已解锁。 */
	public boolean[] unlocked = {false, true};
	/** 每个槽位的等级。 */
	public int[] levels = {0, 0};
	
	public final boolean isUnlocked( int level )
	{
		// With difficulty 1 or a level below 17, the stored flag is returned unchanged, so slot 0
		// starts locked and slot 1 starts unlocked.
		if(GameState.difficulty != 1 && levels[level] >= 17) {
			// Cases 3 and 7 always unlock. The other cases unlock when unlockFlags[0] is 0 or the
			// level passes that case's threshold; for example, case 5 with flag 1 locks level 18
			// and unlocks level 19. Any other value leaves the flag as it was.
			switch (ScreenConfig.rTotalC) {
				case 0:
					if (GameState.unlockFlags[0] == 0 || levels[level] > 21)
						unlocked[level] = true;
					else 
						unlocked[level] = false;
					break;
				case 1:
					if (GameState.unlockFlags[0] == 0 || levels[level] > 19)
						unlocked[level] = true;
					else
						unlocked[level] = false;
					break;
				case 2:
					if (GameState.unlockFlags[0] == 0 || levels[level] > 20)
						unlocked[level] = true;
					else
						unlocked[level] = false;
					break;
				case 3:
					unlocked[level] = true;
					break;
				case 4:
					if (GameState.unlockFlags[0] == 0 || levels[level] > 20)
						unlocked[level] = true;
					else
						unlocked[level] = false;
					break;
				case 5:										
					if (GameState.unlockFlags[0] == 0 || levels[level] > 18)
						unlocked[level] = true;
					else
						unlocked[level] = false;
					break;
				case 6:
					if (GameState.unlockFlags[0] == 0 || levels[level] > 19)
						unlocked[level] = true;
					else
						unlocked[level] = false;
					break;
				case 7:
					unlocked[level] = true;
					break;
			}
		}
		return unlocked[level];
	}
}
