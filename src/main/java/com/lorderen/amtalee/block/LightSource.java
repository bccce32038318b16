package com.lorderen.amtalee.block;

import com.lorderen.amtalee.util.Util;

import java.nio.FloatBuffer;

public class LightSource {
	float[] ambient = { 0.0f, 0.0f, 0.0f, 0.0f };
	float[] diffuse = { 0.0f, 0.0f, 0.0f, 0.0f };
	private float[] position = { 0.0f, 0.0f, 0.0f, 0.0f };
	/**
	 * These wrap the arrays, so a buffer shares storage with its array. The constructor rewraps
	 * the caller's arrays, so later edits to them reach GL.
	 */
	FloatBuffer ambientBuffer = FloatBuffer.wrap(ambient);
	FloatBuffer diffuseBuffer = FloatBuffer.wrap(diffuse);
	FloatBuffer positionBuffer = FloatBuffer.wrap(position);
	float[] specular = { 1.0f, 1.0f, 1.0f, 1.0f };
	FloatBuffer specularBuffer = FloatBuffer.wrap(specular);

	public LightSource(float[] ambient, float[] diffuse) {
		this.ambient = ambient;
		this.diffuse = diffuse;
		this.ambientBuffer = FloatBuffer.wrap(ambient);
		this.diffuseBuffer = FloatBuffer.wrap(diffuse);
	}
	
	public float[] getPosition() {
		return position;
	}

	public void setPosition(float[] position) {
		this.position = position;
		// Unlike the constructor, this keeps the existing buffer object, when it is large enough,
		// and hands it the new values.
		positionBuffer = Util.getFloatBuffer(positionBuffer, position);
	}
}
