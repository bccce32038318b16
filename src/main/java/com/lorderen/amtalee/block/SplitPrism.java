/*
 * Models the block after a split as two one-cell Prisms, and only the active one takes rolls.
 * onAction swaps the active cube and its textures, while drawing, shadows and state updates cover
 * both cubes. Both cubes report to this object, which relays block events to its listeners and
 * supervision events to its supervisor, returning the first event any listener gives.
 */
package com.lorderen.amtalee.block;

import android.graphics.PointF;
import android.util.Log;

import com.lorderen.amtalee.sprite.State;
import com.lorderen.amtalee.util.TexUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

public class SplitPrism implements Block, BlockListener, BlockSupervisor {
	
	Prism active;
	State state;
	
	BlockSupervisor supervisor;
	
	@Override
	public void setSupervisor(BlockSupervisor supervisor) {
		this.supervisor = supervisor;
	}

	private ArrayList<BlockListener> listeners = new ArrayList<BlockListener>();

	Prism[] cubes = {
			new Prism(new float[]{1.0f, 1.0f, 1.0f}),
			new Prism(new float[]{1.0f, 1.0f, 1.0f})};

	public SplitPrism() {
		super();
		state = State.IDLE;
		init();
	}

	public void init() {
		setActive(0);
		cubes[0].addListener(this);
		cubes[1].addListener(this);
		
		cubes[0].setSupervisor(this);
		cubes[1].setSupervisor(this);
	}
	
	@Override
	public void setPositions(PointF[] p) {
		// Each cube gets a one-element array, and control always goes back to cube 0.
		cubes[0].setPositions(new PointF[]{p[0]});
		cubes[1].setPositions(new PointF[]{p[1]});
		setActive(0);
	}

	@Override
	public PointF[] getPositions() {
		// Builds a fresh two-element array from each cube's first position, cube 0 first.
		PointF[] p = {cubes[0].getPositions()[0],cubes[1].getPositions()[0]}; 
		return p;
	}

	@Override
	public void onFall(PointF[] p) {
	}
	
	@Override
	public void onGoal(PointF[] p) {
	}

	@Override
	public void onSplit(PointF[] p) {
	}

	@Override
	public void onRoll(Direction d) {
		Log.v("BLOX", "Cubes.onRoll()");
		active.onRoll(d);
	}

	@Override
	public void onAction() {
		// Toggles control to the other cube on each action.
		if (active == cubes[0])
			setActive(1);
		else if (active == cubes[1])
			setActive(0);
	}

	/**
	 * The controlled cube gets the STC/SFC textures and the other gets STG/SFG; any i other than 0
	 * or 1 changes nothing.
	 */
	private void setActive(int i) {
		switch (i) {
		case 0:
			active = cubes[0];
			cubes[0].setTextures(new int[] { TexUtil.PRISM_STC, TexUtil.PRISM_STC }, new int[] { TexUtil.PRISM_SFC, TexUtil.PRISM_SFC });
			cubes[1].setTextures(new int[] { TexUtil.PRISM_STG, TexUtil.PRISM_STG }, new int[] { TexUtil.PRISM_SFG, TexUtil.PRISM_SFG });
			break;
		case 1:
			active = cubes[1];
			cubes[0].setTextures(new int[] { TexUtil.PRISM_STG, TexUtil.PRISM_STG }, new int[] { TexUtil.PRISM_SFG, TexUtil.PRISM_SFG });
			cubes[1].setTextures(new int[] { TexUtil.PRISM_STC, TexUtil.PRISM_STC }, new int[] { TexUtil.PRISM_SFC, TexUtil.PRISM_SFC });
			break;
		}
	}

	@Override
	public void draw(GL10 gl) {
		for (Prism cubic : cubes) {
			cubic.draw(gl);
		}
	}
	
	@Override
	public State getState() {
		// The state is the active cube's, not the state field.
		return active.getState();
	}

	@Override
	public void setState(State state) {
	}
	
	@Override
	public void onBlock(Block block) {
		Log.v("BLOX", "Cubes.onBlock()");
		publish();
	}
	
	@Override
	public BlockEvent onBlock(PointF[] p) {
		// Returns the first non-null event from the listeners, or null.
		BlockEvent event = publishBlock(p);
		return event;
	}

	public void addListener(BlockListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(BlockListener listener) {
		listeners.remove(listener);
	}

	private void publish() {
		for (BlockListener listener : listeners) {
			listener.onBlock(this);
		}
	}
	
	private BlockEvent publishBlock(PointF[] p) {
		BlockEvent event = null;
		for (int i = 0; i < listeners.size(); i++) {
			event = listeners.get(i).onBlock(p);
			if (event != null) break;
		}
		return event;
	}

	@Override
	public void onBlockSupervising(BlockEvent event) {
        // Needs the supervisor set, as SmartPrism.init does, before a cube sends events.
        supervisor.onBlockSupervising(event);
	}

	@Override
	public void init(XmlLevelDoc docXml) {
	}

	@Override
	public void drawShadow(GL10 gl) {
		for (Prism cubic : cubes) {
			cubic.drawShadow(gl);
		}
	}

	@Override
	public void updateState() {
		for (Prism cubic : cubes) {
			cubic.updateState();
		}
	}
}
