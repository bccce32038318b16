package com.lorderen.amtalee.block;

import android.graphics.PointF;

import com.lorderen.amtalee.sprite.State;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/**
 * Anything that occupies board cells, reads itself from the level and draws itself.
 */
public interface Entity {
	State getState();

	void setState(State state);

	PointF[] getPositions();

	void setPositions(PointF[] positions);

	void draw(GL10 gl);

	void init(XmlLevelDoc docXml);
}
