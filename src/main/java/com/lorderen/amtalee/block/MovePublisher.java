package com.lorderen.amtalee.block;

import android.graphics.PointF;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Turns the player's input into moves: one move per drag, in the board direction that looks
 * closest to the drag from the current camera, and one per d-pad key.
 */
public class MovePublisher {

	/**
	 * Drag length in pixels that a move needs; setScreenSensitivity maps 0..100 to 160..10 px.
	 */
	private static float dragLength = 40;

	private ArrayList<MoveListener> listeners = new ArrayList<MoveListener>();
	private PointF downPoint = new PointF();
	// Cleared once the drag has made its move, so one drag gives one move.
	private boolean armed = false;

	public static void setScreenSensitivity(int sensitivity) {
		dragLength = 10 + (100 - sensitivity) * 1.5f;
	}

	public void addListener(MoveListener listener) {
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.set(event.getX(), event.getY());
			armed = true;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downPoint.x;
			// Screen y grows downward; the angle maths wants up positive.
			float dy = downPoint.y - event.getY();
			if (armed && Math.hypot(dx, dy) > dragLength) {
				armed = false;
				publishMove(getDirection(dx, dy));
			}
			break;
		case MotionEvent.ACTION_UP:
			armed = false;
			break;
		}
		return true;
	}

	/**
	 * D-pad keys move as a drag the same way on screen would; the centre key is the action.
	 */
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			publishMove(getDirection(1, 0));
			return true;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			publishMove(getDirection(-1, 0));
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
			publishMove(getDirection(0, 1));
			return true;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			publishMove(getDirection(0, -1));
			return true;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			publishAction();
			return true;
		}
		return false;
	}

	public void publishAction() {
		for (MoveListener listener : listeners)
			listener.onAction();
	}

	private void publishMove(Direction direction) {
		for (MoveListener listener : listeners)
			listener.onMove(direction);
	}

	/**
	 * The board axis whose on-screen angle lies closest to the drag's angle (dy up positive). The
	 * screen angles of the board's x and y axes come from the camera's azimuth and phase, as in
	 * Vortex.onTouchEventPerspective.
	 */
	static Direction getDirection(float dx, float dy) {
		double azimuth = Math.toRadians(-CameraManager.getAzimuth());
		double tilt = Math.sin(Math.toRadians(CameraManager.getPhase()));
		double xangle = Math.toDegrees(Math.atan2(Math.sin(azimuth - Math.PI / 2) * tilt, Math.cos(azimuth - Math.PI / 2)));
		double yangle = Math.toDegrees(Math.atan2(Math.sin(azimuth) * tilt, Math.cos(azimuth)));
		double mangle = Math.toDegrees(Math.atan2(dy, dx));
		Direction[] directions = { Direction.RIGHT, Direction.UP, Direction.LEFT, Direction.DOWN };
		double[] angles = { xangle, yangle, xangle + 180, yangle + 180 };
		Direction result = null;
		double best = 360;
		for (int i = 0; i < directions.length; i++) {
			// Angular distance folded into 0..180.
			double delta = Math.abs(((mangle - angles[i]) % 360 + 540) % 360 - 180);
			if (delta < best) {
				best = delta;
				result = directions[i];
			}
		}
		return result;
	}
}
