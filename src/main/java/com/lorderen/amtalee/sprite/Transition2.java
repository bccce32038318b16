package com.lorderen.amtalee.sprite;

/**
 * An animation's progress from 0 to 1, one step per frame.
 */
public class Transition2 {
	public float progress = 0;
	private final float step;

	public Transition2(float step) {
		this.step = step;
	}

	/**
	 * Steps the progress and holds it at exactly 1, which callers compare against.
	 */
	public void refresh() {
		progress = Math.min(1f, progress + step);
	}
}
