package com.lorderen.amtalee.block;

/**
 * Receives the events that end a block's move: a fall, the goal or a split.
 */
public interface BlockSupervisor {
	void onBlockSupervising(BlockEvent event);
}
