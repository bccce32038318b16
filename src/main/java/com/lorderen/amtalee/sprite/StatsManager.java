package com.lorderen.amtalee.sprite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;

import com.lorderen.amtalee.main.R;
import com.lorderen.amtalee.util.GLUtil;

import javax.microedition.khronos.opengles.GL10;

/**
 * The level and moves overlay in the top left corner. Its text is drawn into a texture again
 * whenever the level or the moves change.
 */
public class StatsManager {

	private static boolean drawStats = true;

	private Context context;
	private int width;
	private int height;
	private int level;
	private int moves;

	private String text = "";
	private boolean changed = true;
	private int[] texture = new int[1];
	private Bitmap bitmap = Bitmap.createBitmap(256, 32, Bitmap.Config.ARGB_8888);
	private Paint paint = new Paint();

	public static boolean getDrawStats() {
		return drawStats;
	}

	public static void setDrawStats(boolean draw) {
		drawStats = draw;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * Takes a texture of the new surface, and starts from the Options screen's stats box.
	 */
	public void init(GL10 gl) {
		drawStats = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_stats", true);
		gl.glGenTextures(1, texture, 0);
		paint.setColor(Color.WHITE);
		paint.setTextSize(20);
		paint.setAntiAlias(true);
		changed = true;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setLevel(int level) {
		this.level = level;
		changed = true;
	}

	public void setMove(int moves) {
		this.moves = moves;
		changed = true;
	}

	/**
	 * The text that the overlay shows, as last drawn.
	 */
	public String getText() {
		return text;
	}

	public void draw(GL10 gl) {
		if (!drawStats)
			return;
		if (changed) {
			changed = false;
			text = context.getString(R.string.statistics_level, level) + "   "
					+ context.getString(R.string.statistics_moves, moves);
			bitmap.eraseColor(Color.TRANSPARENT);
			new Canvas(bitmap).drawText(text, 4, 24, paint);
			gl.glBindTexture(GL10.GL_TEXTURE_2D, texture[0]);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		}
		GLUtil.drawOverlay(gl, texture[0], 8, height - 8 - bitmap.getHeight(), bitmap.getWidth(), bitmap.getHeight());
	}
}
