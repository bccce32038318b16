package com.lorderen.amtalee.block;

import android.graphics.PointF;

import javax.microedition.khronos.opengles.GL10;

/**
 * A movable block: it rolls, falls, reaches the goal or splits, and reports to its supervisor.
 */
public interface Block extends Entity {
	void onFall(PointF[] p);

	void onGoal(PointF[] p);

	void onSplit(PointF[] p);

	void onRoll(Direction d);

	void onAction();

	void drawShadow(GL10 gl);

	/**
	 * Advances a running transition by one frame.
	 */
	void updateState();

	void setSupervisor(BlockSupervisor supervisor);
}
