/*
 * Drives Vortex through the Device stub on level 1 to test camera mode, the in-game menu and a
 * touch in portrait. open resets the camera, taps Play from the main menu and runs two frames, so
 * the level is loaded before a test acts. The After step puts back every static value the tests
 * change: the camera, stats, sound, arrow drawing and Vortex's mode.
 */
package com.lorderen.amtalee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.lorderen.amtalee.block.CameraManager;
import com.lorderen.amtalee.block.SoundManager;
import com.lorderen.amtalee.sprite.Arrows2;
import com.lorderen.amtalee.sprite.StatsManager;
import com.lorderen.amtalee.stubs.Device;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Camera mode, the in-game menu and touch, through the start on level 1 (block upright on 3,4). A
 * drag's roll and its count are in GamePlayTest.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class InputTest {

	private final Device d = new Device();

	private Vortex open() throws Exception {
		CameraManager.getInstance().reset();
		d.start();
		d.run("tap Play");
		d.run("frames 2");
		return (Vortex) d.top();
	}

	@After
	public void reset() throws Exception {
		CameraManager.getInstance().reset();
		StatsManager.setDrawStats(true);
		SoundManager.setSoundsOn(true);
		Arrows2.shouldDraw = false;
		Field status = Vortex.class.getDeclaredField("status");
		status.setAccessible(true);
		// The mode field is static, so null serves as the target. Its first enum constant is the
		// mode ScreensTest.playMode sets.
		status.set(null, status.getType().getEnumConstants()[0]);
	}

	@Test
	public void inCameraModeADragTurnsTheCameraAndBackReturnsToPlayWhereKeysMoveAsTheCameraShows() throws Exception {
		Vortex game = open();
		d.run("menu Camera mode");
		assertTrue(Arrows2.shouldDraw);
		// four 25 px steps of the drag, 5 degrees each
		d.run("drag 100 0");
		d.run("frames 12");
		assertEquals(-145, CameraManager.getAzimuth(), 0.01);
		// The turned azimuth is saved in preferences as well as on the camera. The drag leaves the
		// block where it was.
		assertEquals(-145, PersistentData.getInstance(game).getPreferenceFloat("azimuth", 0), 0.01);
		assertTrue(d.screen(), d.screen().contains("block: (3,4) (3,4) IDLE"));
		// While camera mode is on, the menu offers Play mode in its place.
		assertTrue(d.run("menu").contains("Play mode"));
		d.run("back");
		assertFalse(Arrows2.shouldDraw);
		// Back ends camera mode but keeps the game open.
		assertEquals(game, d.top());
		// from the turned camera, d-pad up points along +x (it is +y from the default one)
		d.run("key DPAD_UP");
		d.run("frames 12");
		assertTrue(d.screen(), d.screen().contains("block: (4,4) (5,4) IDLE"));
	}

	@Test
	public void resetViewPutsTheCameraBackAndTheSoundAndStatsItemsFlipWithTheirTitles() throws Exception {
		Vortex game = open();
		CameraManager.setAzimuth(-90);
		CameraManager.setPhase(60);
		// Reset view throws away the azimuth -90 and phase 60 set just before it, restores -125
		// and 44.9, and saves the azimuth.
		assertTrue(d.run("menu Reset view").startsWith("  menu: Camera mode | Reset view | Sound off | Hide stats\n"));
		assertEquals(-125, CameraManager.getAzimuth(), 0.01);
		assertEquals(44.9, CameraManager.getPhase(), 0.01);
		assertEquals(-125, PersistentData.getInstance(game).getPreferenceFloat("azimuth", 0), 0.01);
		d.run("menu Sound off");
		assertFalse(SoundManager.isSoundsOn());
		d.run("menu Hide stats");
		assertFalse(StatsManager.getDrawStats());
		// Both items now carry their opposite titles. Tapping Sound on turns sound back on.
		assertTrue(d.run("menu Sound on").startsWith("  menu: Camera mode | Reset view | Sound on | Show stats\n"));
		assertTrue(SoundManager.isSoundsOn());
	}

	@Test
	@Config(qualifiers = "port")
	public void aTouchOnAGameScreenOpenedInPortraitIsHarmless() throws Exception {
		// The game is built directly in portrait, without the main menu, after forcing play mode.
		ScreensTest.playMode();
		Vortex game = Robolectric.buildActivity(Vortex.class).setup().get();
		MotionEvent e = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		game.dispatchTouchEvent(e);
		// The touch must not make the activity finish.
		assertFalse(game.isFinishing());
	}
}
