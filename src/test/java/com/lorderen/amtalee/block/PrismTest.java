/*
 * Tests Prism in two ways. The static roll maps a block's cells and a direction to its new cells.
 * A Prism instance is also stepped frame by frame with updateState to see when a roll lands, which
 * listener's event is used and when the supervisor hears of a fall. cells turns a flat x,y list
 * into points, and BoardRulesTest reuses it.
 */
package com.lorderen.amtalee.block;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.PointF;

import com.lorderen.amtalee.sprite.State;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrismTest {

	/**
	 * Pairs the values as x,y. The integer division drops an odd trailing value.
	 */
	public static PointF[] cells(float... xy) {
		PointF[] p = new PointF[xy.length / 2];
		for (int i = 0; i < p.length; i++)
			p[i] = new PointF(xy[2 * i], xy[2 * i + 1]);
		return p;
	}

	@Test
	public void rollsByTheBlockRules() {
		// upright: lies down on the next two cells
		assertArrayEquals(cells(4, 4, 5, 4), Prism.roll(cells(3, 4, 3, 4), Direction.RIGHT));
		// DOWN lowers y, and the cell next to the old one comes first: (3,3), then (3,2).
		assertArrayEquals(cells(3, 3, 3, 2), Prism.roll(cells(3, 4, 3, 4), Direction.DOWN));
		// lying along the move: stands up past the leading cell, either way
		assertArrayEquals(cells(6, 4, 6, 4), Prism.roll(cells(4, 4, 5, 4), Direction.RIGHT));
		assertArrayEquals(cells(3, 4, 3, 4), Prism.roll(cells(5, 4, 4, 4), Direction.LEFT));
		assertArrayEquals(cells(2, 7, 2, 7), Prism.roll(cells(2, 5, 2, 6), Direction.UP));
		// lying across: rolls sideways
		assertArrayEquals(cells(4, 5, 5, 5), Prism.roll(cells(4, 4, 5, 4), Direction.UP));
		// a cube moves one cell
		assertArrayEquals(cells(2, 1), Prism.roll(cells(2, 2), Direction.DOWN));
	}

	/**
	 * A roll takes frames and ignores input meanwhile; the first listener with an event wins, and
	 * its FALL reaches the supervisor after the fall.
	 */
	@Test
	public void rollAsksListenersInOrderAndHandsTheFallOn() {
		final List<String> asked = new ArrayList<String>();
		final List<BlockEvent> supervised = new ArrayList<BlockEvent>();
		Prism prism = new Prism();
		prism.setPositions(cells(3, 4, 3, 4));
		prism.addListener(new Listener("first", asked, BlockEvent.Type.FALL));
		prism.addListener(new Listener("second", asked, BlockEvent.Type.GOAL));
		prism.setSupervisor(new BlockSupervisor() {
			public void onBlockSupervising(BlockEvent event) {
				supervised.add(event);
			}
		});

		// UP arrives while the RIGHT roll is running and is dropped, so only one roll lands.
		prism.onRoll(Direction.RIGHT);
		prism.onRoll(Direction.UP);
		// For nine frames the prism keeps its old cells. The tenth frame lands the roll.
		for (int i = 0; i < 9; i++)
			prism.updateState();
		assertEquals(State.TRANSIENT, prism.getState());
		assertArrayEquals(cells(3, 4, 3, 4), prism.getPositions());

		prism.updateState();
		assertArrayEquals(cells(4, 4, 5, 4), prism.getPositions());
		// Only first is asked: its FALL ends the search before second is reached.
		assertEquals(List.of("first"), asked);
		assertEquals(State.TRANSIENT, prism.getState());
		// The fall then plays for twenty frames before the supervisor gets the event and the prism
		// goes idle.
		for (int i = 0; i < 19; i++)
			prism.updateState();
		assertEquals(0, supervised.size());
		prism.updateState();
		assertEquals(BlockEvent.Type.FALL, supervised.get(0).getType());
		assertEquals(State.IDLE, prism.getState());
	}

	/**
	 * Records its name each time it is asked and answers with the same event of its type every
	 * time.
	 */
	private static class Listener implements BlockListener {
		private final String name;
		private final List<String> asked;
		private final BlockEvent event;

		Listener(String name, List<String> asked, BlockEvent.Type type) {
			this.name = name;
			this.asked = asked;
			this.event = new BlockEvent(type);
		}

		public void onBlock(Block block) {
		}

		public BlockEvent onBlock(PointF[] positions) {
			asked.add(name);
			return event;
		}
	}
}
