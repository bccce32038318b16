package com.lorderen.amtalee.sprite;

import android.graphics.PointF;

import com.lorderen.amtalee.block.Block;
import com.lorderen.amtalee.block.BlockEvent;
import com.lorderen.amtalee.block.BlockListener;
import com.lorderen.amtalee.block.Entity;
import com.lorderen.amtalee.util.GLUtil;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/*
 * The goal hole: a block standing upright on it has finished the level.
 */
public class Goal implements BlockListener, Entity {

	private State state = State.IDLE;
	private PointF[] positions;
	private BlockEvent event = new BlockEvent(BlockEvent.Type.GOAL);

	@Override
	public State getState() {
		return state;
	}

	@Override
	public void setState(State state) {
		this.state = state;
	}

	@Override
	public PointF[] getPositions() {
		return positions;
	}

	@Override
	public void setPositions(PointF[] positions) {
		this.positions = positions;
	}

	@Override
	public void init(XmlLevelDoc docXml) {
		positions = XmlLevelDoc.getPositions("goal", "position");
	}

	/**
	 * The hole is a dark square at floor level.
	 */
	@Override
	public void draw(GL10 gl) {
		gl.glColor4f(0.05f, 0.05f, 0.05f, 1.0f);
		GLUtil.drawCells(gl, positions, -1, 0);
	}

	@Override
	public void onBlock(Block block) {
		if (onBlock(block.getPositions()) != null)
			block.onGoal(block.getPositions());
	}

	/**
	 * GOAL when both cells of the block are one goal cell, that is, it stands upright on it.
	 */
	@Override
	public BlockEvent onBlock(PointF[] blPositions) {
		if (blPositions.length == 2 && blPositions[0].equals(blPositions[1].x, blPositions[1].y))
			for (PointF goal : positions)
				if (goal.equals(blPositions[0].x, blPositions[0].y)) {
					event.getPositions().clear();
					event.getPositions().add(goal);
					return event;
				}
		return null;
	}
}
