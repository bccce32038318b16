/*
 * Marks teleport cells on the level, draws a textured unit tile on each, and splits a block that
 * stands upright on one of them. init loads ports from the level data, and draw and both onBlock
 * overloads read it, so init must run first. Each ports row holds the trigger cell at index 0 and
 * the two destination cells at 1 and 2. onBlock(Block) pushes the split straight into the block,
 * while onBlock(PointF[]) plays the teleport sound and returns a reused SPLIT event with the same
 * destinations.
 */
package com.lorderen.amtalee.sprite;

import android.graphics.PointF;

import com.lorderen.amtalee.block.Block;
import com.lorderen.amtalee.block.BlockEvent;
import com.lorderen.amtalee.block.BlockListener;
import com.lorderen.amtalee.block.Entity;
import com.lorderen.amtalee.block.SoundManager;
import com.lorderen.amtalee.util.GLUtil;
import com.lorderen.amtalee.util.TexUtil;
import com.lorderen.amtalee.util.Util;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/*
 * Wrapper class for teleport block entity
 *
 */
public class Teleport implements BlockListener, Entity {

	private PointF[][] ports; // teleports
	
	private boolean isOnMap = false; // is block-split on current map
	
	/**
	 * Unit square at z=0 in the order (0,0),(0,1),(1,0),(1,1), so a 4-vertex GL_TRIANGLE_STRIP
	 * covers it with two triangles.
	 */
	private float[] vertices = {
			0.0f, 0.0f, 0.0f,
			0.0f, 1.0f, 0.0f,
			1.0f, 0.0f, 0.0f,
			1.0f, 1.0f, 0.0f};
	
	private float[] tex = {
			0.0f, 0.0f, 
			0.0f, 1.0f, 
			1.0f, 0.0f, 
			1.0f, 1.0f};
	
	private FloatBuffer verticesBuffer = Util.getFloatBuffer(vertices);
	private FloatBuffer texBuffer = Util.getFloatBuffer(tex);
	
	private ShortBuffer[] verticesIndices = {ShortBuffer.wrap(new short[] {
			0, 1, 2, 3
	})};
	
	// entity state
	private State state;
	
	// entity coordinates
	private PointF[] positions;
	
	public Teleport() {
		state = State.IDLE;
		nComms = 0;
		event = new BlockEvent(BlockEvent.Type.SPLIT);
	}
	
	// communicate positions
	PointF [] comms = new PointF [2];
	int nComms ;
	
	BlockEvent event;
	
	// teleport blocks
	public void setPorts(PointF[][] ports) {
		this.ports = ports;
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
	
	private void init() {
		
	}
	
	@Override
	public void draw(GL10 gl) {
		if (isOnMap) {		
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			
			gl.glEnable(GL10.GL_LIGHTING);
			
			// texture
			gl.glEnable(GL10.GL_TEXTURE_2D);
		
			gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		
			gl.glVertexPointer(3, GL10.GL_FLOAT, 0, verticesBuffer);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[TexUtil.BUTTON_TELEPORT]);
			gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texBuffer);
		
			gl.glNormal3f(0, 0, 1);
			
			for (int i = 0; i < ports.length; i++) {							
				// Resetting the matrix each pass places every tile at its own trigger cell instead
				// of stacking translations.
				gl.glLoadIdentity();
				gl.glTranslatef(ports[i][0].x, ports[i][0].y, 0);
				gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
			}
				
			gl.glDisable(GL10.GL_TEXTURE_2D);
		}
	}

	@Override
	public void onBlock(Block block) {		
		PointF[] positions = block.getPositions();
		
		nComms = 0;
		
		// An upright block lists one cell twice: {(4,2),(4,2)} can trigger a port at (4,2), while
		// a lying block {(4,2),(5,2)} never does.
		if (positions.length == 2 && positions[0].equals(positions[1].x, positions[1].y)) {
			
			for (int j = 0; j < ports.length; j++)				
				if (positions[0].equals(ports[j][0].x, ports[j][0].y)) {
					comms[nComms++] = new PointF(ports[j][1].x, ports[j][1].y);
					comms[nComms++] = new PointF(ports[j][2].x, ports[j][2].y);
					
					// Stopping at the first match keeps the writes within comms' two slots when
					// rows share a trigger cell.
					break;
				}
				
		}
		
		if (nComms > 0) {
			block.onSplit(comms);
		}
	}
	
	@Override
	public BlockEvent onBlock(PointF[] blPositions) {
		// event is one shared instance, so its list is emptied first; a caller holding the
		// returned event sees it change on the next call.
		event.getPositions().clear();
		
		if (blPositions.length == 2 && blPositions[0].equals(blPositions[1].x, blPositions[1].y)) {
			
			for (int j = 0; j < ports.length; j++)				
				if (blPositions[0].equals(ports[j][0].x, ports[j][0].y)) {
					SoundManager.play(SoundManager.SOUND_TELEPORT);
					
					event.getPositions().add(new PointF(ports[j][1].x, ports[j][1].y));
					event.getPositions().add(new PointF(ports[j][2].x, ports[j][2].y));
				}
				
		}
		
		// null means the block is not standing on any teleport.
		return event.getPositions().size() > 0 ? event : null;
	}

	@Override
	public void init(XmlLevelDoc docXml) {
		ports = docXml.getTPositions("split", "position");
		if (ports.length > 0)
			isOnMap = true;
	}
}
