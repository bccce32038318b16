package com.lorderen.amtalee.sprite;

/**
 * The kinds of bridge buttons and what they do, as the level files name them.
 */
public class Bridge {
	/**
	 * LIGHT acts when any cell of the block lands on the button, HEAVY only under an upright
	 * block.
	 */
	public enum TriggerType {
		LIGHT, HEAVY
	}

	public enum TriggerAction {
		OPEN, CLOSE, TOGGLE
	}
}
