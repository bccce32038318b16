package com.lorderen.amtalee.sprite;

import android.view.MotionEvent;

import com.lorderen.amtalee.block.CameraManager;
import com.lorderen.amtalee.util.GLUtil;

/**
 * The touch side of the arrows overlay.
 */
public class Controls {

	/**
	 * A touch on one of the overlay's four arrows turns the camera that way by the camera mode's
	 * 5 degree step. Returns whether it hit an arrow.
	 */
	public static boolean onTouch(MotionEvent event) {
		if (event.getAction() != MotionEvent.ACTION_DOWN)
			return false;
		// from the overlay's centre, y up
		float dx = event.getX() - (Arrows2.LEFT + Arrows2.SIZE / 2);
		float dy = GLUtil.screenHeight - event.getY() - (Arrows2.BOTTOM + Arrows2.SIZE / 2);
		if (Math.abs(dx) > Arrows2.SIZE / 2 || Math.abs(dy) > Arrows2.SIZE / 2)
			return false;
		if (Math.abs(dx) > Math.abs(dy))
			CameraManager.incAzimuth(dx > 0 ? -5f : 5f);
		else
			CameraManager.incPhase(dy > 0 ? -5f : 5f);
		CameraManager.process();
		return true;
	}
}
