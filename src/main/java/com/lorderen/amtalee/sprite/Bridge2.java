package com.lorderen.amtalee.sprite;

import android.graphics.PointF;

import com.lorderen.amtalee.block.Block;
import com.lorderen.amtalee.block.BlockEvent;
import com.lorderen.amtalee.block.BlockListener;
import com.lorderen.amtalee.block.Entity;
import com.lorderen.amtalee.block.SoundManager;
import com.lorderen.amtalee.util.GLUtil;
import com.lorderen.amtalee.util.TexUtil;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/*
 * The level's bridges and the buttons that work them. positions holds the button cells.
 */
public class Bridge2 implements BlockListener, Entity {

	private State state = State.IDLE;
	private PointF[] positions;

	// the cells of each bridge, and whether it is open
	private PointF[][] bridges;
	private boolean[] states;

	// per button: its type, and one action per bridge, in bridge order
	private Bridge.TriggerType[] types;
	private Bridge.TriggerAction[][] actions;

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

	/**
	 * The live open flags, one per bridge; World saves and restores them in place.
	 */
	public boolean[] getStates() {
		return states;
	}

	@Override
	public void init(XmlLevelDoc docXml) {
		bridges = XmlLevelDoc.getTPositions("bridge", "position");
		states = XmlLevelDoc.getStates("bridge", "state");
		positions = XmlLevelDoc.getPositions("trigger", "position");
		types = XmlLevelDoc.getTypes("trigger", "type");
		actions = XmlLevelDoc.getActions("trigger", "action", "type");
	}

	@Override
	public void draw(GL10 gl) {
		gl.glColor4f(0.9f, 0.7f, 0.4f, 1.0f);
		for (int i = 0; i < bridges.length; i++)
			if (states[i])
				GLUtil.drawCells(gl, bridges[i], TexUtil.GROUND, 0);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		for (int i = 0; i < positions.length; i++)
			GLUtil.drawCells(gl, new PointF[] { positions[i] },
					types[i] == Bridge.TriggerType.LIGHT ? TexUtil.BUTTON_LIGHT : TexUtil.BUTTON_HEAVY, 0.01f);
	}

	@Override
	public void onBlock(Block block) {
		BlockEvent fall = onBlock(block.getPositions());
		if (fall != null)
			block.onFall(fall.getPositions().toArray(new PointF[0]));
	}

	/**
	 * Presses the buttons under the block, then returns FALL, with those cells, when any cell of
	 * the block stands on a closed bridge.
	 */
	@Override
	public BlockEvent onBlock(PointF[] blPositions) {
		boolean upright = blPositions.length == 2 && blPositions[0].equals(blPositions[1].x, blPositions[1].y);
		for (int i = 0; i < positions.length; i++)
			if (types[i] == Bridge.TriggerType.HEAVY ? upright && isOn(blPositions[0], positions[i])
					: isOn(blPositions, positions[i]))
				press(i);

		event.getPositions().clear();
		for (int j = 0; j < bridges.length; j++)
			if (!states[j])
				for (PointF p : blPositions)
					if (isOn(bridges[j], p))
						event.getPositions().add(p);
		return event.getPositions().isEmpty() ? null : event;
	}

	private void press(int button) {
		SoundManager.play(SoundManager.SOUND_BUTTON_PRESSED);
		for (int j = 0; j < actions[button].length && j < states.length; j++) {
			switch (actions[button][j]) {
			case OPEN:
				states[j] = true;
				break;
			case CLOSE:
				states[j] = false;
				break;
			case TOGGLE:
				states[j] = !states[j];
				break;
			}
		}
		SoundManager.play(SoundManager.SOUND_BRIDGE_OPEN);
	}

	private static boolean isOn(PointF[] cells, PointF p) {
		for (PointF cell : cells)
			if (isOn(cell, p))
				return true;
		return false;
	}

	private static boolean isOn(PointF cell, PointF p) {
		return cell.equals(p.x, p.y);
	}
}
