package com.lorderen.amtalee.util;

import com.lorderen.amtalee.main.R;

/**
 * The build's edition and the shipped levels. Level indices are 0-based; each index names a
 * level file, assets/level<number>.xml.
 */
public class Config {
	public enum Version {
		LITE, FULL
	}

	public static final Version version = Version.FULL;
	public static final boolean DEBUG_MODE = false;

	private static final int[] levelNumbers = { 1, 2, 8 };
	// element count of each level's file, the root included
	private static final int[] nodesQty = { 35, 61, 42 };

	/**
	 * Thumbnail of each level number, at number - 1; 0 where no level of that number ships.
	 */
	public static final int[] thumbIds = { R.drawable.level1, R.drawable.level2, 0, 0, 0, 0, 0, R.drawable.level8 };

	public static int getLevelsQty() {
		return levelNumbers.length;
	}

	public static int getLevelNo(int index) {
		return levelNumbers[index];
	}

	public static int getNodesQty(int index) {
		return nodesQty[index];
	}
}
