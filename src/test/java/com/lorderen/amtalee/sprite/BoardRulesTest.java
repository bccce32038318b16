package com.lorderen.amtalee.sprite;

import static com.lorderen.amtalee.block.PrismTest.cells;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;

import com.lorderen.amtalee.block.BlockEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import xml.XmlLevelDoc;

/**
 * The board's rules on level 2: bridges (0 at (5..6,4), 1 at (12..13,4), both closed), a light
 * button at (3,5) that toggles bridge 0, a heavy button at (7,4) that closes bridge 0 and opens
 * bridge 1, weak tiles at (8,4) and (9,4), the goal at (16,4).
 */
@RunWith(RobolectricTestRunner.class)
public class BoardRulesTest {

	@Before
	public void loadLevel2() {
		assertTrue(XmlLevelDoc.initLevel(RuntimeEnvironment.getApplication(), 2));
	}

	@Test
	public void buttonsWorkTheBridges() {
		Bridge2 bridge = new Bridge2();
		bridge.init(null);
		boolean[] states = bridge.getStates();
		assertArrayEquals(new boolean[] { false, false }, states);

		// light: any cell of a lying block; TOGGLE flips each time
		bridge.onBlock(cells(2, 5, 3, 5));
		assertArrayEquals(new boolean[] { true, false }, states);
		bridge.onBlock(cells(3, 5, 4, 5));
		assertArrayEquals(new boolean[] { false, false }, states);
		bridge.onBlock(cells(3, 5, 3, 5));
		assertArrayEquals(new boolean[] { true, false }, states);

		// heavy: a lying block does nothing, an upright one does CLOSE, OPEN
		bridge.onBlock(cells(7, 4, 7, 5));
		assertArrayEquals(new boolean[] { true, false }, states);
		bridge.onBlock(cells(7, 4, 7, 4));
		assertArrayEquals(new boolean[] { false, true }, states);
	}

	@Test
	public void closedBridgeDropsTheBlock() {
		Bridge2 bridge = new Bridge2();
		bridge.init(null);
		BlockEvent fall = bridge.onBlock(cells(4, 4, 5, 4));
		assertEquals(BlockEvent.Type.FALL, fall.getType());
		assertArrayEquals(cells(5, 4), fall.getPositions().toArray(new PointF[0]));
		bridge.getStates()[0] = true;
		assertNull(bridge.onBlock(cells(5, 4, 6, 4)));
	}

	@Test
	public void weakTilesGiveWayOnlyUnderAnUprightBlock() {
		Trap2 trap = new Trap2();
		trap.init(null);
		assertNull(trap.onBlock(cells(8, 4, 9, 4)));
		assertEquals(State.IDLE, trap.getState());
		assertEquals(BlockEvent.Type.FALL, trap.onBlock(cells(9, 4, 9, 4)).getType());
		assertEquals(State.TRANSIENT, trap.getState());
	}

	@Test
	public void goalNeedsAnUprightBlockAndAbyssTheFloor() {
		Goal goal = new Goal();
		goal.init(null);
		assertNull(goal.onBlock(cells(15, 4, 16, 4)));
		assertEquals(BlockEvent.Type.GOAL, goal.onBlock(cells(16, 4, 16, 4)).getType());

		Abyss abyss = new Abyss();
		abyss.init(null);
		// ground, weak tile, closed bridge and goal cells all carry the block
		assertNull(abyss.onBlock(cells(4, 4, 5, 4)));
		assertNull(abyss.onBlock(cells(9, 4, 16, 4)));
		BlockEvent fall = abyss.onBlock(cells(4, 5, 4, 6));
		assertArrayEquals(cells(4, 6), fall.getPositions().toArray(new PointF[0]));
	}
}
