package com.lorderen.amtalee.block;

/**
 * Hears the moves and actions that MovePublisher reads from the player's input.
 */
public interface MoveListener {
	void onMove(Direction direction);

	void onAction();
}
