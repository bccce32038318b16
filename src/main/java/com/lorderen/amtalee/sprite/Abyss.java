package com.lorderen.amtalee.sprite;

import android.graphics.PointF;

import com.lorderen.amtalee.block.Block;
import com.lorderen.amtalee.block.BlockEvent;
import com.lorderen.amtalee.block.BlockListener;
import com.lorderen.amtalee.block.Entity;
import com.lorderen.amtalee.util.CoordUtil;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/*
 * The space around the floor: a block with any cell off the floor falls.
 */
public class Abyss implements BlockListener, Entity {

	private static final String[] floorNames = { "ground", "goal", "trap", "bridge" };

	private State state = State.IDLE;
	private PointF[] positions;
	// the floor cells, keyed as CoordUtil.key
	private Map<Integer, PointF> floor = new HashMap<Integer, PointF>();
	private BlockEvent event = new BlockEvent(BlockEvent.Type.FALL);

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
		floor.clear();
		for (String name : floorNames)
			CoordUtil.fillMap(XmlLevelDoc.getPositions(name, "position"), floor);
		positions = floor.values().toArray(new PointF[0]);
	}

	@Override
	public void draw(GL10 gl) {
		// Nothing shows where there is no floor.
	}

	@Override
	public void onBlock(Block block) {
		BlockEvent fall = onBlock(block.getPositions());
		if (fall != null)
			block.onFall(fall.getPositions().toArray(new PointF[0]));
	}

	/**
	 * FALL, with the cells off the floor, when there are any.
	 */
	@Override
	public BlockEvent onBlock(PointF[] blPositions) {
		event.getPositions().clear();
		for (PointF p : blPositions)
			if (!floor.containsKey(CoordUtil.key(p)))
				event.getPositions().add(p);
		return event.getPositions().isEmpty() ? null : event;
	}
}
