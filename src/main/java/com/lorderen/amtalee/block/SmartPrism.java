/*
 * Presents one block that is either a whole prism or two separate cubes, forwarding each Block
 * call to whichever is active. It listens to and supervises both children, so their reports pass
 * through here. It swaps back to the prism when the cubes end up next to each other, handles SPLIT
 * events itself, and relays the rest to its own listeners and supervisor.
 */
package com.lorderen.amtalee.block;

import android.graphics.PointF;
import android.util.Log;

import com.lorderen.amtalee.sprite.State;
import com.lorderen.amtalee.util.CoordUtil;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

public class SmartPrism implements Block, BlockListener, BlockSupervisor {
	
    BlockSupervisor supervisor;
	
	@Override
	public void setSupervisor(BlockSupervisor supervisor) {
		this.supervisor = supervisor;
	}

	private ArrayList<BlockListener> listeners = new ArrayList<BlockListener>();

	SplitPrism cubes = new SplitPrism();
	Prism prism = new Prism();
	
	Block active;
	
	public SmartPrism() {
		super();
		init();
	}
	
	private void init() {
		active = prism;
		cubes.addListener(this);
		cubes.setSupervisor(this);
		prism.addListener(this);
		prism.setSupervisor(this);
	}
	
	@Override
	public void updateState() {
		active.updateState();
	}

	@Override
	public void onFall(PointF[] p) {
	}

	@Override
	public void onGoal(PointF[] p) {
	}

	@Override
	public void onSplit(PointF[] p) {
		// Both points on one cell means a joined prism, e.g. (3,4),(3,4); any other pair, even an
		// adjacent one, becomes two cubes.
		if (p.length == 2 && p[0].equals(p[1].x, p[1].y)) {
			prism.setPositions(p);
			active = prism;
		} else {
			cubes.setPositions(p);
			active = cubes;
		}
		
		active.updateState();
	}

	@Override
	public void onRoll(Direction d) {
		Log.v("BLOX", "SmartPrism.onRoll()");
		active.onRoll(d);
	}

	@Override
	public void onAction() {
		// Only the cubes react, switching which cube is controlled.
		if (active == cubes)
			active.onAction();
	}

	@Override
	public void draw(GL10 gl) {
		active.draw(gl);
	}
	
	@Override
	public void drawShadow(GL10 gl) {
		active.drawShadow(gl);
	}

	@Override
	public PointF[] getPositions() {
		return active.getPositions();
	}

	@Override
	public State getState() {
		return active.getState();
	}

	@Override
	public void setPositions(PointF[] p) {
		// Unlike onSplit, adjacent cells also give the prism; only cells that are neither
		// neighbours nor equal give cubes.
		if (!CoordUtil.isNeighbour(p[0], p[1]) && !(p[0].x==p[1].x && p[0].y ==p[1].y)) {
			cubes.setPositions(p);
			active = cubes;
		} else {
			prism.setPositions(p);
			active = prism;
		}
	}

	@Override
	public void setState(State state) {
	}

	@Override
	public void onBlock(Block block) {
		// After the cubes report, two neighbouring cubes are merged back into the prism before
		// listeners hear of it.
		if (block == cubes) {
			PointF p[] = active.getPositions();
			if (CoordUtil.isNeighbour(p[0], p[1])) {
				prism.setPositions(p);
				prism.updateState();
				active = prism;
			}
		}
		publish();
	}
 
	@Override
	public BlockEvent onBlock(PointF[] p) {
		BlockEvent event = null;
		if (active == cubes) {
			p = cubes.getPositions();
			if (CoordUtil.isNeighbour(p[0], p[1])) {
				prism.setPositions(p);
				prism.updateState();
				active = prism;
			}
		}
		event = publishBlock(p);
		
		// A SPLIT event is consumed here: its positions are applied, the supervisor is told, and
		// null is returned so callers see no event. The supervisor must be set by then.
		if (event != null && event.getType() == BlockEvent.Type.SPLIT) {
			onSplit(event.getPositions().toArray(new PointF[event.getPositions().size()]));
            supervisor.onBlockSupervising(event);
			event = null;
		}
		
		return event;
	}
	
    @Override
    public void onBlockSupervising(BlockEvent event) {
        supervisor.onBlockSupervising(event);
    }


	public void addListener(BlockListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeListener(BlockListener listener) {
		listeners.remove(listener);
	}
	
	public void removeListeners() {
		listeners.clear();
	}

	private void publish() {
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onBlock(this);
		}
	}
	
	/**
	 * The first listener returning an event wins; later listeners are not asked.
	 */
	private BlockEvent publishBlock(PointF[] p) {
		BlockEvent event = null;
		for (int i = 0; i < listeners.size(); i++) {
			event = listeners.get(i).onBlock(p);
			if (event != null) break;
		}
		return event;
	}

	@Override
	public void init(XmlLevelDoc docXml) {
		// Positions come from the static XmlLevelDoc lookup, not from docXml.
		prism.setPositions(XmlLevelDoc.getPositions("prism","position"));
		active = prism;
	}
}
