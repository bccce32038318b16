/*
 * Holds up to five LightSource slots and feeds them to the fixed-function lights
 * GL_LIGHT0..GL_LIGHT4. setup sends a slot's colours and position to its own light. useAs sends
 * another slot's ambient, diffuse and position, plus an attenuation, to a chosen light. on and off
 * enable or disable a light, and each method returns this so calls can be chained.
 */
package com.lorderen.amtalee.block;

import javax.microedition.khronos.opengles.GL10;

public class Lights {
	static Lights instance = new Lights();
	LightSource[] lights = new LightSource[5];

	public static Lights getInstance() {
		return instance;
	}

	/**
	 * Indexes 5 and above are ignored; a negative index throws.
	 */
	public void set(int index, LightSource light) {
		if (lights.length > index)
			this.lights[index] = light;
	}

	public LightSource get(int index) {
		return lights[index];
	}

	/**
	 * Needs an index from 0 to 4 and a filled slot, or lights[index] throws. The modelview is
	 * pushed and set to identity so the position is used as given, unaltered by the scene
	 * transform, then popped to restore the caller's matrix.
	 */
	public Lights setup(GL10 gl, int index) {
		int light = 0;
		switch (index) {
		case 0:
			light = GL10.GL_LIGHT0;
			break;
		case 1:
			light = GL10.GL_LIGHT1;
			break;
		case 2:
			light = GL10.GL_LIGHT2;
			break;
		case 3:
			light = GL10.GL_LIGHT3;
			break;
		case 4:
			light = GL10.GL_LIGHT4;
			break;
		}
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glLightfv(light, GL10.GL_AMBIENT, lights[index].ambientBuffer);
		gl.glLightfv(light, GL10.GL_DIFFUSE, lights[index].diffuseBuffer);
		gl.glLightfv(light, GL10.GL_SPECULAR, lights[index].specularBuffer);
		gl.glLightfv(light, GL10.GL_POSITION, lights[index].positionBuffer);
		gl.glPopMatrix();

		return this;
	}

	/**
	 * Indexes outside 0..4 change nothing.
	 */
	public Lights on(GL10 gl, int index) {
		switch (index) {
		case 0:
			gl.glEnable(GL10.GL_LIGHT0);
			break;
		case 1:
			gl.glEnable(GL10.GL_LIGHT1);
			break;
		case 2:
			gl.glEnable(GL10.GL_LIGHT2);
			break;
		case 3:
			gl.glEnable(GL10.GL_LIGHT3);
			break;
		case 4:
			gl.glEnable(GL10.GL_LIGHT4);
			break;
		}

		return this;
	}

	public Lights off(GL10 gl, int index) {
		switch (index) {
		case 0:
			gl.glDisable(GL10.GL_LIGHT0);
			break;
		case 1:
			gl.glDisable(GL10.GL_LIGHT1);
			break;
		case 2:
			gl.glDisable(GL10.GL_LIGHT2);
			break;
		case 3:
			gl.glDisable(GL10.GL_LIGHT3);
			break;
		case 4:
			gl.glDisable(GL10.GL_LIGHT4);
			break;
		}
		return this;
	}
	
	/**
	 * Only source slot 3 gets quadratic attenuation (0.2); the others get none. No specular is
	 * sent, so the target light keeps its earlier specular colour.
	 */
	public Lights useAs(GL10 gl,int sourceIndex, int index) {
		int light = 0;
		switch (index) {
		case 0:
			light = GL10.GL_LIGHT0;
			break;
		case 1:
			light = GL10.GL_LIGHT1;
			break;
		case 2:
			light = GL10.GL_LIGHT2;
			break;
		case 3:
			light = GL10.GL_LIGHT3;
			break;
		case 4:
			light = GL10.GL_LIGHT4;
			break;
		}
		switch (sourceIndex) {
		case 0:
			gl.glLightf(light, GL10.GL_QUADRATIC_ATTENUATION, 0.0f);
			break;
		case 1:
			gl.glLightf(light, GL10.GL_QUADRATIC_ATTENUATION, 0.0f);
			break;
		case 2:
			gl.glLightf(light, GL10.GL_QUADRATIC_ATTENUATION, 0.0f);
			break;
		case 3:
			gl.glLightf(light, GL10.GL_QUADRATIC_ATTENUATION, 0.2f);
			break;
		case 4:
			gl.glLightf(light, GL10.GL_QUADRATIC_ATTENUATION, 0.0f);
			break;
		}

		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glLightfv(light, GL10.GL_AMBIENT, lights[sourceIndex].ambientBuffer);
		gl.glLightfv(light, GL10.GL_DIFFUSE, lights[sourceIndex].diffuseBuffer);
		gl.glLightfv(light, GL10.GL_POSITION, lights[sourceIndex].positionBuffer);
		gl.glPopMatrix();

		return this;
	}
}
