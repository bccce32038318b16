/*
 * Tests the level chooser and the saved-game restore through the Device stub. Before each test the
 * camera and Vortex's mode are reset and the app starts at the main menu. assertGame runs one
 * frame and then looks for the stats line and the block's cells, marked IDLE, in the screen dump.
 */
package com.lorderen.amtalee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import com.lorderen.amtalee.block.CameraManager;
import com.lorderen.amtalee.stubs.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The level chooser, loading a level, save and restore. Level 1 starts upright at (3,4). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class LevelsTest {

	private final Device d = new Device();

	@Before
	public void start() throws Exception {
		// the default camera: a drag up and right rolls the block +x
		CameraManager.getInstance().reset();
		ScreensTest.playMode();
		d.start();
	}

	private void assertGame(String statsAndBlock) throws Exception {
		d.run("frames 1");
		String screen = d.screen();
		assertTrue(screen, screen.contains("stats: " + statsAndBlock + " IDLE"));
	}

	@Test
	public void freshInstallOpensOnlyLevel1WhichLoadsOnItsStartCells() throws Exception {
		d.run("tap Load level");
		GridView grid = d.top().findViewById(R.id.GridView01);
		// The grid has one entry for each shipped level, and on a fresh install only the first is
		// enabled.
		assertEquals(com.lorderen.amtalee.util.Config.getLevelsQty(), grid.getChildCount());
		for (int i = 0; i < grid.getChildCount(); i++)
			assertEquals(i == 0, grid.getChildAt(i).isEnabled());
		// Tapping a locked level shows a toast instead of opening it.
		assertTrue(d.run("tap 2").contains("toast: " + d.top().getString(R.string.level_disabled)));

		d.run("tap 1");
		assertGame("Level: 1   Moves: 0\n  block: (3,4) (3,4)");
	}

	@Test
	public void leavingSavesTheGameAndOnlyTheSameLevelRestoresIt() throws Exception {
		d.run("tap Load level");
		d.run("tap 1");
		// Two right rolls from upright (3,4): first lying on (4,4),(5,4), then upright on (6,4).
		for (int i = 0; i < 2; i++) {
			d.run("drag 100 -50");
			d.run("frames 12");
		}
		// Back saves the game, and Play restores its move count and cells.
		d.run("back");
		d.run("tap Play");
		assertGame("Level: 1   Moves: 2\n  block: (6,4) (6,4)");

		d.run("back");
		// maxlevel 1 is the value that finishing level 1 stores. It unlocks entry 2, which then
		// starts fresh instead of restoring the saved level 1.
		PersistentData.getInstance(d.top()).setPreferenceInt("maxlevel", 1);
		d.run("tap Load level");
		d.run("tap 2");
		// level 2 starts upright at (1,4)
		assertGame("Level: 2   Moves: 0\n  block: (1,4) (1,4)");
	}
}
