/*
 * Holds the sprites of one level, loads levels into them, draws them each frame and reacts to
 * moves and block events. readData loads a level and passes the level document to each sprite. It
 * then calls init, which registers the abyss, goal, bridge, trap and teleport as listeners of the
 * prism and makes this object its supervisor, so FALL, GOAL and SPLIT events come back through
 * onBlockSupervising. The renderer calls draw only while isWorldReady is true, and onFall and
 * onGoal clear that flag while they reset or load a level. Move counts are saved to and restored
 * from persistent preferences.
 */
package com.lorderen.amtalee.block;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.opengl.GLSurfaceView;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;

import com.lorderen.amtalee.main.PersistentData;
import com.lorderen.amtalee.main.Vortex;
import com.lorderen.amtalee.sprite.Abyss;
import com.lorderen.amtalee.sprite.Arrows2;
import com.lorderen.amtalee.sprite.Bridge2;
import com.lorderen.amtalee.sprite.Edge;
import com.lorderen.amtalee.sprite.Goal;
import com.lorderen.amtalee.sprite.Ground3;
import com.lorderen.amtalee.sprite.State;
import com.lorderen.amtalee.sprite.StatsManager;
import com.lorderen.amtalee.sprite.Teleport;
import com.lorderen.amtalee.sprite.Trap2;
import com.lorderen.amtalee.util.Config;
import com.lorderen.amtalee.util.Util;

import javax.microedition.khronos.opengles.GL10;

import xml.XmlLevelDoc;

/**
 * This class represents a whole scene from the game. Most of drawing is done
 * from here now.
 * 
 */
public class World implements MoveListener, BlockSupervisor {

	/**
	 * Handed to every sprite's init in readData and to the bridge and prism again in reinit.
	 */
	XmlLevelDoc levelDoc;
	Context context;
	public Activity activity;
	public View mrview;
	public boolean isUpdated=false;
	/** View we use to draw the scene. */
	public GLSurfaceView view = null;

	Abyss abyss;
	Goal goal;
	Bridge2 bridge;
	Trap2 trap;
	Teleport teleport;
	Ground3 ground;
	/**
	 * The player's block: its state gates input in onMove, and init sets its listeners and
	 * supervisor.
	 */
	SmartPrism smart;
	Edge edge;
	public StatsManager stats;
	public CameraManager camera;

	public float eyeAngle = -96;
	public float eyeScale = 1.05f;

	int width;
	int height;

	/**
	 * moves is the total of finished levels and levelMoves counts the current attempt; the counter
	 * shows their sum, so 30 finished plus 4 now shows 34.
	 */
	private int moves;
	private int levelMoves;
	/**
	 * Default returned for absent saved coordinates, so restoreState can tell a missing value from
	 * a real position.
	 */
	private static final int BLOCK_POSITION_ERROR = 666;
	/**
	 * Static, so the preference read in init applies to every World; it gates only the fall and
	 * goal dialogs, not the winner dialog or the split hint.
	 */
	public static boolean showDialogs = true;
	/**
	 * Keeps the split hint to at most one showing for the life of this object.
	 */
	private boolean isHintShown;

	private int level;

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	long prevtime;
	long time;

	/**
	 * 
	 * @param gl
	 */
	public void draw1(GL10 gl) {

		time = java.lang.System.currentTimeMillis();
		prevtime = time;
		final boolean drawShadows = true;

		// Switch to 3D projection
		gl.glMatrixMode(GL10.GL_PROJECTION);

		// Clearing screen, depth and stencil buffer
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT
				| GL10.GL_STENCIL_BUFFER_BIT);

		camera.draw(gl);
		smart.updateState();

		// Every fragment of edge, ground, trap, teleport and goal drawn next writes 1 into the
		// stencil, marking surfaces that may receive a shadow.
		if (drawShadows) {
			gl.glEnable(GL10.GL_STENCIL_TEST);
			gl.glStencilFunc(GL10.GL_ALWAYS, 1, 0xFFFFFFFF);
			gl.glStencilOp(GL10.GL_REPLACE, GL10.GL_REPLACE, GL10.GL_REPLACE);
		}

		edge.draw(gl);
		ground.draw(gl);
		trap.draw(gl);

		teleport.draw(gl);
		goal.draw(gl);

		// The bridge is drawn invisibly, with colour and depth writes off, only to set the stencil
		// back to 0 where it covers, so no shadow falls on it in this path.
		if (drawShadows) {
			gl.glColorMask(false, false, false, false);
			gl.glDepthMask(false);
			gl.glStencilFunc(GL10.GL_ALWAYS, 1, 0xFFFFFFFF);
			gl.glStencilOp(GL10.GL_ZERO, GL10.GL_ZERO, GL10.GL_ZERO);
			bridge.draw(gl);
			gl.glColorMask(true, true, true, true);
			gl.glDepthMask(true);
			// From here fragments pass only where the stencil is still 1.
			gl.glStencilFunc(GL10.GL_EQUAL, 1, 0xFFFFFFFF);
			gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_KEEP);
		}

		// The shadow goes over the finished scene, with lighting off so it keeps the plain colour
		// set and depth test off so the ground cannot hide it.
		if (drawShadows) {
			gl.glColor4f(0, 0, 0, 0.5f);
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glEnable(GL10.GL_BLEND); // Transparency on!

			// A shadow fragment that passes raises the stencil from 1 to 2, so an overlapping
			// shadow fragment at the same pixel fails the EQUAL 1 test and does not darken it
			// twice.
			gl.glStencilOp(GL10.GL_KEEP, GL10.GL_KEEP, GL10.GL_INCR);

			smart.drawShadow(gl);

			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_LIGHTING);

		}
		gl.glDisable(GL10.GL_STENCIL_TEST);

		smart.draw(gl);
		stats.draw(gl);
	}

	public void draw(GL10 gl) {
		time = java.lang.System.currentTimeMillis();
		prevtime = time;
		final boolean drawShadows = true;
		// Switch to the model view matrix
		gl.glMatrixMode(GL10.GL_MODELVIEW);

		// Clearing screen, depth and stencil buffer
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT
				| GL10.GL_STENCIL_BUFFER_BIT);

		// The camera transform comes first so that every sprite below uses it, and updateState
		// runs before drawing so the prism appears in its current state.
		camera.draw(gl);
		smart.updateState();

		Lights.getInstance().off(gl, 0);
		Lights.getInstance().on(gl, 1).useAs(gl, 1, 1);
		edge.draw(gl);
		Lights.getInstance().off(gl, 1);
		Lights.getInstance().on(gl, 0);
		Lights.getInstance().useAs(gl, 4, 0);

		trap.drawEdges(gl);
		Lights.getInstance().useAs(gl, 3, 1);
		Lights.getInstance().on(gl, 1);
		trap.draw(gl);

		ground.draw(gl);
		bridge.draw(gl);
		// Teleports are drawn with the depth test always passing, so they show over ground and
		// bridge at the same height; LEQUAL is restored straight after.
		gl.glDepthFunc(GL10.GL_ALWAYS);
		teleport.draw(gl);
		gl.glDepthFunc(GL10.GL_LEQUAL);
		Lights.getInstance().off(gl, 3);

		goal.draw(gl);
		Lights.getInstance().off(gl, 4);

		if (drawShadows) {
			// Same shadow overlay as draw1 but without a stencil, so the shadow is not limited to
			// particular surfaces.
			gl.glDisable(GL10.GL_LIGHTING);
			gl.glDisable(GL10.GL_DEPTH_TEST);

			gl.glEnable(GL10.GL_BLEND); // Transparency on!

			smart.drawShadow(gl);

			gl.glEnable(GL10.GL_DEPTH_TEST);
			gl.glDisable(GL10.GL_BLEND);
			gl.glEnable(GL10.GL_LIGHTING);
		}
		Lights.getInstance().on(gl, 1);
		Lights.getInstance().off(gl, 1);
		Lights.getInstance().useAs(gl, 2, 0).on(gl, 0).off(gl, 1);
		smart.draw(gl);
		Lights.getInstance().off(gl, 2);

		stats.draw(gl);
		Arrows2.draw(gl);

	}

	/**
	 * Sprites are created once and reused for every level; readData only re-initialises them.
	 */
	public World() {
		this.abyss = new Abyss();
		this.goal = new Goal();
		this.bridge = new Bridge2();
		this.trap = new Trap2();
		this.teleport = new Teleport();
		this.ground = new Ground3();
		this.edge = new Edge();
		this.stats = new StatsManager();
		this.smart = new SmartPrism();
		this.camera = CameraManager.getInstance();
	}

	/**
	 * Needs context and activity set beforehand, since it reads preferences through one and writes
	 * lastlevel through the other.
	 */
	public void init() {

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		showDialogs = prefs.getBoolean("pref_dialogs", true);
		
		camera.process();

		// Add all the reactive objects as move listeners to the main Listener
		smart.removeListeners();
		// The list is cleared just before, so each init call (one per loaded level) rebuilds it
		// from scratch.
		smart.addListener(abyss);
		smart.addListener(goal);
		smart.addListener(bridge);
		smart.addListener(trap);
		smart.addListener(teleport);
		// Routes the prism's FALL, GOAL and SPLIT events to onBlockSupervising.
		smart.setSupervisor(this);
		PersistentData.getInstance(activity).setPreferenceInt("lastlevel", level);
		
	}


	public void onMove(Direction direction) {
		// Input while the block is not idle is dropped, so a move is counted only when a roll
		// actually starts.
		if (smart.getState() == State.IDLE) {
			// So we move the object to that direction
			smart.onRoll(direction);
			levelMoves++;
			stats.setMove(moves + levelMoves);
		}
	}

	public void onAction() {
		smart.onAction();
	}

	volatile boolean flag = false;

	/**
	 * level is assigned before the check. If the level cannot be initialised, false is returned
	 * before any sprite is touched. Otherwise the sprites are set up first, then init wires the
	 * listeners, then stats gets the number.
	 */
	public boolean readData(final int tmplevel) {
		level=tmplevel;
		if (!XmlLevelDoc.initLevel(context, tmplevel)) {
			return false;
		}

		ground.init(levelDoc);
		abyss.init(levelDoc);
		goal.init(levelDoc);
		teleport.init(levelDoc);
		bridge.init(levelDoc);
		trap.init(levelDoc);
		smart.init(levelDoc);
		edge.init(levelDoc);
		init();
		stats.setLevel(tmplevel);

		return true;
	}

	/**
	 * Loads the level on a background thread while a progress dialog is
	 * shown, and waits until loading has finished or failed. Returns whether the level loaded.
	 */
	public boolean readData2(int level) {
		final int tmplevel = level;
		final ProgressDialog myProgressDialog = new ProgressDialog(getContext());
		myProgressDialog.setMessage("Please wait...");
		myProgressDialog.setTitle("Loading level ");
		myProgressDialog.setCancelable(false);
		myProgressDialog.show();

		// A one-element array lets the anonymous thread hand back its result, since captured
		// locals must be final.
		final boolean[] loaded = { false };
		Thread background = new Thread(new Runnable() {
			public void run() {
				try {
					loaded[0] = readData(tmplevel);
				} catch (Throwable t) {
					// Any error, including runtime ones, is logged and leaves loaded[0] false.
					Log.e("BLOX", "Level " + tmplevel + " could not be loaded", t);
				} finally {
					myProgressDialog.dismiss();
					// Signals the waiting loop below; that loop clears it again.
					flag = true;
				}
			}
		});
		background.start();

		try {
			// Blocks the calling thread, polling every 100 ms, until the loading thread sets flag.
			while (flag == false) {
				Thread.sleep(100);
			}
		} catch (Exception e) {
		}

		// Cleared so the next call waits again.
		flag = false;
		return loaded[0];
	}

	// Resets the bridges and the prism of the current level
	private void reinit(int tmplevel) {
		// Only the camera, bridges and prism are reset; the other sprites keep what the last
		// readData gave them.
		camera.process();
		bridge.init(levelDoc);
		smart.init(levelDoc);
	}

	/**
	 * This method is called when a cube falls off the edge. Message should be
	 * displayed, game reset.
	 */
	public void onFall() {
		if (showDialogs) {
			Util.show(Vortex.DIALOG_BLOCK_ONFALL, activity);
		}
		// Drawing pauses during the reset. Dropping levelMoves returns the counter to the total of
		// finished levels.
		isWorldReady = false;
		levelMoves = 0;
		stats.setMove(moves);
		reinit(level);
		isWorldReady = true;
	}

	/**
	 * This method is called when a cube has reached the goal.
	 */
	public void onGoal() {
		// On the final level the level is only reset and the winner dialog shown; the attempt's
		// moves are not added to the total.
		if (level == Config.getLevelsQty()) {
			// Finished
			reinit(Config.getLevelsQty());
			Util.show(Vortex.DIALOG_WINNER, activity);
		} else {
			if (showDialogs) {
				Util.show(Vortex.DIALOG_BLOCK_ONGOAL, activity);
			}
			isWorldReady = false;
			// The attempt's moves join the total before the next level loads (30 + 4 = 34), and
			// levelMoves starts again at 0.
			moves += levelMoves;
			stats.setMove(moves);
			levelMoves = 0;
			if (this.readData(level + 1)) {
				// readData has already advanced level by one, so level - 1 is the level just
				// finished: finishing 4 loads 5 and stores 4 as maxlevel if the stored value is
				// lower.
				if (PersistentData.getInstance(activity).getPreferenceInt("maxlevel", 0) < level - 1){
					PersistentData.getInstance(activity).setPreferenceInt("maxlevel", level - 1);
				}
			}
			isWorldReady = true;
		}
	}

	@Override
	public void onBlockSupervising(BlockEvent event) {
		switch (event.getType()) {
		case FALL:
			onFall();
			break;
		case GOAL:
			onGoal();
			break;
		case SPLIT:
			// The hint appears once, and only when Config.getLevelNo(level - 1) is 8.
			if (isHintShown || Config.getLevelNo(level-1) != 8) {
				break;
			} else {
				isHintShown = true;
				Util.show(Vortex.DIALOG_HINT_ONSPLIT, activity);
				break;
			}

		default:
			break;
		}

	}

	/**
	 * Called by the renderer with its GL object after it has stored width and height here.
	 */
	public void initStatsManager(GL10 gl) {
		stats.setContext(context);
		stats.init(gl);
		stats.setHeight(height);
		stats.setWidth(width);
	}

	public void saveState() {
		PersistentData persistentData = PersistentData.getInstance(activity);
		persistentData.setPreferenceInt("savedlevel", level);
		persistentData.setPreferenceInt("level", level);
		// One pair of keys per prism part, numbered from 0, such as position0x and position0y.
		PointF[] positions = smart.getPositions();
		for (int i = 0; i < positions.length; i++) {
			persistentData.setPreferenceFloat("position" + i + "x",positions[i].x);
			persistentData.setPreferenceFloat("position" + i + "y", positions[i].y);
		}

		persistentData.setPreferenceInt("moves", moves);
		persistentData.setPreferenceInt("levelMoves", levelMoves);
		// Stored as bridge0, bridge1 and so on, in the order getStates returns them.
		boolean [] states = bridge.getStates();
		for (int i = 0; i < states.length; i++){
			persistentData.setPreferenceBoolean("bridge" + i, states[i]);
		}

	}

	public void restoreState() {
		PersistentData persistentData = PersistentData.getInstance(activity);
		// Saved state belongs to one level; for any other level nothing is restored.
		if (persistentData.getPreferenceInt("savedlevel", 0) != level){
			return;
		}
		final int marker = BLOCK_POSITION_ERROR;
		float x0 = persistentData.getPreferenceFloat("position0x", marker);
		float y0 = persistentData.getPreferenceFloat("position0y", marker);
		float x1 = persistentData.getPreferenceFloat("position1x", marker);
		float y1 = persistentData.getPreferenceFloat("position1y", marker);
		// Positions are applied only when all four coordinates are present, and only two parts are
		// read back.
		if (x0 != marker && y0 != marker && x1 != marker && y1 != marker) {
			PointF[] positions = { new PointF(x0, y0), new PointF(x1, y1) };
			smart.setPositions(positions);
		}

		moves = persistentData.getPreferenceInt("moves", 0);
		levelMoves = persistentData.getPreferenceInt("levelMoves", 0);
		stats.setMove(moves + levelMoves);

		boolean[] states = bridge.getStates();
		for (int i = 0; i < states.length; i++) {
			// Each stored value is written into the array getStates returned, and the current
			// entry serves as the default when its key is absent.
			states[i] = persistentData.getPreferenceBoolean("bridge" + i, states[i]);
		}
	}

	public void update() {
		smart.updateState();
		isUpdated     =true;
	}

	// Temporal boolean unless we make some inner state
	public boolean isWorldReady = false;

	public int getLevel() {
		return level;
	}

	public State getState() {
		return smart.getState();
	}

}
