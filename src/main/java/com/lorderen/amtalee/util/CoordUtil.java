package com.lorderen.amtalee.util;

import android.graphics.PointF;

import java.util.List;
import java.util.Map;

/**
 * Cell arithmetic. Cells are keyed in maps as x * 1000 + y.
 */
public class CoordUtil {

	/**
	 * True for cells one step apart along x or y; a cell is not its own neighbour.
	 */
	public static boolean isNeighbour(PointF a, PointF b) {
		return Math.abs(a.x - b.x) + Math.abs(a.y - b.y) == 1;
	}

	public static int key(PointF p) {
		return (int) p.x * 1000 + (int) p.y;
	}

	public static void fillMap(PointF[] positions, Map<Integer, PointF> map) {
		for (PointF p : positions)
			map.put(key(p), p);
	}

	/**
	 * Writes the cells of positions that the map holds into commons, in order, and returns their
	 * count. commons needs room for all of them.
	 */
	public static int fillCommons(PointF[] positions, Map<Integer, PointF> map, PointF[] commons) {
		int n = 0;
		for (PointF p : positions)
			if (map.containsKey(key(p)))
				commons[n++] = p;
		return n;
	}

	/**
	 * Adds the cells of positions that the map holds to commons, in order, and returns their
	 * count.
	 */
	public static int fillCommons(PointF[] positions, Map<Integer, PointF> map, List<PointF> commons) {
		int n = 0;
		for (PointF p : positions)
			if (map.containsKey(key(p))) {
				commons.add(p);
				n++;
			}
		return n;
	}

	public static float[] crossProduct(float[] a, float[] b) {
		return new float[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
	}
}
