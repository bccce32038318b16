/*
 * Builds the wall geometry once from the level's edge items in init and draws it each frame with
 * one texture. Each item's two floor points become a vertical quad hanging height below the floor,
 * stored as four strip vertices with texture coordinates and one normal shared by all four. draw
 * walks the buffers four vertices at a time, so init must run before draw, since the buffers are
 * null until then.
 */
package com.lorderen.amtalee.sprite;

import android.graphics.PointF;

import com.lorderen.amtalee.block.Entity;
import com.lorderen.amtalee.util.CoordUtil;
import com.lorderen.amtalee.util.GLUtil;
import com.lorderen.amtalee.util.TexUtil;
import com.lorderen.amtalee.util.Util;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/*
 * The board's walls: each edge item is a segment along the floor's border, with a wall hanging
 * below it.
 */
public class Edge implements Entity {

	// wall height below the floor
	private final float height = 0.5f;

	private State state = State.IDLE;
	private PointF[] positions;

	// four vertices per item, in triangle-strip order
	private int items;
	private FloatBuffer vertices, tex, normals;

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
		float[][] edges = XmlLevelDoc.getEdgeItems("edge");
		items = edges.length;
		float[] v = new float[items * 12], t = new float[items * 8], n = new float[items * 12];
		for (int i = 0; i < items; i++) {
			float[] e = edges[i];
			// Texture u runs from 0 to this length, so it spans the segment in cells; a three-cell
			// edge gets u from 0 to 3.
			float length = (float) Math.hypot(e[2] - e[0], e[3] - e[1]);
			// Crossing the segment direction with +z gives a flat normal at right angles to the
			// wall; a segment along +x gives (1,0,0) x (0,0,1) = (0,-1,0).
			float[] normal = CoordUtil.crossProduct(new float[] { e[2] - e[0], e[3] - e[1], 0 }, new float[] { 0, 0, 1 });
			for (int k = 0; k < 4; k++) {
				// k / 2 picks the start point for k 0 and 1 and the end point for k 2 and 3, while
				// k % 2 picks the top at z 0 or the bottom at -height, so the strip runs
				// top-start, bottom-start, top-end, bottom-end.
				v[i * 12 + k * 3] = e[k / 2 * 2];
				v[i * 12 + k * 3 + 1] = e[k / 2 * 2 + 1];
				v[i * 12 + k * 3 + 2] = k % 2 == 0 ? 0 : -height;
				t[i * 8 + k * 2] = k / 2 * length;
				t[i * 8 + k * 2 + 1] = k % 2;
				System.arraycopy(normal, 0, n, i * 12 + k * 3, 3);
			}
		}
		vertices = Util.getFloatBuffer(v);
		tex = Util.getFloatBuffer(t);
		normals = Util.getFloatBuffer(n);
	}

	@Override
	public void draw(GL10 gl) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		// Culling is off, so a wall shows from either side whatever the winding of its quad.
		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glColor4f(1.0f, 1.0f, 1.0f, 1.0f);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.EDGE_HIGH]);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tex);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
		for (int i = 0; i < items; i++)
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, i * 4, 4);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}
}
