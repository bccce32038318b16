package com.lorderen.amtalee.sprite;

/**
 * The wait after a weak tile has sunk, before it shows again.
 */
public class PauseTransition extends Transition2 {
	public PauseTransition() {
		super(0.05f);
	}
}
