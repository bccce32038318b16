/*
 * Handles trap cells that a block falls through. It reads the trap cells and each cell's edge
 * letters from the level, draws each cell as a half-transparent tile, and reports FALL when a
 * block stands upright on a trap cell. init fills positions, the neighbour map and the wall
 * geometry (createEdges, addPositionItems, then the add*Item writers), so it must run before
 * drawing. onBlock(PointF[]) starts trapTransition and sets TRANSIENT. draw advances that
 * transition each frame and returns to IDLE once the pause ends, and drawEdges reads the same
 * state to draw static, sinking and neighbour walls.
 */
package com.lorderen.amtalee.sprite;

import android.graphics.PointF;
import android.util.Log;

import com.lorderen.amtalee.block.Block;
import com.lorderen.amtalee.block.BlockEvent;
import com.lorderen.amtalee.block.BlockListener;
import com.lorderen.amtalee.block.Entity;
import com.lorderen.amtalee.util.CoordUtil;
import com.lorderen.amtalee.util.GLUtil;
import com.lorderen.amtalee.util.TexUtil;
import com.lorderen.amtalee.util.Util;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/*
 * Trap-type
 * Represent trap-type as filled rectangular object with borders,
 * which falls into the ground when a block stands upright on it
 *
 */
public class Trap2 implements BlockListener, Entity {
	
	/**
	 * Shared by every Trap2 instance; onBlock(Block) uses comms as scratch and fills at most its
	 * two slots.
	 */
	static PointF [] comms; 
	static int nComms;
	static {
		comms = new PointF [2];
		nComms = 0;
	}
	
	/**
	 * Exactly sized copies, so onFall receives an array whose length equals the match count, 1 or
	 * 2.
	 */
	static PointF [] c1, c2;
	static {
		c1 = new PointF[1];
		c2 = new PointF[2];
	}
	
	// entity state
	private State state = State.IDLE;
	
	// entity coordinates
	private PointF[] positions;
	
	// list of neighbours 
	private Map<Integer, PointF> map = new HashMap<Integer, PointF>();
	
	// TRANSITIONS
	//
	
	// trap transition
	TrapTransition trapTransition;
	
	// pause transition
	PauseTransition pauseTransition;
	
	// is on map
	private boolean isOnMap = false;
	
	// textured geometry
	private float[] vertices = { 0.0f, 0.0f, 0.0f, 
								 0.0f, 1.0f, 0.0f, 
								 1.0f, 0.0f, 0.0f, 
								 1.0f, 1.0f, 0.0f 
	};
	private float[] tex = { 0.0f, 0.0f, 
							0.0f, 1.0f, 
							1.0f, 0.0f, 
							1.0f, 1.0f 
	};
		
	/**
	 * Direct native-order buffers that init() fills and rewinds to position 0, where GL starts
	 * reading.
	 */
	private ByteBuffer texBuffer, verticesBuffer, verticesIndices;

	private short[] indices = {0, 1, 2, 3};
	
	// EDGE ARRAYS
	//
	// EDGES
	// edge indices
	int [] indicesE;
		
	// edges vertices
	float [] vertsE;
	FloatBuffer vertsEBuffer;
	
	// edges texture map
	float [] texE;
	FloatBuffer texEBuffer;
		
	// edges normal map
	float [] normalsE;
	FloatBuffer normalsEBuffer;

	// edge strings
	private String [] edges = {"LR","DLR"};
		
	// EDGES-TYPE
	// edge height
	final float hheight = -0.25f;
	
	// edges-top
	float [] verticesET;
	FloatBuffer verticesBufferET;
	
	// textures map
	private float[] texET;
	FloatBuffer texBufferET;
	
	// normals map
	private float[] normalsET;
	FloatBuffer normalsBufferET;
	
	BlockEvent event;
	
	public Trap2() {
		trapTransition = new TrapTransition();
		pauseTransition = new PauseTransition();
		
		// init edges-top
		verticesET = new float [] { 
			0,0,0,			0,0,hheight,	1,0,0, 
		    1,0,0,      	0,0,hheight,    1,0,hheight,		
		};
		
		// verticesET is one unit-long wall along the x axis from z=0 down to hheight, with normal
		// (0,-1,0); drawEdgesFall and drawEdgesAdditional position it by translating and rotating
		// the matrix.
		verticesBufferET = Util.getFloatBuffer(verticesET);
		
		texET = new float[] { 
			0, 1, 		0, 0,		1, 1,	
		    1, 1,		0, 0,		1, 0,
		}; 
		
		texBufferET = Util.getFloatBuffer(texET);
		
		normalsET =  new float []  {
						 0,-1,0,					 0,-1,0,					 0,-1,0,
						 0,-1,0,					 0,-1,0,					 0,-1,0
		};
		
		normalsBufferET = Util.getFloatBuffer(normalsET);
		
		// One FALL event, reused by every onBlock(PointF[]) call.
		event = new BlockEvent(BlockEvent.Type.FALL);
		init();
	}
	
	@Override
	public State getState() {
		return state;
	}
	
	@Override
	public void setState(State state) {
		this.state = state;
	}
	
	@Override
	public void setPositions(PointF[] positions) {
		this.positions = positions;
	}

	@Override
	public PointF[] getPositions() {
		return positions;
	}
	
	/**
	 * initiation
	 */
	private void init() {
		// define textured geometry
		texBuffer = ByteBuffer.allocateDirect(tex.length * 4);
		texBuffer.order(ByteOrder.nativeOrder());
		for (float f : tex)
			texBuffer.putFloat(f);
		texBuffer.position(0);

		verticesBuffer = ByteBuffer.allocateDirect(vertices.length * 4);
		verticesBuffer.order(ByteOrder.nativeOrder());
		for (float f : vertices)
			verticesBuffer.putFloat(f);
		verticesBuffer.position(0);
		
		verticesIndices = ByteBuffer.allocateDirect(indices.length * 2);
		verticesIndices.order(ByteOrder.nativeOrder());
		for (short s : indices)
			verticesIndices.putShort(s);
		verticesIndices.position(0);
	}
	
	PointF [] blockPositions;
	
	@Override
	public void onBlock(Block block) {
		if (isOnMap) {
			nComms = 0;
			
			blockPositions = block.getPositions();
			// find intersections with trap
			if (blockPositions.length > 1 && blockPositions[0].x == blockPositions[1].x && blockPositions[0].y == blockPositions[1].y) {
				// Only an upright block, both entries on one cell, is tested; fillCommons writes
				// the block cells found in map into comms and returns how many.
				nComms = CoordUtil.fillCommons(block.getPositions(), map, comms);
				
				if (nComms == 1) {
					System.arraycopy(comms, 0, c1, 0, nComms);
					block.onFall(c1);
				}
				else if (nComms == 2) {
					System.arraycopy(comms, 0, c2, 0, nComms);
					block.onFall(c2);
				}
			}
		}
	}
	
	@Override
	public BlockEvent onBlock(PointF[] blPositions) {
		// The event is shared, so leftovers from the previous call are cleared first.
		event.getPositions().clear();
		
		CoordUtil.fillCommons(blPositions, map, event.getPositions());
		// A fall needs two matches on the same cell, e.g. an upright block at (2,5) on a trap at
		// (2,5); a lying block across two trap cells gives two different points and no fall.
		if (event.getPositions().size() == 2 && event.getPositions().get(0).equals(event.getPositions().get(1).x, event.getPositions().get(1).y)) {
			trapTransition.init(event.getPositions().get(0));
			setState(State.TRANSIENT);
			return event;
		}
		
		return null;
	}
	
	@Override
	public void draw(GL10 gl) {
		gl.glEnable(GL10.GL_LIGHTING);
		// MODULATE with the 0.5-alpha colour and SRC_ALPHA blending draws the tiles half
		// transparent.
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CW);
		
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		
		if (isOnMap) {		
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(1.0f, 1.0f, 1.0f, .5f);
			
			gl.glMatrixMode(GL10.GL_MODELVIEW);
		
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.TRAP]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		
			gl.glNormal3f(0, 0, 1);
			
			// DRAW STRATEGY
			switch (state) {
			case IDLE:		
				for (int i = 0; i < positions.length; i++) {
					gl.glLoadIdentity();
					gl.glTranslatef(positions[i].x, positions[i].y, 0);
					gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, verticesIndices);
				}
				break;
					
			case TRANSIENT:
				// The transition advances only here, once per draw call; drawEdges later reads the
				// position and progress left here.
				trapTransition.refresh();
				
				PointF ePos = trapTransition.position;
				
				for (int i = 0; i < positions.length; i++) {
					gl.glLoadIdentity();
					gl.glTranslatef(positions[i].x, positions[i].y, 0);
	
					if (positions[i].equals(ePos.x, ePos.y)) {
						// Sinks only the matched tile, down to z=-5 as progress goes from 0 to 1.
						gl.glTranslatef(0, 0, -5 * trapTransition.progress);
					}
					
					gl.glDrawElements(GL10.GL_TRIANGLE_STRIP, 4, GL10.GL_UNSIGNED_SHORT, verticesIndices);
				}
				
				// The pause runs only after the fall completes. The state stays TRANSIENT until
				// pause progress is exactly 1, then pause progress is zeroed for the next fall.
				if (trapTransition.progress == 1) 
					pauseTransition.refresh();
				
				Log.v("BLOX", "pauseTransition.progress = "+pauseTransition.progress);
				
				if (pauseTransition.progress == 1) {
					pauseTransition.progress = 0;
					setState(State.IDLE);
				}
					
				break;
			}
				
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}
	
	// texture: 2
	public void drawEdges(GL10 gl) {
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_MODULATE);

		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_CULL_FACE);
		gl.glFrontFace(GL10.GL_CW);

		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);

		if (isOnMap) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glColor4f(1.0f, 1.0f, 1.0f, .5f);

			gl.glMatrixMode(GL10.GL_MODELVIEW);

			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.EDGE_LOW]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);

			gl.glNormal3f(0, 0, 1);

			// DRAW STRATEGY
			switch (state) {
			case IDLE:
				drawEdges(gl, null);
				break;

			case TRANSIENT:
				// Draws the static walls without the falling cell, then that cell's four walls
				// sinking with it, then fixed walls facing into the hole where trap neighbours
				// border it.
				PointF ePos = trapTransition.position;
				drawEdges(gl, ePos);
				drawEdgesFall(gl, ePos, trapTransition);
				drawEdgesAdditional(gl, ePos);
				break;
			}

			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	public void drawEdges(GL10 gl, PointF position) {
		// Runs only when every position has an edge string; indicesE[i] is the vertex count at the
		// end of cell i's walls.
		if (edges != null && edges.length == positions.length) {			
			gl.glEnable(GL10.GL_CULL_FACE);
			gl.glFrontFace(GL10.GL_CCW);
			
			if (position != null) {
				for (int i = 0; i < positions.length; i++)
					if (positions[i].equals(position.x, position.y)) {		
						gl.glMatrixMode(GL10.GL_MODELVIEW);
						gl.glLoadIdentity();
						
						gl.glEnable(GL10.GL_TEXTURE_2D);
						gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
						
						// bind texture
						gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.EDGE_LOW]);
						
						// offset vertex-map to the current array
						int startIndex = indicesE[i];
						
						// refresh vertex array
						gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertsEBuffer);
						
						// refresh texture array
						gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texEBuffer);
						
						// refresh normal array
						gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsEBuffer);
						
						// draw all edges except those of the falling position
						if (i > 0)
							gl.glDrawArrays(GL10.GL_TRIANGLES, 0, indicesE[i - 1]);

						// Together with the draw above, this skips the falling cell's range. With
						// 2, 1 and 2 edges, indicesE is {12,18,30}; for i=1 vertices 0–11 and
						// 18–29 are drawn, and 12–17 are left out.
						gl.glDrawArrays(GL10.GL_TRIANGLES, indicesE[i], indicesE[positions.length - 1] - indicesE[i]);						
						break;
					}
				}
			else {
				// reset matrix
				gl.glMatrixMode(GL10.GL_MODELVIEW);
				gl.glLoadIdentity();
				
				// enable texturing
				gl.glEnable(GL10.GL_TEXTURE_2D);
				gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
				
				// refresh vertex array
				gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertsEBuffer);
				
				// bind texture
				gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.EDGE_LOW]);
				
				// refresh texture array
				gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texEBuffer);
				
				// refresh normal array
				gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsEBuffer);
				
				// draw texture
				gl.glDrawArrays(GL10.GL_TRIANGLES, 0, vertsE.length / 3);
			}
		}
	}
	
	private void drawEdgesFall(GL10 gl, PointF position, Transition2 transition) {
		// reset matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		// enable textures
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		
		// bind texture
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.EDGE_LOW]);
		
		// refresh vertex array
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBufferET);
		
		// refresh texture array
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBufferET);
		
		// refresh normal array
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsBufferET);
		
		// Uses the same -5*progress depth as the tile in draw, so the walls stay attached to it.
		gl.glTranslatef(position.x, position.y, -5 * transition.progress);
		
		// DRAW 
		for (int i = 0; i < 4; i++) {
			// Each pass draws one wall, moves to its far end and turns 90°, tracing the bottom,
			// right, top and left sides. The outward normal turns with the wall.
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, 2 * 3);
			gl.glTranslatef(1, 0, 0);
			gl.glRotatef(90, 0, 0, 1);
		}			
	}
	
	private void drawEdgesAdditional(GL10 gl, PointF position) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.EDGE_LOW]);
		
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBufferET);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBufferET);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normalsBufferET);
		
		gl.glTranslatef(position.x, position.y, 0);
		// After this turn the first wall runs from (X,Y) to (X,Y+1) along the left side, and its
		// normal points +x into the hole.
		gl.glRotatef(90, 0, 0, 1);
		
		// Neighbour keys are x*1000+y. For cell (3,7) the lookups are 2007 (left), 3008 (top),
		// 4007 (right) and 3006 (bottom), and each wall is drawn only if that key is in map.
		int pRef = (((int) position.x - 1) * 1000 + (int) position.y);
		PointF pNeighbour = map.get(pRef);
		
		// 1
		if (pNeighbour != null)
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, verticesET.length / 3);
		
		// 2
		pRef = (int) position.x * 1000 + (int) position.y + 1;		
		pNeighbour = map.get(pRef);
		// Moving to the wall's end and turning back -90° lines up the next wall along the top
		// side; the same step repeats for the right and bottom sides.
		gl.glTranslatef(1, 0, 0);
		gl.glRotatef(-90, 0, 0, 1);
		if (pNeighbour != null)
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, verticesET.length / 3);
		
		// 3 
		pRef = (((int) position.x + 1) * 1000 + (int) position.y);
		pNeighbour = map.get(pRef);
		gl.glTranslatef(1, 0, 0);
		gl.glRotatef(-90, 0, 0, 1);
		if (pNeighbour != null)
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, verticesET.length / 3);
		
		// 4
		pRef = (int) position.x * 1000 + (int) position.y - 1;		
		pNeighbour = map.get(pRef);
		gl.glTranslatef(1, 0, 0);
		gl.glRotatef(-90, 0, 0, 1);
		if (pNeighbour != null)
			gl.glDrawArrays(GL10.GL_TRIANGLES, 0, verticesET.length / 3);
	}
	
	@Override
	public void init(XmlLevelDoc docXml) {
		positions = docXml.getPositions("trap", "position");
		edges = docXml.getTrapEdge("trap","position");
		
		// Drops the previous level's cells before fillMap adds this level's cells.
		map.clear();
		
		if (positions.length > 0) {
			isOnMap = true;
			
			// map grid
			CoordUtil.fillMap(positions, map);
			
			// calculate edge positions
			if (edges != null) {
				indicesE = new int [positions.length]; 
				// indicesE exists only when the level supplies edge strings; drawEdges checks
				// edges before reading it.
				createEdges(positions, edges, indicesE);
			}
		}
		else
			isOnMap = false;
		
	}
	
	private void createEdges(PointF [] positions, String [] edges, int [] indices) {
		// Scratch arrays for vertices (3 floats each), texture coordinates (2) and normals (3). At
		// 18 vertex floats per wall they fit 277 walls; writing more throws
		// ArrayIndexOutOfBoundsException.
		float [][] arrays = new float [][] {
				new float [5000],
				new float [5000],
				new float [5000]
		};
		
		int counter = 0;
		
		// walk thru the trap positions and infer the texture-vertices for the edges		
		for (int i = 0; i < edges.length; i++) {			
			// 0 --> vertices
			// 1 --> texture
			// 2 --> normal
			// counter --> current vertex-array offset; fill position by surrounding edges and write
			
			counter = addPositionItems(arrays, counter, positions[i], edges[i]);
			// counter counts vertices, not floats; indices[i] is the running total after cell i,
			// so edges {"LR","DLR"} give 12 and then 30.
			indices[i] = counter;
		}
		
		// Trims each array to the used length so that vertsE.length/3 equals the vertex count
		// drawn.
		vertsE = new float [counter*3];
		System.arraycopy(arrays[0], 0, vertsE, 0, counter*3);
				
		texE = new float [counter*2];
		System.arraycopy(arrays[1], 0, texE, 0, counter*2);
		
		normalsE = new float [counter*3];
		System.arraycopy(arrays[2], 0, normalsE, 0, counter*3);

		vertsEBuffer = Util.getFloatBuffer(vertsE);
		texEBuffer = Util.getFloatBuffer(texE);
		normalsEBuffer = Util.getFloatBuffer(normalsE);		
	}
	
	private int addPositionItems(float [][] arrays, int counter, PointF position, String edge) {
		float X = position.x, Y = position.y;
		float [] item = null;
		
		if (edge != null) {
			for (int j = 0; j < edge.length(); j++ ) {
				// Corners run counter-clockwise around the cell: L goes down the left side, D
				// right along the bottom, R up the right side, U left along the top.
				switch (edge.charAt(j)) {
				case 'L':
					item = new float [] {X,Y+1,X,Y};
					break;
				case 'R':
					item = new float [] {X+1,Y,X+1,Y+1};
					break;
				case 'D':
					item = new float [] {X,Y,X+1,Y};
					break;
				case 'U':
					item = new float [] {X+1,Y+1,X,Y+1};
					break;
				}
				
				addVertexItem(arrays[0], counter * 3, item);
				addTexItem(arrays[1], counter * 2, item);
				addNormalItem(arrays[2], counter * 3, item);
				
				// Six vertices per wall, making two triangles.
				counter += 6;
			}
		}
		
		return counter;
	}
	
	public void addVertexItem(float [] array, int i, float [] item) {
		// The triangles (start top, start bottom, end top) and (end top, start bottom, end bottom)
		// hang a wall from z=0 down to hheight.
		array[i+0] = item[0]; array[i+1] = item[1]; array[i+2] = 0;
		array[i+3] = item[0]; array[i+4] = item[1]; array[i+5] = hheight;
		array[i+6] = item[2]; array[i+7] = item[3]; array[i+8] = 0; 
		
		array[i+9] = item[2]; array[i+10] = item[3]; array[i+11] = 0;
		array[i+12] = item[0]; array[i+13] = item[1]; array[i+14] = hheight;
		array[i+15] = item[2]; array[i+16] = item[3]; array[i+17] = hheight;
	}
	
	public void addTexItem(float [] array, int i, float [] item) {
		// u runs from 0 to the segment length, which is 1 for the unit sides built here, and v is
		// 1 at the floor and 0 at the wall's lower edge.
		float length = (float) Math.sqrt(Math.pow(item[2]-item[0], 2)  + Math.pow(item[3]-item[1], 2));
		
		array[i+0] = 0; array[i+1] = 1;
		array[i+2] = 0; array[i+3] = 0; 
		array[i+4] = length; array[i+5] = 1;
		
		array[i+6] = length; array[i+7] = 1; 
		array[i+8] = 0;  array[i+9] = 0;
		array[i+10] = length; array[i+11] = 0;
	}
	
	public void addNormalItem(float [] array, int i, float [] item) {
		// Both vectors lie in the wall's plane, so their cross product is perpendicular to it; for
		// a D wall they are (-1,0,0) and (-1,0,-1). All six vertices share this normal.
		float [] nCurrent = CoordUtil.crossProduct(new float [] {item[0]-item[2], item[1]-item[3], 0}, new float [] {item[0]-item[2], item[1]-item[3], -1});
				
		for (int j = 0; j < 6; j++)
			for (int k = 0; k < 3; k++)
				array[i + (j * 3) + k] = nCurrent[k]; 				
	}	
}
