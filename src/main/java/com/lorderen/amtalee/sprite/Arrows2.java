package com.lorderen.amtalee.sprite;

import com.lorderen.amtalee.util.GLUtil;
import com.lorderen.amtalee.util.TexUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * The camera mode's arrows, an overlay square in the bottom left corner.
 */
public class Arrows2 {
	public static boolean shouldDraw = false;

	// the overlay's square in pixels, from the bottom left corner; Controls reads it too
	static final float LEFT = 16;
	static final float BOTTOM = 16;
	static final float SIZE = 128;

	public static void draw(GL10 gl) {
		if (shouldDraw)
			GLUtil.drawOverlay(gl, GLUtil.textures[TexUtil.ARROWS], LEFT, BOTTOM, SIZE, SIZE);
	}
}
