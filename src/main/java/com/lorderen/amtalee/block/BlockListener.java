/*
 * Callback contract: a notify-only form taking the block, and a position form that may return an
 * event.
 */
package com.lorderen.amtalee.block;

import android.graphics.PointF;

public interface BlockListener {
	public void onBlock(Block block);
	BlockEvent onBlock(PointF[] positions);
}
