package com.lorderen.amtalee.block;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.lorderen.amtalee.main.PersistentData;
import com.lorderen.amtalee.main.R;
import com.lorderen.amtalee.sprite.State;
import com.lorderen.amtalee.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The game's rules played through the start on the shipped levels (their frames also run the
 * drawing on every level during rolls, falls, a sinking weak tile and a split). Cells are x,y.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class GamePlayTest {

	private final Device d = new Device();
	private World w;

	@Before
	public void defaultCamera() {
		CameraManager.getInstance().reset();
	}

	/** Opens the game at level index 1..3 (3 is file level8.xml). */
	private void open(int level) throws Exception {
		d.start();
		if (level > 1) {
			PersistentData.getInstance(d.top()).setPreferenceInt("maxlevel", 2);
			PersistentData.getInstance(d.top()).setPreferenceInt("level", level);
		}
		d.run("tap Play");
		d.run("frames 2");
		w = Device.world(d.top());
	}

	/** Rolls R, L, U or D with the default camera's drags, each to its end. */
	private void roll(String moves) throws Exception {
		String[] drags = { "100 -50", "-100 50", "-70 -70", "70 70" };
		for (char m : moves.toCharArray()) {
			d.run("drag " + drags["RLUD".indexOf(m)]);
			d.run("frames 12");
		}
	}

	private String at() {
		String s = "";
		for (PointF p : w.smart.getPositions()) s += " " + (int) p.x + "," + (int) p.y;
		return s.trim();
	}

	private boolean shows(int message) throws Exception {
		return d.screen().contains(RuntimeEnvironment.getApplication().getString(message));
	}

	@Test
	public void aMoveCountsAndInputDuringARollIsIgnored() throws Exception {
		open(1);
		d.run("drag 100 -50");
		d.run("drag -70 -70");
		d.run("frames 12");
		assertEquals("4,4 5,4", at());
		assertEquals("Level: 1   Moves: 1", w.stats.getText());
	}

	@Test
	public void theGoalLoadsAndUnlocksTheNextLevelAndAFallRestartsItWithEarlierMovesOnly() throws Exception {
		open(1);
		roll("RRRR");
		d.run("frames 30");
		assertTrue(shows(R.string.dialog_ongoal));
		assertEquals(2, w.getLevel());
		assertEquals(1, PersistentData.getInstance(d.top()).getPreferenceInt("maxlevel", 0));
		d.run("tap OK");
		roll("RDD");
		assertEquals("Level: 2   Moves: 7", w.stats.getText());
		d.run("frames 30");
		assertTrue(shows(R.string.dialog_onfall));
		d.run("tap OK");
		assertEquals("1,4 1,4", at());
		roll("R");
		assertEquals("Level: 2   Moves: 5", w.stats.getText());
	}

	/** Level 2: bridge 0 (5..6,4) closed, the light button (3,5) toggles it; weak tiles (8..9,4). */
	@Test
	public void bridgesCarryOrDropTheBlockAndAWeakTileSinksAnUprightOne() throws Exception {
		open(2);
		roll("RRR");
		d.run("frames 30");
		assertTrue(shows(R.string.dialog_onfall));
		d.run("tap OK");
		roll("RUDRR");
		d.run("frames 30");
		assertEquals("5,4 6,4", at());
		// upright on the heavy button (7,4): closes bridge 0, opens bridge 1
		roll("R");
		assertArrayEquals(new boolean[] { false, true }, w.bridge.getStates());
		roll("URRD");
		assertEquals("9,4 9,4", at());
		assertEquals(State.TRANSIENT, w.trap.getState());
		d.run("frames 30");
		assertTrue(shows(R.string.dialog_onfall));
		assertEquals("1,4 1,4", at());
	}

	/** Level 3: upright on the split button (4,4) parts the block onto (8,2), active, and (8,4). */
	@Test
	public void theSplitPartsTheBlockADoubleTapSwitchesTheCubeAndSideBySideTheyJoin() throws Exception {
		open(3);
		roll("RR");
		assertEquals("8,2 8,4", at());
		assertTrue(shows(R.string.dialog_onsplit));
		d.run("tap OK");
		d.run("doubletap");
		roll("D");
		assertEquals("8,2 8,3", at());
		// joined, the block stands up
		roll("U");
		assertEquals("8,4 8,4", at());
	}

	@Test
	public void finishingTheLastLevelShowsTheWinnerAndTheSplitHintShowsOnce() throws Exception {
		open(3);
		roll("RR");
		d.run("tap OK");
		roll("UU");
		d.run("frames 30");
		assertTrue(shows(R.string.dialog_winner_full));
		d.run("tap OK");
		assertEquals(3, w.getLevel());
		assertEquals("1,4 1,4", at());
		roll("RR");
		assertEquals("8,2 8,4", at());
		assertFalse(shows(R.string.dialog_onsplit));
	}
}
