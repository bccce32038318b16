/*
 * Holds one weak tile's sinking: init copies the cell, so later changes to the caller's point
 * leave it alone, and restarts progress.
 */
package com.lorderen.amtalee.sprite;

import android.graphics.PointF;

/**
 * A weak tile sinking at position.
 */
public class TrapTransition extends Transition2 {
	public PointF position;

	public TrapTransition() {
		super(0.05f);
	}

	public void init(PointF position) {
		this.position = new PointF(position.x, position.y);
		progress = 0;
	}
}
