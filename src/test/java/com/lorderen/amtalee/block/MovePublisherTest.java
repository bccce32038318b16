/*
 * Feeds synthetic drags and a key press into one MovePublisher and records each Direction its
 * listener receives. The After step restores the camera and sensitivity 80, because both are
 * static and would carry into other tests.
 */
package com.lorderen.amtalee.block;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovePublisherTest {

	private final List<Direction> moves = new ArrayList<Direction>();
	private final MovePublisher publisher = new MovePublisher();

	@Before
	public void listen() {
		publisher.addListener(new MoveListener() {
			public void onMove(Direction direction) {
				moves.add(direction);
			}

			public void onAction() {
			}
		});
	}

	@After
	public void resetCamera() {
		CameraManager.getInstance().reset();
		MovePublisher.setScreenSensitivity(80);
	}

	/**
	 * Splits a drag from (200,150) into four equal ACTION_MOVE steps 10 ms apart and then lifts at
	 * the end point, so the drag's length grows step by step.
	 */
	private void drag(float dx, float dy) {
		publisher.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 150, 0));
		for (int i = 1; i <= 4; i++)
			publisher.onTouchEvent(MotionEvent.obtain(0, 10 * i, MotionEvent.ACTION_MOVE, 200 + dx * i / 4, 150 + dy * i / 4, 0));
		publisher.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 200 + dx, 150 + dy, 0));
	}

	@Test
	public void dragNeedsTheLengthThatTheSensitivityAsks() {
		// At sensitivity 0 a 60 px drag is too short to make a move.
		MovePublisher.setScreenSensitivity(0);
		drag(60, 0);
		assertEquals(0, moves.size());
		// At 100 the same 60 px drag is long enough.
		MovePublisher.setScreenSensitivity(100);
		drag(60, 0);
		// one move however far the drag goes on
		drag(400, 0);
		assertEquals(2, moves.size());
	}

	@Test
	public void movesGoTheBoardWayClosestToTheDragOnScreen() {
		// seen from +x, straight down: board +y points right on screen, board +x down
		CameraManager.setAzimuth(0);
		CameraManager.setPhase(90);
		drag(100, 0);
		drag(0, 100);
		// The small vertical part of (-100,-10) does not matter: the nearest board way, DOWN,
		// wins.
		drag(-100, -10);
		// from -x the board's axes turn round
		CameraManager.setAzimuth(180);
		drag(100, 0);
		// The d-pad goes through the camera too: from azimuth 180, up comes out as RIGHT.
		publisher.onKey(null, KeyEvent.KEYCODE_DPAD_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertEquals(List.of(Direction.UP, Direction.RIGHT, Direction.DOWN, Direction.DOWN, Direction.RIGHT), moves);
	}
}
