package com.lorderen.amtalee.block;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * What a listener found under the block. The position list is live: listeners clear and fill it.
 */
public class BlockEvent {
	public enum Type {
		FALL, GOAL, SPLIT
	}

	private final Type type;
	private final List<PointF> positions = new ArrayList<PointF>();

	public BlockEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	public List<PointF> getPositions() {
		return positions;
	}
}
