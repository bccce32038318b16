/*
 * Keeps an orbit camera around a fixed board centre in static fields. process() turns azimuth,
 * phase, distance and upAngle into an eye point, a look-at point and an up vector, and sets the
 * redraw flag. draw() then rebuilds the projection with a frustum and gluLookAt, and moves light
 * slot 2 to the eye. The inc* and set* methods change the values without refreshing the view, so
 * process() must run before draw() shows the change.
 */
package com.lorderen.amtalee.block;

import android.opengl.GLU;

import com.lorderen.amtalee.util.GLUtil;

import javax.microedition.khronos.opengles.GL10;

public class CameraManager {

	// camera settings
	private static final float minAzimuth = -180.0f;
	private static final float maxAzimuth = 180.0f;
	private static final float minDistance = 18.0f;
	private static final float maxDistance = 26.0f;
	private static final float minPhase = 20.0f;
	private static final float maxPhase = 90.0f;

	// original settings 
	
	private static final float orgDistance = 22.0f;
	private static final float orgAtDistance = 2.0f;
	private static final float orgAzimuth = -125f;
	private static final float orgPhase = 44.9f;

	private static float upAzimuth = 0;
	private static CameraManager instance = null;
	private static float distance = orgDistance;
	private static float atDistance = orgAtDistance;
	private static float azimuth = orgAzimuth;
	private static float phase = orgPhase;
	private static final float[] centerPoint = { 7.5f, 5.0f, 0.0f,0.0f };

	private static final float[] cameraPoint = { 0.0f, 0.0f, 0, 0.0f };
	private static final float[] atPoint = { 0.0f, 0.0f, 0, 0.0f };

	private static boolean redraw = true;
	private static float[] upVector = { 0, 0, 1.0f };

	public static float upAngle = 0;

	public static float getAzimuth() {
		return azimuth;
	}

	public static void setAzimuth(float azimuth) {
		CameraManager.azimuth = azimuth;
	}

	public static float getPhase() {
		return phase;
	}

	/**
	 * Clamps only from above, and turns 90 into 89.9, then derives atDistance: it stays 2 in the
	 * lower half of the phase range and falls linearly toward 0 above it, e.g. 44.9 gives x 0.356
	 * and 2, 62 gives x 0.6, y 0.2 and 1.6, and 90 gives about 0.006.
	 */
	public static void setPhase(float p) {
		phase = p;
		if (phase > maxPhase)
			phase = maxPhase;
		if (phase == maxPhase)
			phase = (float) (phase - 0.1);
		float	x =  (phase - minPhase)/(maxPhase - minPhase);
		float	y = 0;
		if (x < 0.5f)
			y = 0;
		else
			y = 2 * x - 1;
		atDistance = 2 * (1 - y);
	}

	/**
	 * Strict bounds: a step that would reach or pass 18 or 26 is dropped whole, not clamped.
	 */
	public static void incDistance(float d) {
		if (distance + d < maxDistance && distance + d > minDistance)
			distance += d;
	}

	public static void incPhase(float p) {
		if (phase + p <= maxPhase && phase + p > minPhase) {
			phase += p;
			setPhase(phase);
		}
	}

	public static void incAzimuth(float a) {
		azimuth += a;
	}

	public static void incUpAngle(float a) {
		if (upAngle + a < 45 && upAngle + a> -45)
		upAngle += a;
	}

	public static void draw(GL10 gl) {
		// Runs only after process() has set the flag and clears it again, so unchanged frames keep
		// the current projection.
		if (redraw) {
			final float far = 40.0f;
			final float near = 5.0f;
			final float scale = 1.4f;

			final float top = scale;
			final float bottom = -scale;

			final float aspect = (float) GLUtil.screenWidth
					/ GLUtil.screenHeight;
			final float left = -aspect * scale;
			final float right = aspect * scale;

			lightPos[0] = getInstance().getPosition()[0];
			lightPos[1] = getInstance().getPosition()[1];
			lightPos[2] = getInstance().getPosition()[2];
			// w = 1 makes it a positional light; slot 2 of Lights must be filled before the first
			// draw.
			lightPos[3] = 1;
			
			// the camera light follows the camera position
			Lights.getInstance().get(2).setPosition(lightPos);
			Lights.getInstance().setup(gl,2);

			gl.glMatrixMode(GL10.GL_PROJECTION);
			gl.glLoadIdentity();

			gl.glFrustumf(left, right, bottom, top, near, far);

			GLU.gluLookAt(gl, cameraPoint[0], cameraPoint[1], cameraPoint[2],
					atPoint[0], atPoint[1], atPoint[2], upVector[0],
					upVector[1], upVector[2]);
			
			redraw = false;
		}
	}

	static float[] lightPos = new float[4]; 

	/**
	 * The look-at point sits atDistance from centerPoint along the azimuth, and the eye sits
	 * distance beyond it on a sphere. With the starting values (azimuth -125, phase 44.9, distance
	 * 22, atDistance 2), atPoint is about (6.35, 3.36, 0) and the eye about (-2.6, -9.4, 15.5).
	 */
	public static void process() {

		atPoint[0] = centerPoint[0]
				+ ((float) Math.cos(Math.toRadians(azimuth)) * atDistance);
		atPoint[1] = centerPoint[1]
				+ ((float) Math.sin(Math.toRadians(azimuth)) * atDistance);
		atPoint[2] = centerPoint[2] + 0;

		cameraPoint[0] = (float)Math.cos(Math.toRadians(azimuth)) * (float)Math.cos(Math.toRadians(phase)) * distance + atPoint[0];
		cameraPoint[1] = (float)Math.sin(Math.toRadians(azimuth)) * (float)Math.cos(Math.toRadians(phase)) * distance + atPoint[1];
		cameraPoint[2] = (float)Math.sin(Math.toRadians(phase)) * distance + atPoint[2];
		
		// The up vector leans |upAngle| degrees off +Z, toward azimuth+90 for negative angles and
		// azimuth-90 for positive ones; upAngle 0 gives (0, 0, 1).
		if  (upAngle <=0)
			upAzimuth = azimuth + 90;
		else
			upAzimuth = azimuth - 90;
		
		upVector[0] = (float)Math.abs(Math.sin(Math.toRadians(upAngle))) * (float)Math.cos(Math.toRadians(upAzimuth));
		upVector[1] = (float)Math.abs(Math.sin(Math.toRadians(upAngle))) *(float)Math.sin(Math.toRadians(upAzimuth));
		upVector[2] = (float)Math.cos(Math.toRadians(upAngle));

		redraw = true;
	}

	public static CameraManager getInstance() {
		if (instance == null)
			instance = new CameraManager();
		return instance;
	}

	public void reset() {
		azimuth = orgAzimuth;
		distance = orgDistance;
		setPhase(orgPhase);

		process();
	}

	/**
	 * Returns the live array, so later process() calls change what the caller holds.
	 */
	public float[] getPosition() {
		return cameraPoint;
	}
}
