package com.lorderen.amtalee.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.opengl.GLUtils;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Screen size, the GL texture names and the drawing that the board's sprites share.
 */
public class GLUtil {
	public static int screenWidth;
	public static int screenHeight;

	/**
	 * GL texture names, in the order of the drawables given to bindTextures (TexUtil's indices).
	 */
	public static int[] textures;

	private static final FloatBuffer square = Util.getFloatBuffer(new float[] { 0, 0, 0, 0, 1, 0, 1, 0, 0, 1, 1, 0 });
	private static final FloatBuffer squareTex = Util.getFloatBuffer(new float[] { 0, 0, 0, 1, 1, 0, 1, 1 });
	// Bitmap rows run top down, so an overlay takes its texture upside down.
	private static final FloatBuffer overlayTex = Util.getFloatBuffer(new float[] { 0, 1, 0, 0, 1, 1, 1, 0 });

	/**
	 * Loads each drawable into a new GL texture; textures[i] then holds the i-th.
	 */
	public static void bindTextures(GL10 gl, int[] drawables, Context context) {
		textures = new int[drawables.length];
		gl.glGenTextures(drawables.length, textures, 0);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Unscaled, so the power-of-two sizes that GL ES 1 needs stay on every screen density.
		options.inScaled = false;
		for (int i = 0; i < drawables.length; i++) {
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[i]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawables[i], options);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			bitmap.recycle();
		}
		// Every sprite hands its vertices and texture coordinates to GL as arrays.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	}

	/**
	 * Draws a unit square at height z over each cell, in the current colour, textured with the
	 * TexUtil index texture, or untextured when it is negative.
	 */
	public static void drawCells(GL10 gl, PointF[] cells, int texture, float z) {
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glDisableClientState(GL10.GL_NORMAL_ARRAY);
		gl.glNormal3f(0, 0, 1);
		if (texture >= 0) {
			gl.glEnable(GL10.GL_TEXTURE_2D);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textures[texture]);
		} else
			gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, square);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, squareTex);
		for (PointF cell : cells) {
			gl.glLoadIdentity();
			gl.glTranslatef(cell.x, cell.y, z);
			gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		}
		gl.glDisable(GL10.GL_TEXTURE_2D);
	}

	/**
	 * Draws the GL texture name over the screen rectangle x, y, w, h in pixels, y from the bottom,
	 * keeping the camera's projection.
	 */
	public static void drawOverlay(GL10 gl, int texture, float x, float y, float w, float h) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glOrthof(0, screenWidth, 0, screenHeight, -1, 1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(w, h, 1);
		gl.glDisable(GL10.GL_LIGHTING);
		gl.glDisable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_BLEND);
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		gl.glEnable(GL10.GL_TEXTURE_2D);
		gl.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		gl.glColor4f(1, 1, 1, 1);
		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, square);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, overlayTex);
		gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
		gl.glDisable(GL10.GL_TEXTURE_2D);
		gl.glDisable(GL10.GL_BLEND);
		gl.glEnable(GL10.GL_DEPTH_TEST);
		gl.glEnable(GL10.GL_LIGHTING);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
	}
}
