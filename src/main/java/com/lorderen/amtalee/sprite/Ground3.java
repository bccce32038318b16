/*
 * Reads the level's plain ground cells in init and draws them each frame as ground-textured
 * squares at floor height through GLUtil.drawCells.
 */
package com.lorderen.amtalee.sprite;

import android.graphics.PointF;

import com.lorderen.amtalee.block.Entity;
import com.lorderen.amtalee.util.GLUtil;
import com.lorderen.amtalee.util.TexUtil;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/*
 * The plain floor tiles.
 */
public class Ground3 implements Entity {

	private State state = State.IDLE;
	private PointF[] positions;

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
		positions = XmlLevelDoc.getPositions("ground", "position");
	}

	@Override
	public void draw(GL10 gl) {
		// The tint is reset to white on each draw because other entities, such as Bridge2 with its
		// tan bridges, leave their own colour set.
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		GLUtil.drawCells(gl, positions, TexUtil.GROUND, 0);
	}
}
