/*
 * Tests the main menu, help, options and pause screens through the Device stub, which starts at
 * MainActivity. Each test first forces Vortex's static mode back to play, and the After step
 * resets the static screen sensitivity to 80. Sensitivity is read through a fresh MovePublisher
 * and one 100 px move, so the check measures the static value that was applied, not a running
 * game.
 */
package com.lorderen.amtalee.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorderen.amtalee.block.Direction;
import com.lorderen.amtalee.block.MoveListener;
import com.lorderen.amtalee.block.MovePublisher;
import com.lorderen.amtalee.block.SoundManager;
import com.lorderen.amtalee.stubs.Device;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main menu and the screens it opens, and the pause screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class ScreensTest {

	private final Device d = new Device();

	/** Vortex's mode is static and outlives other tests; in play mode Back leaves the game. */
	static void playMode() throws Exception {
		// Reflection is used because the field is private. Its first enum constant is play mode.
		Field status = Vortex.class.getDeclaredField("status");
		status.setAccessible(true);
		status.set(null, status.getType().getEnumConstants()[0]);
	}

	@Before
	public void start() throws Exception {
		playMode();
		d.start();
	}

	@After
	public void defaultSensitivity() {
		MovePublisher.setScreenSensitivity(80);
	}

	@Test
	public void menuButtonsOpenTheirScreensAndExitCloses() throws Exception {
		// The screen dump starts with the activity's class name, followed by its buttons in order.
		assertTrue(d.screen().startsWith("[MainActivity] Play | Load level | Options | Help | Exit"));
		Object[][] buttons = { { "Play", Vortex.class }, { "Load level", LevelChooser.class }, { "Options", OptionsActivity.class },
				{ "Help", HelpActivity.class } };
		// Each button opens its activity and Back returns to the menu, so every pass starts from
		// MainActivity.
		for (Object[] b : buttons) {
			d.run("tap " + b[0]);
			assertEquals(b[1], d.top().getClass());
			d.run("back");
			assertEquals(MainActivity.class, d.top().getClass());
		}
		// Exit finishes the menu and leaves no activity on top.
		d.run("tap Exit");
		assertNull(d.top());
	}

	@Test
	public void helpShowsItsTextsAsHtml() throws Exception {
		d.run("tap Help");
		for (int id : new int[] { R.id.TextView03, R.id.TextView04, R.id.TextView05, R.id.TextView06, R.id.TextView07 }) {
			CharSequence text = ((TextView) d.top().findViewById(id)).getText();
			// A StyleSpan and no leftover angle bracket show that the HTML tags were parsed and
			// not shown as text.
			assertTrue(text instanceof Spanned && ((Spanned) text).getSpans(0, text.length(), StyleSpan.class).length > 0);
			assertFalse(text.toString().contains("<"));
		}
	}

	@Test
	public void uncheckingSoundsTurnsThemOff() throws Exception {
		d.run("tap Options");
		assertTrue(SoundManager.isSoundsOn());
		// Unchecking the option turns sound off at once.
		d.run("tap Sound effects");
		assertFalse(SoundManager.isSoundsOn());
	}

	/** Stored default 80 asks a 40 px drag for a move; 30 asks 115 px. */
	@Test
	public void sensitivityOkStoresAndAppliesTheBarCancelKeepsTheOld() throws Exception {
		d.run("tap Options");
		d.run("tap Screen sensitivity");
		bar().setProgress(30);
		// Cancel stores nothing, so the read falls back to -1, and a 100 px drag still makes a
		// move at 80.
		d.run("tap Cancel");
		assertEquals(-1, stored());
		assertEquals(1, movesOf100pxDrag());

		d.run("tap Screen sensitivity");
		bar().setProgress(30);
		// OK stores 30 and applies it, so a 100 px drag no longer reaches the 115 px that 30 asks.
		d.run("tap OK");
		assertEquals(30, stored());
		assertEquals(0, movesOf100pxDrag());
	}

	@Test
	public void hostOpenedPauseResumesTheLastLevelOrReturnsToMenu() throws Exception {
		// Opens PauseActivity directly, as the host would, with no game beneath it.
		d.run("open PauseActivity");
		d.run("tap Return to menu");
		assertEquals(MainActivity.class, d.top().getClass());

		d.run("open PauseActivity");
		// Resume opens the last level played, which is 1 on a fresh install.
		d.run("tap Resume");
		assertEquals(1, ((Vortex) d.top()).world.getLevel());
		// the pause screen does not stay beneath the game
		d.run("back");
		assertEquals(MainActivity.class, d.top().getClass());
	}

	private static SeekBar bar() {
		return (SeekBar) ShadowDialog.getLatestDialog().findViewById(R.id.SeekBar01);
	}

	private int stored() {
		return PersistentData.getInstance(d.top()).getPreferenceInt("sensitivity", -1);
	}

	/**
	 * Sends one ACTION_DOWN and one ACTION_MOVE 100 px to the right, with no UP, so the count
	 * shows whether the move alone crosses the threshold.
	 */
	private static int movesOf100pxDrag() {
		int[] moves = { 0 };
		MovePublisher publisher = new MovePublisher();
		publisher.addListener(new MoveListener() {
			public void onMove(Direction direction) {
				moves[0]++;
			}

			public void onAction() {
			}
		});
		publisher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		publisher.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 100, 0, 0));
		return moves[0];
	}
}
