package com.lorderen.amtalee.block;

import android.graphics.PointF;

import com.lorderen.amtalee.sprite.State;
import com.lorderen.amtalee.sprite.Transition2;
import com.lorderen.amtalee.util.GLUtil;
import com.lorderen.amtalee.util.TexUtil;
import com.lorderen.amtalee.util.Util;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/**
 * The rolling block. With two cells it is the joined 1x1x2 block (both cells equal when it
 * stands upright); with one cell it is a single cube, one half of a split block.
 */
public class Prism implements Block {

	/**
	 * A unit cube as six faces of four vertices each, in triangle-strip order. Face f lies on axis
	 * f / 2, at 0 for even f and at 1 for odd f.
	 */
	private static final FloatBuffer vertices, normals, tex;
	static {
		float[] v = new float[72], n = new float[72], t = new float[48];
		for (int f = 0; f < 6; f++) {
			int axis = f / 2, u = (axis + 1) % 3, w = (axis + 2) % 3;
			for (int k = 0; k < 4; k++) {
				int i = (f * 4 + k) * 3;
				v[i + axis] = f % 2;
				v[i + u] = k / 2;
				v[i + w] = k % 2;
				n[i + axis] = f % 2 == 0 ? -1 : 1;
				t[(f * 4 + k) * 2] = k / 2;
				t[(f * 4 + k) * 2 + 1] = k % 2;
			}
		}
		vertices = Util.getFloatBuffer(v);
		normals = Util.getFloatBuffer(n);
		tex = Util.getFloatBuffer(t);
	}

	private PointF[] positions;
	// the cells the running roll ends on
	private PointF[] target;
	private Direction direction;
	private State state = State.IDLE;

	private Transition2 roll = new Transition2(0.1f);
	// the fall or the sink into the goal
	private Transition2 drop = new Transition2(0.05f);
	// FALL or GOAL, handed to the supervisor once the drop ends
	private BlockEvent event;

	private float[] colour;
	// textures of the square ends and of the long sides, as TexUtil indices
	private int[] ends = { TexUtil.PRISM_STC, TexUtil.PRISM_STC };
	private int[] sides = { TexUtil.PRISM_RFC, TexUtil.PRISM_RTC };

	private ArrayList<BlockListener> listeners = new ArrayList<BlockListener>();
	private BlockSupervisor supervisor;

	public Prism() {
		this(new float[] { 1.0f, 1.0f, 1.0f });
	}

	public Prism(float[] colour) {
		this.colour = colour;
	}

	public void setTextures(int[] ends, int[] sides) {
		this.ends = ends;
		this.sides = sides;
	}

	public void addListener(BlockListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	@Override
	public void setSupervisor(BlockSupervisor supervisor) {
		this.supervisor = supervisor;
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
	public PointF[] getPositions() {
		return positions;
	}

	/**
	 * Copies the cells and ends any running roll or drop.
	 */
	@Override
	public void setPositions(PointF[] p) {
		positions = new PointF[p.length];
		for (int i = 0; i < p.length; i++)
			positions[i] = new PointF(p[i].x, p[i].y);
		state = State.IDLE;
		event = null;
	}

	@Override
	public void init(XmlLevelDoc docXml) {
		setPositions(XmlLevelDoc.getPositions("prism", "position"));
	}

	@Override
	public void onRoll(Direction d) {
		if (state != State.IDLE)
			return;
		direction = d;
		target = roll(positions, d);
		roll.progress = 0;
		state = State.TRANSIENT;
	}

	/**
	 * The cells after one roll. Upright, the block lies down on the next two cells; lying along
	 * the move, it stands up on the cell past its leading one; lying across, it rolls one cell
	 * sideways. A cube moves one cell.
	 */
	static PointF[] roll(PointF[] p, Direction d) {
		int dx = d == Direction.RIGHT ? 1 : d == Direction.LEFT ? -1 : 0;
		int dy = d == Direction.UP ? 1 : d == Direction.DOWN ? -1 : 0;
		PointF a = p[0];
		if (p.length == 1)
			return new PointF[] { new PointF(a.x + dx, a.y + dy) };
		PointF b = p[1];
		if (a.equals(b.x, b.y))
			return new PointF[] { new PointF(a.x + dx, a.y + dy), new PointF(a.x + 2 * dx, a.y + 2 * dy) };
		if (dx != 0 ? a.x != b.x : a.y != b.y) {
			PointF lead = a.x * dx + a.y * dy > b.x * dx + b.y * dy ? a : b;
			return new PointF[] { new PointF(lead.x + dx, lead.y + dy), new PointF(lead.x + dx, lead.y + dy) };
		}
		return new PointF[] { new PointF(a.x + dx, a.y + dy), new PointF(b.x + dx, b.y + dy) };
	}

	/**
	 * Advances the roll or the drop by one frame. A finished roll plays its sound and asks the
	 * listeners about the new cells; the first non-null event wins, and a FALL or GOAL starts the
	 * drop. A finished drop hands its event to the supervisor.
	 */
	@Override
	public void updateState() {
		if (state != State.TRANSIENT)
			return;
		Transition2 running = event == null ? roll : drop;
		running.refresh();
		if (running.progress < 1)
			return;
		state = State.IDLE;
		if (event == null) {
			positions = target;
			SoundManager.play(SoundManager.SOUND_GROUND_MOVE);
			BlockEvent found = publishBlock(positions);
			if (found == null)
				return;
			PointF[] cells = found.getPositions().toArray(new PointF[0]);
			if (found.getType() == BlockEvent.Type.FALL)
				onFall(cells);
			else if (found.getType() == BlockEvent.Type.GOAL)
				onGoal(cells);
		} else {
			BlockEvent done = event;
			event = null;
			supervisor.onBlockSupervising(done);
		}
	}

	private BlockEvent publishBlock(PointF[] p) {
		BlockEvent found = null;
		for (int i = 0; i < listeners.size() && found == null; i++)
			found = listeners.get(i).onBlock(p);
		return found;
	}

	@Override
	public void onFall(PointF[] p) {
		drop(BlockEvent.Type.FALL, p, SoundManager.SOUND_FALL);
	}

	@Override
	public void onGoal(PointF[] p) {
		drop(BlockEvent.Type.GOAL, p, SoundManager.SOUND_GOAL);
	}

	private void drop(BlockEvent.Type type, PointF[] p, int sound) {
		event = new BlockEvent(type);
		Collections.addAll(event.getPositions(), p);
		drop.progress = 0;
		state = State.TRANSIENT;
		SoundManager.play(sound);
	}

	/**
	 * A teleport puts the block on the given cells.
	 */
	@Override
	public void onSplit(PointF[] p) {
		setPositions(p);
	}

	@Override
	public void onAction() {
		// A single block has no action; SplitPrism uses it to switch cubes.
	}

	/**
	 * Box of the resting cells: origin x, y and size x, y, z in cells.
	 */
	private float[] box() {
		PointF a = positions[0], b = positions[positions.length - 1];
		boolean upright = positions.length == 2 && a.equals(b.x, b.y);
		return new float[] { Math.min(a.x, b.x), Math.min(a.y, b.y), Math.abs(a.x - b.x) + 1, Math.abs(a.y - b.y) + 1, upright ? 2 : 1 };
	}

	/**
	 * Multiplies the modelview by the block's placement: its drop, its turn about the bottom
	 * edge it rolls over, and the box scaled from the unit cube.
	 */
	private void transform(GL10 gl, float[] b) {
		if (event != null)
			gl.glTranslatef(0, 0, -5 * drop.progress);
		else if (state == State.TRANSIENT) {
			float angle = 90 * roll.progress;
			float px = direction == Direction.RIGHT ? b[0] + b[2] : b[0];
			float py = direction == Direction.UP ? b[1] + b[3] : b[1];
			gl.glTranslatef(px, py, 0);
			if (direction == Direction.RIGHT || direction == Direction.LEFT)
				gl.glRotatef(direction == Direction.RIGHT ? angle : -angle, 0, 1, 0);
			else
				gl.glRotatef(direction == Direction.UP ? -angle : angle, 1, 0, 0);
			gl.glTranslatef(-px, -py, 0);
		}
		gl.glTranslatef(b[0], b[1], 0);
		gl.glScalef(b[2], b[3], b[4]);
	}

	@Override
	public void draw(GL10 gl) {
		float[] b = box();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		transform(gl, b);

		gl.glDisable(GL10.GL_CULL_FACE);
		gl.glEnable(GL10.GL_NORMALIZE);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glColor4f(colour[0], colour[1], colour[2], 1);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glNormalPointer(GL10.GL_FLOAT, 0, normals);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, tex);

		// The square ends face along the long axis (z for a cube); the other faces are sides.
		int longAxis = b[2] > 1 ? 0 : b[3] > 1 ? 1 : 2;
		for (int f = 0; f < 6; f++) {
			int texture = f / 2 == longAxis ? ends[f % 2] : sides[f / 2 % 2];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, GLUtil.textures[texture]);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, f * 4, 4);
		}
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * The bottom face flattened onto the floor, in the colour and blending that World sets up. A
	 * falling or sinking block casts none.
	 */
	@Override
	public void drawShadow(GL10 gl) {
		if (event != null)
			return;
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(0, 0, 0.01f);
		gl.glScalef(1, 1, 0);
		transform(gl, box());
		gl.glColor4f(0, 0, 0, 0.5f);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, vertices);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 16, 4);
	}
}
